/*
 * Builds the update URLs from the guishui.updateHost system property, falling back to a default
 * host, and defines the external-storage download directory.
 */
package com.jalverix.guishui.app;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppConstants {
    private static final String updateHost = System.getProperty("guishui.updateHost", "http://updates.example/");
    /**
     * The v value is a yyyyMMddHHmm timestamp taken once when this class is initialized, so it
     * stays the same for the life of the process.
     */
    public static final String apkUrl =
            updateHost + "app/apk/UpdateApp.apk?v="
            + new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis()));
    public static final String updateInfoUrl =
            updateHost + "app/apk/updategs.json?v="
            + new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis()));

    public static final String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/Download/";
}
