package com.jalverix.guishui.im.imservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalverix.guishui.im.IMConnectionHelper;
import com.jalverix.guishui.im.imservice.manager.IMLoginManager;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.mine.event.UserInfoResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 消息服务：启动时登录已登录的用户，之后每次用户中心登录成功（UserInfoResult）再登录
 */
public class IMService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        IMConnectionHelper.getInstance().start(getApplicationContext());
        EventBus.getDefault().register(this);
        if (UserInfoStore.isLoggedIn(this)) {
            IMLoginManager.instance().login();
        }
    }

    @Subscribe
    public void onUserInfoResult(UserInfoResult result) {
        if (result.success && result.userInfo != null) {
            IMLoginManager.instance().login();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
