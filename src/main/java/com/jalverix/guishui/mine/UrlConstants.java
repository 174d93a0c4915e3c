/*
 * Builds the full endpoint strings for the account features by joining one of two base addresses
 * with a fixed path, and UserCenterClient posts its requests to them. Each base address can be
 * replaced through a system property, which is read once when the class initializes.
 */
package com.jalverix.guishui.mine;

public class UrlConstants {

    /**
     * The two base fields must stay above the URL fields, because static initializers run in
     * textual order and each URL is joined only once. Reassigning a base later leaves the URLs
     * unchanged. A value supplied through the property needs its own trailing slash, since each
     * path is appended without one.
     */
    protected static String webBaseUrl=System.getProperty("guishui.webBaseUrl", "https://www.service.example/");

    protected static String userCenterBaseUrl=System.getProperty("guishui.userCenterBaseUrl", "https://u.service.example/");

    public static final String getUserInfoUrl = userCenterBaseUrl + "usercenter/app/user/allow/getUserInfo.do";

    public static final String sendCodeByMobileUrl = userCenterBaseUrl + "usercenter/app/user/allow/sendCodeByMobile.do";

    public static final String modUserInfoUrl = userCenterBaseUrl + "usercenter/app/user/allow/modUserInfo.do";

    public static final String uploadPhotoUrl = userCenterBaseUrl + "usercenter/app/user/allow/uploadPhoto.do";

    public static final String updatePasswordUrl = webBaseUrl + "app/profile/allowSec/updatePassword.action";

    public static String bindMobileUrl=webBaseUrl+"app/userManage/allowSec/bindMobile.action";

    public static String sendCodeToBindUrl=webBaseUrl+"app/profile/allowSec/sendCodeToBind.action";

    public static String savePasswordByMobileUrl=webBaseUrl+"app/profile/allowSec/savePasswordByMobile.action";

    public static String registerUrl=webBaseUrl+"app/profile/allowSec/regedit.action";

    public static String addSuggestUrl=webBaseUrl+"app/appSuggest/allowSec/addAppSuggest.action";

    public static String checkRegeditUrl=webBaseUrl+"app/profile/allowSec/checkRegedit.action";

    public static String sendCodePasswordUrl=webBaseUrl+"app/profile/allowSec/sendCodePassword.action";

    public static final String checkoutUrl = userCenterBaseUrl + "usercenter/app/IM/allow/checkout.do";

    public static final String queryImUrl = userCenterBaseUrl + "usercenter/app/IM/allow/query.do";
}
