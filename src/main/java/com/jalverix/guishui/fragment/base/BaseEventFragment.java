/*
 * Fragment counterpart of the activity base class: registering on resume and unregistering on
 * pause limit event delivery to the time the fragment is resumed.
 */
package com.jalverix.guishui.fragment.base;

import org.greenrobot.eventbus.EventBus;

/**
 * Subscribes the fragment to EventBus while it is resumed, after onCreateView has made the views
 * that the sticky handlers touch.
 */
public abstract class BaseEventFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Guarded so a repeated onResume does not register the same fragment twice.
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
