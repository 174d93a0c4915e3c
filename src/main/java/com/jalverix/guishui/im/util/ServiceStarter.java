/*
 * Starts IMService from a given context through an explicit intent.
 */
package com.jalverix.guishui.im.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalverix.guishui.im.imservice.service.IMService;

public class ServiceStarter {

    public static void startIMService(Context cxt) {
        // A null context is skipped silently, and no service is started.
        if (cxt != null) {
            Intent intent = new Intent();
            intent.setClass(cxt, IMService.class);
            Log.d("service", "onCreate_intent");
            cxt.startService(intent);
        }
    }
}
