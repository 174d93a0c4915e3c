package com.jalverix.guishui.util;

/**
 * Process-wide settings holder, shared through getInstance().
 */
public class AppSettings {

    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }
}
