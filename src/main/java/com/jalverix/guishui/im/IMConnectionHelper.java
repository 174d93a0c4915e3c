/*
 * Drives all IM managers together. start hands each one the Context in the array's order. logout
 * first tells the login manager to sign out, then calls reset on every manager so in-memory data
 * from the old account is dropped.
 */
package com.jalverix.guishui.im;

import android.content.Context;

import com.jalverix.guishui.im.imservice.manager.IMContactManager;
import com.jalverix.guishui.im.imservice.manager.IMGroupManager;
import com.jalverix.guishui.im.imservice.manager.IMLoginManager;
import com.jalverix.guishui.im.imservice.manager.IMManager;
import com.jalverix.guishui.im.imservice.manager.IMMessageManager;
import com.jalverix.guishui.im.imservice.manager.IMSessionManager;
import com.jalverix.guishui.im.imservice.manager.IMUnreadMsgManager;

/**
 * 消息连接：启动各管理类，退出登录时下线并清空已载入的数据
 */
public class IMConnectionHelper {
    private static IMConnectionHelper inst = new IMConnectionHelper();

    public static IMConnectionHelper getInstance() {
        return inst;
    }

    // 会话最后清空：它发出的 RecentInfoEvent 读的是已清空的未读数
    private final IMManager[] managers = {IMLoginManager.instance(), IMContactManager.instance(), IMGroupManager.instance(),
            IMUnreadMsgManager.instance(), IMMessageManager.instance(), IMSessionManager.instance()};

    public void start(Context ctx) {
        for (IMManager manager : managers) {
            // IMLoginManager is first in the array, so its doOnStart has initialised ConfigStore
            // before the others start.
            manager.onStartIMManager(ctx);
        }
    }

    public void logout() {
        // Runs before the resets because it checks the login state and copies the stored imId and
        // imKey before clearing them.
        IMLoginManager.instance().logout();
        for (IMManager manager : managers) {
            manager.reset();
        }
    }
}
