/*
 * Drives the app under Robolectric the way a user would: launching from the launcher, answering
 * the splash screen's storage request, walking the guide pages and switching the main screen's
 * tabs. Each test starts from freshProcess(). The helpers at the bottom play the host's part: they
 * press dialog buttons, deliver permission results, idle the main looper and wait for the next
 * screen. Screens that finished are destroyed before each new controller is made, so lifecycle
 * callbacks come in the order the system would give them. The last test traps System.exit with a
 * temporary security manager to watch the exit on the second Back.
 */
package com.jalverix.guishui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.jalverix.guishui.activity.AboutAct;
import com.jalverix.guishui.activity.GuideActivity;
import com.jalverix.guishui.activity.LoginActivity;
import com.jalverix.guishui.activity.MainActivity;
import com.jalverix.guishui.callback.FileUtils;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

import standin.Accounts;

/** Launch, guide and main tabs, each played from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {
    /**
     * The one permission the splash asks for; answerStorage checks that it is the first entry of
     * the request.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Before
    public void newProcess() {
        freshProcess();
    }

    /** What the system does to screens that finished: destroys them. */
    private void closeFinished() {
        // Walks every controller opened so far. Destroyed ones are skipped so none is destroyed
        // twice, and pause, stop and destroy run in the lifecycle's order.
        for (ActivityController<?> c : opened) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    // ---- launch ----

    @Test
    public void firstRunClearsCacheAsksForStorageThenOpensGuide() throws Exception {
        // A file left in the cache directory, as from an earlier run; launching on a first run
        // must remove it before the test answers any dialog.
        File cached = new File(FileUtils.ensureCacheDir(), "old.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        Activity splash = launch();
        assertFalse(cached.exists());
        // The splash shows its note before any permission request is made; answerStorage confirms
        // it and then answers the request.
        assertTrue(dialog().startsWith("需要授权"));
        answerStorage(splash, true);

        // Only after the grant is the image loader set up and the guide opened, with the splash
        // finishing behind it.
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(GuideActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedStorageOffersRetryOrExit() {
        Activity splash = launch();
        answerStorage(splash, false);

        // A refusal brings a second dialog instead of going on: the image loader stays
        // uninitialized and no screen is opened.
        assertTrue(dialog(), dialog().contains("需要您授予存储权限"));
        assertFalse(ImageLoader.getInstance().isInited());
        assertNull(next(splash));
        // The negative button is the exit choice: the splash finishes and the first-run flag is
        // left set.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(AppUtils.isAppFirstRun(app)); // the guide still comes on the next launch
    }

    @Test
    public void laterRunOpensMainAndLogsASavedUserInAgainFirst() {
        // With the first-run flag cleared and storage already granted, no dialog appears.
        // awaitNext polls because the main screen is not opened at once.
        laterRun();
        assertEquals(MainActivity.class.getName(), awaitNext(launch()).getComponent().getClassName());

        // Saves lina's login, so the launches below log her in again with the saved account before
        // main opens.
        logIn(LoginActivity.createIntent(app));
        Accounts.User lina = Accounts.byId("10002");
        String password = lina.password;
        // The changed post must reach UserInfoStore through that relogin on the next launch.
        lina.empPost = "主管"; // changed on the server since this login
        try {
            assertEquals(MainActivity.class.getName(), awaitNext(launch()).getComponent().getClassName());
            assertEquals("主管", UserInfoStore.loadUserInfo(app).getEmpPost());

            lina.password = "changed elsewhere"; // the login now fails: the main screen opens all the same
            assertEquals(MainActivity.class.getName(), awaitNext(launch()).getComponent().getClassName());
        } finally {
            lina.empPost = "会计";
            lina.password = password;
        }
    }

    // ---- guide ----

    @Test
    public void guideShowsThreePagesAndComesInToMainOrBackToAbout() {
        // Reaches the guide the first-run way, through the splash with storage granted.
        Activity splash = launch();
        answerStorage(splash, true);
        GuideActivity guide = start(next(splash));
        ViewPager pager = guide.findViewById(R.id.viewPager);
        ViewGroup dots = guide.findViewById(R.id.listgroup);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());

        // Passing false jumps to the page without smooth scrolling, so the page changes at once.
        pager.setCurrentItem(2, false);
        // The current page's dot gets the selected drawable and the others the unselected one; on
        // page 2, dot 2 is selected and dot 0 is not.
        assertEquals(R.drawable.guide_oval_select, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.guide_oval_unselect, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        guide.findViewById(R.id.comein).performClick();
        assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // Opened from About, the guide is a repeat visit: coming in from the last page opens
        // nothing and only finishes, so About shows again.
        Activity about = start(new Intent(app, AboutAct.class));
        about.findViewById(R.id.rl_welcome).performClick();
        GuideActivity again = start(next(about));
        ((ViewPager) again.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        again.findViewById(R.id.comein).performClick();
        assertNull(next(again));
        assertTrue(again.isFinishing());
    }

    // ---- main tabs ----

    @Test
    public void mainTabsAskForLoginThenSwitchShowUnreadAndExitOnSecondBack() {
        // A later run, so the splash goes straight to main without dialogs.
        laterRun();
        MainActivity main = start(awaitNext(launch()));
        assertEquals("home", shownTab(main));

        // Without a login, the message tab opens the login screen and the home tab stays shown;
        // after logIn the same click switches tabs.
        main.findViewById(R.id.tabbutton_message).performClick();
        Intent login = next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("home", shownTab(main));
        logIn(login);
        main.findViewById(R.id.tabbutton_message).performClick();
        assertEquals("message", shownTab(main));
        main.findViewById(R.id.tabbutton_me).performClick();
        assertEquals("mine", shownTab(main));

        // Unread counts: 3 shows as a badge, anything above 99 (here 120) shows as 99+, and a
        // negative count removes the badge.
        main.setUnreadCount(3);
        assertEquals("消息 | 3 |", Screens.texts(main.findViewById(R.id.tabbutton_message)));
        main.setUnreadCount(120);
        assertEquals("消息 | 99+ |", Screens.texts(main.findViewById(R.id.tabbutton_message)));
        main.setUnreadCount(-2);
        assertEquals("消息 |", Screens.texts(main.findViewById(R.id.tabbutton_message)));

        // The first Back is consumed: a toast asks for a second press and the screen stays open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出易办税", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second Back reaches System.exit(0), which the trap turns into the string "exit 0".
        assertEquals("exit 0", pressBackTrappingExit(main));
        assertTrue(main.isFinishing());
    }

    // ---- the host's part ----

    /** Storage access was given and the guide seen on an earlier run. */
    private void laterRun() {
        // Persists the first-run flag as seen and grants storage on the application's shadow, so
        // the splash finds nothing to ask.
        AppUtils.setAppFirstRun(app, false);
        shadowOf(app).grantPermissions(STORAGE);
    }

    /** Starts the app from the launcher, as the home screen does. */
    private Activity launch() {
        return start(launcher());
    }

    /** Confirms the splash's note, then answers the storage request as the system's screen would. */
    private void answerStorage(Activity splash, boolean grant) {
        // The positive button on the splash's note makes it request the permission, which
        // Robolectric records on the activity's shadow.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // The grant is recorded before the callback, so any permission check made inside the
        // callback sees the same answer.
        if (grant) shadowOf(app).grantPermissions(STORAGE);
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        // Work the splash posts to the main looper from the callback, such as opening the next
        // screen, runs here before the test looks for it.
        ShadowLooper.idleMainLooper();
    }

    /** Logs lina in on the login screen, which closes once her profile has come. */
    private void logIn(Intent intent) {
        // The inherited logIn fills in the form; the login screen finishes itself, and
        // closeFinished destroys it as the system would.
        logIn(intent, "lina", "123456");
        closeFinished();
    }

    /** Screens that finished are destroyed before the next one starts. */
    @Override
    protected <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        closeFinished();
        return super.controller(type, intent);
    }

    private static Intent awaitNext(Activity activity) {
        // A one-element array lets the lambda store the intent it found, since a lambda can
        // capture only effectively final locals; Async.until keeps testing until next() returns
        // one.
        Intent[] found = new Intent[1];
        Async.until(() -> (found[0] = next(activity)) != null);
        return found[0];
    }

    private static String shownTab(MainActivity main) {
        // Runs what is queued on the main looper first, so fragment transactions from a tab click
        // have taken effect.
        ShadowLooper.idleMainLooper();
        FragmentManager fm = main.getSupportFragmentManager();
        // Names of visible fragments are concatenated, so two shown at once give e.g.
        // "homemessage" and fail the equality checks.
        String shown = "";
        if (!fm.findFragmentById(R.id.fragment_home).isHidden()) shown += "home";
        if (!fm.findFragmentById(R.id.fragment_message).isHidden()) shown += "message";
        if (!fm.findFragmentById(R.id.fragment_mine).isHidden()) shown += "mine";
        return shown;
    }

    /** Presses Back once more; the app's System.exit is stopped and its status returned. */
    private static String pressBackTrappingExit(MainActivity main) {
        // The current manager is saved and put back in finally, whatever the press did.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other check pass, including the
            // setSecurityManager call in finally that puts back the earlier manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns the app's System.exit into an exception carrying the status, so the test
                // JVM keeps running.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if Back returned without trying to exit.
            return "no exit";
        } catch (SecurityException e) {
            return e.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
    }
}
