/*
 * Wraps android.util.Log with a per-class tag and printf-style messages, and one static flag turns
 * logging on or off for every Logger at once.
 */
package com.jalverix.guishui.util.log;

import android.util.Log;

/**
 * printf-style logger over android.util.Log. Messages are formatted only while logging is
 * enabled, and a format that does not fit its arguments is logged as it is instead of throwing.
 */
public class Logger {

    private static boolean enabled = true;
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Each call builds a new Logger, tagged with the class's simple name.
     */
    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public static Logger getInstance(Class<?> cls) {
        return getLogger(cls);
    }

    public static Logger getInstance() {
        return new Logger("guishui");
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public void debug(String format, Object... args) {
        if (enabled) Log.d(tag, format(format, args));
    }

    public void d(String format, Object... args) {
        debug(format, args);
    }

    public void info(String format, Object... args) {
        if (enabled) Log.i(tag, format(format, args));
    }

    public void error(String format, Object... args) {
        if (enabled) Log.e(tag, format(format, args));
    }

    public void error(Throwable e) {
        if (enabled) Log.e(tag, String.valueOf(e), e);
    }

    private static String format(String format, Object... args) {
        // With no arguments the format is logged literally, so a message such as 100% is safe, and
        // a null format becomes the text null.
        if (args == null || args.length == 0) return String.valueOf(format);
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            // e.g. format %d with argument x fails and is logged as %d [x].
            return format + " " + java.util.Arrays.toString(args);
        }
    }
}
