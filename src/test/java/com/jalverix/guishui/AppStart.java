/*
 * Plays a whole first launch in one test and opens screens with its own start method rather than
 * AppTest's. It resolves the launcher intent to an activity class, builds each screen with
 * Robolectric, answers the splash's dialog and permission request the way the system would, pages
 * through the guide and waits for the main screen's news. Screens.show records each step, and the
 * printed lines report the server's base URL, the application class and the permissions granted.
 */
package com.jalverix.guishui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The start: the host's part, as Android does it. Starts the stand-in servers on loopback, starts
 * the app from the manifest's launcher (Robolectric creates the Application first) and plays a
 * first launch as a new user would: splash, granting what it asks, guide, main screen. Each screen
 * is printed and drawn to target/screens/. Run it with:
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void firstLaunch() throws Exception {
        System.out.println("stand-in server at " + StandInServer.start().baseUrl);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Activity splash = start(AppTest.launcher());
        Screens.show("1-splash", splash);

        // The splash asks for storage: confirm its note, then grant what it requested.
        Dialog note = ShadowDialog.getLatestDialog();
        // The note may not be there, so its absence is allowed and the flow goes on.
        if (note != null && note.isShowing()) {
            note.findViewById(R.id.positiveButton).performClick();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Robolectric does not answer a permission request itself. The test grants the permissions
        // to the application, then calls the callback with PERMISSION_GRANTED for each one, as the
        // system dialog would.
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            System.out.println("granted: " + String.join(", ", request.requestedPermissions));
        }
        // Runs what the splash posted in reaction to the grant, so its start of the next screen is
        // recorded before next(splash) reads it.
        ShadowLooper.idleMainLooper();

        // next skips intents that name no component, such as the permission request's own screen.
        Activity guide = start(AppTest.next(splash));
        ViewPager pager = guide.findViewById(R.id.viewPager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // false turns off the smooth scroll, so the page is current when it is drawn.
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            Screens.show("2-guide-" + (page + 1), guide);
        }
        ((Button) guide.findViewById(R.id.comein)).performClick();

        Activity main = start(AppTest.next(guide));
        android.widget.ListView news = main.findViewById(R.id.lv_listview);
        // Waits for the list to fill rather than for a fixed time, because the news come from the
        // server over a worker thread.
        Async.until(() -> news.getCount() > 0); // the home page's news, from the stand-in server
        Screens.show("3-main", main);
    }

    /** Starts the screen, as the host does. */
    private static Activity start(Intent intent) {
        // Unlike AppTest.build, the controller is not kept, so nothing closes these screens after
        // the test.
        Activity activity = Robolectric.buildActivity(AppTest.<Activity>activityClass(intent), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
