// Stand-in for the outside analytics and crash-report service (page views, sessions, caught
// errors), which is not served here. Page and session calls do nothing; errors go to the log.
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public class ErrorReporter {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void resume(Context context) {
    }

    public static void pause(Context context) {
    }

    public static void onAppExit(Context context) {
    }

    public static void reportError(Context context, Throwable e) {
        Log.e("ErrorReporter", String.valueOf(e), e);
    }
}
