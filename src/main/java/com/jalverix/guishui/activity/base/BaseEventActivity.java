/*
 * Activities that extend this class receive EventBus events only while resumed, between onResume
 * and onPause.
 */
package com.jalverix.guishui.activity.base;

import org.greenrobot.eventbus.EventBus;

/**
 * Subscribes the activity to EventBus while it is in the foreground. Registering in onResume comes
 * after onCreate has bound the views, so sticky events posted earlier (or while paused) reach
 * handlers that can use them.
 */
public abstract class BaseEventActivity extends BaseActivity {

    @Override
    public void onResume() {
        super.onResume();
        // The check skips registering again if this subscriber is already on the bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
