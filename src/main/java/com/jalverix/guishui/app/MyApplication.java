/*
 * Sets up process-wide state at startup. It turns logging off and caches screen density and pixel
 * size in static fields. It also makes XWalk views animatable, starts the IM service and
 * initializes the iFlytek speech utility with an app id string.
 */
package com.jalverix.guishui.app;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalverix.guishui.im.util.ServiceStarter;
import com.jalverix.guishui.util.log.Logger;
import com.iflytek.cloud.SpeechUtility;

import org.xwalk.core.XWalkPreferences;

public class MyApplication extends MultiDexApplication {

    public static float screenDensity;
    public static float screenWidth;
    public static float screenHeight;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.setEnabled(false);


        DisplayMetrics dm = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // Measured once at launch, so the static sizes keep the orientation at startup and are not
        // updated later here.
        windowManager.getDefaultDisplay().getMetrics(dm);

        screenDensity = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // 初始化xwalk
        XWalkPreferences.setValue(XWalkPreferences.ANIMATABLE_XWALK_VIEW, true);

        ServiceStarter.startIMService(this);

        // init iflytek speech
        SpeechUtility.createUtility(getApplicationContext(), "appid=" + "YOUR_IFLYTEK_APP_ID");
    }
}
