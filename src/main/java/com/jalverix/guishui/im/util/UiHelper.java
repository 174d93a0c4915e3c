/*
 * Maps login and socket events to string resource ids for error messages, and loads images into
 * views through the shared ImageLoader.
 */
package com.jalverix.guishui.im.util;

import android.widget.ImageView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.im.imservice.event.LoginEvent;
import com.jalverix.guishui.im.imservice.event.SocketEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UiHelper {

	/**
	 * 处理登录过程中错误
	 */
	public static int getLoginErrorRes(LoginEvent event) {
		// Only LOGIN_AUTH_FAILED gets its own message; every other login event falls back to the
		// unexpected-error string.
		int resId = R.string.login_error_unexpected;
		switch (event) {
		case LOGIN_AUTH_FAILED:
			resId = R.string.login_error_general_failed;
			break;
		default:
			break;
		}
		return resId;
	}

	public static int getSocketErrorRes(SocketEvent event) {
		int resId;
		// Two socket failures have their own strings; any other event uses the same
		// unexpected-error string as login.
		switch (event) {
		case CONNECT_MSG_SERVER_FAILED:
			resId = R.string.connect_msg_server_failed;
			break;
		case REQ_MSG_SERVER_ADDRS_FAILED:
			resId = R.string.req_msg_server_addrs_failed;
			break;
		default:
			resId = R.string.login_error_unexpected;
			break;
		}
		return resId;
	}

    /**
     * 加载显示普通的图片
     */
    public static void displayImage(String uri,ImageView imageView,int defaultResId){
        // 使用 DisplayImageOptions.Builder() 创建DisplayImageOptions
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .build();
        // New options are built on each call, with caching in memory and on disk, and defaultResId
        // is shown both when loading fails and when the uri is empty.
        ImageLoader.getInstance().displayImage(uri, imageView,options);
    }
}
