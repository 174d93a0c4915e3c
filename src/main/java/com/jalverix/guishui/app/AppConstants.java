package com.jalverix.guishui.app;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppConstants {
    public static final String apkUrl =
            "http://updates.example/app/apk/UpdateApp.apk?v="
            + new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis()));
    public static final String updateInfoUrl =
            "http://updates.example/app/apk/updategs.json?v="
            + new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis()));

    public static final String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/Download/";
}
