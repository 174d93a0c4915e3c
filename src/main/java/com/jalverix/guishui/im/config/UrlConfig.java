/*
 * Builds every IM endpoint by appending a fixed file name to one shared prefix under the user
 * center base URL inherited from UrlConstants.
 */
package com.jalverix.guishui.im.config;

import com.jalverix.guishui.mine.UrlConstants;

/**
 * 消息服务地址（用户中心主机上），checkoutUrl、queryImUrl 见 UrlConstants
 */
public class UrlConfig extends UrlConstants {
    /**
     * Changing this prefix moves every endpoint below at once; LOGIN_URL, for example, is the base
     * URL followed by usercenter/app/IM/allow/login.do.
     */
    private static final String IM_URL = userCenterBaseUrl + "usercenter/app/IM/allow/";

    public static final String LOGIN_URL = IM_URL + "login.do";
    public static final String LOGOUT_URL = IM_URL + "logout.do";
    public static final String CONTACTS_URL = IM_URL + "contacts.do";
    public static final String GROUPS_URL = IM_URL + "groups.do";
    public static final String SESSIONS_URL = IM_URL + "sessions.do";
    public static final String UNREAD_URL = IM_URL + "unread.do";
    public static final String MESSAGES_URL = IM_URL + "messages.do";
    public static final String SEND_MSG_URL = IM_URL + "send.do";
    public static final String READ_URL = IM_URL + "read.do";
    public static final String UPLOAD_IMAGE_URL = IM_URL + "upload.do";
}
