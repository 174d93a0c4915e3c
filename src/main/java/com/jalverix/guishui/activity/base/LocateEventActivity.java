/*
 * Base for activities that receive station events and own an AMap location client. A sticky
 * StationEvent is passed to the subclass's onStationLocated on the main thread and then removed,
 * so it is handled only once. The client is created in onCreate with this activity as its location
 * listener. In onDestroy it is stopped if it is running and then destroyed.
 */
package com.jalverix.guishui.activity.base;

import android.os.Bundle;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.jalverix.guishui.bean.TStation;
import com.jalverix.guishui.home.event.StationEvent;
import com.jalverix.guishui.util.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class LocateEventActivity extends BaseEventActivity implements AMapLocationListener {

    private static Logger logger = Logger.getLogger(LocateEventActivity.class);

    private AMapLocationClient locationClient = null;

    private boolean shouldLocate = true;


    private boolean locationStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate");
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);


    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHomeEvent(StationEvent event) {

        onStationLocated(event.station);

        // Sticky events also reach subscribers that register after the event was posted; removing
        // it here keeps it from being replayed to the next subscriber.
        EventBus.getDefault().removeStickyEvent(event);

    }

    protected abstract void onStationLocated(TStation station);

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if(locationClient.isStarted() ) {
           locationClient.stopLocation();
        }
        locationClient.onDestroy();

    }

}
