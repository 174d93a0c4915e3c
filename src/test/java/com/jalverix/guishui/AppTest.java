/*
 * Base class for the screen tests. A @BeforeClass starts the server once per class, and each test
 * opens activities through build, controller and open, which record their controllers so that
 * closeScreens can tear them down. Opening a screen builds it to resumed and then idles the main
 * looper, so whatever its lifecycle posted has run before the test looks. The other helpers play
 * the user (fill, click, logIn) and read what shows (toast, dialog). KeptAccounts and freshProcess
 * reset state that would outlive a test in the same JVM: sticky EventBus events, the ImageLoader
 * singleton and the server's account list.
 */
package com.jalverix.guishui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jalverix.guishui.activity.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.Accounts;
import standin.Accounts.User;
import standin.StandInServer;

/**
 * What the screen tests share: the stand-in server, the host's part in starting screens (each one a
 * test opens is closed after it), logging in on the login screen, and what a screen or dialog shows.
 */
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /** The screens this test opened, oldest first. */
    protected final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** Closes the screens the test opened that are still there, newest first. */
    @After
    public void closeScreens() {
        // Newest first, as a back stack unwinds. A screen the test already destroyed is skipped,
        // so each controller goes through pause, stop and destroy once.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    // ---- a new process ----

    /** What a new process starts with: no image loader set up and no sticky replies. */
    static void freshProcess() {
        destroyImageLoader();
        // A sticky event left over would otherwise reach the next screen that registers for its
        // type.
        EventBus.getDefault().removeAllStickyEvents();
    }

    static void destroyImageLoader() {
        // The ImageLoader singleton lives as long as the JVM, so one set up for an earlier
        // application is torn down first.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    /** The image loader as the splash sets it up on a real start, afresh for this test's application. */
    static void initImageLoader() {
        destroyImageLoader();
        // createDefault builds the configuration on this test's application context.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
    }

    /**
     * Starts from no sticky replies and remembers the stand-in's accounts as they are; after the test
     * (its screens closed), gives the stand-in back its accounts as they were.
     */
    public static final class KeptAccounts extends ExternalResource {
        private String accounts;

        @Override
        protected void before() {
            // Restarting delivery and idling flushes any EventBus delivery left over from a
            // previous test before the stickies are cleared.
            Async.restartEventDelivery();
            ShadowLooper.idleMainLooper();
            EventBus.getDefault().removeAllStickyEvents();
            // The JSON is a deep copy, so changes the test makes to the shared User objects cannot
            // alter the snapshot.
            accounts = new Gson().toJson(Accounts.all());
        }

        @Override
        protected void after() {
            User[] before = new Gson().fromJson(accounts, User[].class);
            List<User> all = Accounts.all();
            // Accounts the test appended, such as registrations, sit after the original ones and
            // are dropped. This holds only while the list grows at its end alone.
            all.subList(before.length, all.size()).clear();
            try {
                for (int i = 0; i < before.length; i++) {
                    // Values are copied back into the same User objects, not replaced, so
                    // references held elsewhere see the restored data; getFields covers public
                    // fields only.
                    for (Field f : User.class.getFields()) f.set(all.get(i), f.get(before[i]));
                }
            } catch (IllegalAccessException e) {
                // Turned into an AssertionError so a failed restore fails the test.
                throw new AssertionError(e);
            }
        }
    }

    // ---- the host's part: starting screens ----

    /** The intent the home screen starts the app with. */
    static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the activity the manifest declares for MAIN and LAUNCHER.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The screen the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> Class<T> activityClass(Intent intent) {
        try {
            // A class that is not an Activity throws ClassCastException from asSubclass, and an
            // intent with no component throws NullPointerException.
            return (Class<T>) Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds the screen up to resumed and keeps it, to be closed after the test. */
    protected <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    /** Starts the screen as the host does: built and kept, then what its start posted is run. */
    protected <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> c = build(type, intent);
        // Idling runs the tasks the screen's lifecycle posted that are due now.
        ShadowLooper.idleMainLooper();
        return c;
    }

    protected <T extends Activity> ActivityController<T> controller(Intent intent) {
        return controller(AppTest.<T>activityClass(intent), intent);
    }

    /** Starts the screen the intent names. */
    protected <T extends Activity> T start(Intent intent) {
        return this.<T>controller(intent).get();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    /** The next screen the activity opened; the permission request's system screen is skipped. */
    static Intent next(Activity activity) {
        return next(activity, null);
    }

    /**
     * The next screen the activity opened; intents naming no screen (the permission request's system
     * screen) are skipped, but for one with the action taken too (when not null).
     */
    static Intent next(Activity activity, String alsoAction) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null && (alsoAction == null || !alsoAction.equals(intent.getAction())));
        return intent;
    }

    /** Opens the screen the app asked for last, as the host would. */
    protected <T extends Activity> T next(Class<T> type) {
        // Reads the application's queue, which collects starts from any context, and fails at once
        // when the next start is not the expected class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    // ---- the user's part ----

    /** Types into the fields (id, text, id, text, ...) and clicks the button. */
    static void fill(Activity a, int button, Object... fields) {
        // Fields come in id and text pairs: an odd count throws ArrayIndexOutOfBoundsException,
        // and a wrong type throws ClassCastException. All text is set before the click.
        for (int i = 0; i < fields.length; i += 2) ((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        a.findViewById(button).performClick();
        // Idling after the click runs the checks the screen makes on the main thread, which is why
        // refusals can be read from toast() with no wait.
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity a, int id) {
        // With no fields, fill is just a click followed by an idle.
        fill(a, id);
    }

    /** Opens the login screen, types the name and password and presses log in. */
    protected LoginActivity submitLogin(Intent intent, String name, String password) {
        LoginActivity login = open(LoginActivity.class, intent);
        fill(login, R.id.login_button, R.id.userName_editText, name, R.id.password_editText, password);
        return login;
    }

    /** Logs in on the login screen, which closes once the user's profile has come. */
    protected LoginActivity logIn(Intent intent, String name, String password) {
        LoginActivity login = submitLogin(intent, name, password);
        Async.until(login::isFinishing);
        return login;
    }

    protected LoginActivity logIn(String name, String password) {
        return logIn(LoginActivity.createIntent(app), name, password);
    }

    // ---- what shows ----

    /** The last toast (a server's message keeps the reply's line end). */
    static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        // null means no toast has shown yet.
        return text == null ? null : text.trim();
    }

    /** The texts of the dialog showing, or "" when none shows. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest, so isShowing decides whether there is
        // anything to read.
        return d != null && d.isShowing() ? Screens.texts(d.getWindow().getDecorView()) : "";
    }
}
