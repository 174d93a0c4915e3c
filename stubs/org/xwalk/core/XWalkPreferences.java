// Stand-in for the Crosswalk web runtime's preferences.
package org.xwalk.core;

public class XWalkPreferences {
    public static final String ANIMATABLE_XWALK_VIEW = "animatable-xwalk-view";

    /** The platform WebView under XWalkView has no such preferences: nothing to set. */
    public static void setValue(String key, boolean enabled) {
    }
}
