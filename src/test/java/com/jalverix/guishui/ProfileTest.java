/*
 * Robolectric tests for the profile screens, run against the accounts held by Accounts and
 * AccountStandIn. Each test logs in, opens a screen, clicks or fills it, and waits with
 * Async.until for the screen to close or for the next activity to start. It then checks three
 * places: the server-side account object (mostly lina), what the screens show, and what the app
 * stored locally. The tests hand child-screen results back and write camera and crop files
 * themselves, so the order of steps in each test follows the order the app expects them.
 */
package com.jalverix.guishui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalverix.guishui.activity.*;
import com.jalverix.guishui.im.IMConnectionHelper;
import com.jalverix.guishui.im.imservice.manager.IMContactManager;
import com.jalverix.guishui.im.imservice.service.IMService;
import com.jalverix.guishui.mine.activity.AlphActivity;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.util.Crypto;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import standin.AccountStandIn;
import standin.Accounts;
import standin.Accounts.User;

/** The profile and its changes, the photo, a suggestion, about, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {
    /**
     * Account 10002. Tests set its fields before login to shape what the server returns, and read
     * them afterwards to see what the app sent.
     */
    private final User lina = Accounts.byId("10002");

    @Rule
    public final KeptAccounts accounts = new KeptAccounts();

    /** With the image loader as the splash sets it up on a real start. */
    @Before
    public void imageLoader() {
        initImageLoader();
    }

    /**
     * Joins the visible texts of the whole window with " | " in view-tree order, so assertions can
     * match a label and its value together, such as "职务 | 会计".
     */
    static String texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    /** Logs lina in and opens her profile. */
    private UserInfoAct profile() {
        logIn("lina", "123456");
        return open(UserInfoAct.class);
    }

    @Test
    public void profileShowsWhatTheServerHoldsByUserType() {
        // Each row gives a login name, the text expected on the me tab, and then texts expected on
        // the profile. The three accounts are of different user types.
        String[][] users = {{"lina", "李娜 | 财务部—会计", "姓名 | 李娜 | 性别", "职务 | 会计 | 部门 | 财务部 | 手机号 | 13800000002"},
                {"shilikeji", "示例科技有限公司 | 913301000000009001", "913301000000009001 | 示例科技有限公司 | 13800000003 | 修改密码"},
                {"zhangwei", "13800000001 | 代开记录", "头像 | 手机号 | 13800000001 | 修改密码"}};
        for (String[] u : users) {
            logIn(u[0], "123456");
            MainActivity main = open(MainActivity.class);
            click(main, R.id.tabbutton_me);
            // Reads only the me-tab fragment's view, so texts from the other tabs cannot satisfy
            // the check.
            View mine = main.getSupportFragmentManager().findFragmentById(R.id.fragment_mine).getView();
            assertTrue(Screens.texts(mine), Screens.texts(mine).contains(u[1]));
            click(main, R.id.rl_user_info);
            UserInfoAct info = next(UserInfoAct.class);
            // Entries from index 2 onward are the profile texts.
            for (int i = 2; i < u.length; i++) assertTrue(texts(info), texts(info).contains(u[i]));
        }
    }

    @Test
    public void changeNameAndJob() {
        UserInfoAct info = profile();
        // Holds pairs of row id and new value, which is why the loop steps by 2. At i=0 it edits
        // the name row with "Li Na & Co", and at i=2 the job row with "主管会计".
        Object[] rows = {R.id.pinfo_name_TableRow, "Li Na & Co", R.id.pinfo_job_TableRow, "主管会计"}; // sent whole
        for (int i = 0; i < rows.length; i += 2) {
            click(info, (Integer) rows[i]);
            ModifyNameAct edit = next(ModifyNameAct.class);
            fill(edit, R.id.tvRight, R.id.name, rows[i + 1]);
            // The edit screen closes itself only after the change has been handled, so its result
            // code and intent are set from this point on.
            Async.until(edit::isFinishing);
            // The host hands the closed screen's result back to its caller.
            shadowOf(info).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        }
        // Both edits must have reached the account object the server holds for lina.
        assertEquals("Li Na & Co 主管会计", lina.empName + " " + lina.empPost);
        assertTrue(texts(info), texts(info).contains("姓名 | Li Na & Co | 性别"));
        assertTrue(texts(info), texts(info).contains("职务 | 主管会计"));
        // Mode 0 is MODE_PRIVATE, the same preferences file the app writes at login.
        assertEquals("Li Na & Co", app.getSharedPreferences("loginInfo", 0).getString("realname", null)); // not the job
    }

    /** The messaging service saves the colleagues at login; a job of digits keeps its leading zero. */
    @Test
    public void jobOfDigitsKeepsItsLeadingZeroAmongTheContacts() {
        // Set before login so that the colleague list the login loads already carries the
        // digit-only job.
        lina.empPost = "007";
        logIn("lina", "123456");
        // Only create() runs, which calls onCreate; the test then polls the contact manager until
        // the colleagues are saved.
        ServiceController<IMService> im = Robolectric.buildService(IMService.class).create();
        try {
            Async.until(() -> IMContactManager.instance().isUserDataReady());
            assertEquals("007", IMContactManager.instance().findContact(102).getPosition());
        } finally {
            // Runs in finally so the messaging connection and the service never outlive the test,
            // even when the assertion fails.
            IMConnectionHelper.getInstance().logout();
            im.destroy();
        }
    }

    @Test
    public void changeSex() {
        // Starts at 0 so that tapping R.id.ll_nv must visibly change it to 1.
        lina.gender = 0;
        click(profile(), R.id.pinfo_sex_TableRow);
        ModifySexAct sex = next(ModifySexAct.class);
        click(sex, R.id.ll_nv);
        Async.until(sex::isFinishing);
        assertEquals(1, lina.gender);
        // Closing the sex screen must start the profile again.
        next(UserInfoAct.class);
    }

    @Test
    public void changePhone() {
        click(profile(), R.id.pinfo_phone_TableRow);
        ModifyTelAct tel = next(ModifyTelAct.class);
        assertTrue(texts(tel).contains("当前手机号：13800000002"));
        click(tel, R.id.btn_change_tel);
        ModifyTelAct2 tel2 = next(ModifyTelAct2.class);
        EditText number = tel2.findViewById(R.id.et_tel);
        number.setText("13900000202");
        tel2.findViewById(R.id.btn_tel_next).performClick();
        number.setText("1390000020"); // edited before the code's reply: the number it was sent to goes on
        // The code request answers asynchronously, so the test waits until the next screen has
        // been started.
        Async.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        ModifyTelAct3 tel3 = next(ModifyTelAct3.class);
        // Enters the code AccountStandIn recorded for the number the request used, not for the
        // number edited afterwards.
        fill(tel3, R.id.tel_finish, R.id.et_tel_code, AccountStandIn.lastCode("13900000202"));
        Async.until(tel3::isFinishing);
        assertEquals("13900000202", lina.mobile);
        assertTrue(texts(next(UserInfoAct.class)).contains("手机号 | 13900000202"));
    }

    @Test
    public void changePassword() {
        click(profile(), R.id.pinfo_password_TableRow);
        // Passes the button to press, then pairs of field id and text to type.
        fill(next(ModifyPasswordAct.class), R.id.confirm,
                R.id.old_password, "123456", R.id.new_password, "abc789", R.id.confirm_password, "abc789");
        Async.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        next(MainActivity.class);
        // The server keeps the MD5 hex of the new password, while the app keeps the plain text for
        // its own use.
        assertEquals(Crypto.md5Hex("abc789"), lina.password);
        assertEquals("abc789", AppUtils.getPassword(app));
    }

    @Test
    public void changePhotoTakenWithTheCameraAndViewTheHead() throws Exception {
        UserInfoAct info = profile();
        ImageView head = info.findViewById(R.id.civ_head_pic);
        Drawable defaultHead = head.getDrawable();
        Bitmap defaultPicture = ((BitmapDrawable) app.getDrawable(R.mipmap.default_head)).getBitmap();
        // Before any change, tapping the head shows exactly the bundled default picture.
        assertTrue(picture(viewHead(info)).sameAs(defaultPicture));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers a media-store provider under MediaStore.AUTHORITY, so the app's media-store
        // call during the camera step gets a file Uri back.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        click(info, R.id.pinfo_pic_TableRow);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        // The camera writes its photo where asked, then the crop screen writes its square.
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The "output" extra is where the app asked the camera to write. The test writes a
        // 1200x900 red PNG there itself.
        write(camera.getParcelableExtra("output"), photo);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Crops a 600x600 square starting at (300,150). Its edges at 900 and 750 stay inside the
        // 1200x900 photo, so every pixel is red.
        write(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Bitmap.createBitmap(photo, 300, 150, 600, 600));
        // The result intent is empty; the cropped picture travels only through the file written to
        // EXTRA_OUTPUT.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The stored photo becomes a .jpg path once the upload has been answered, and from then on
        // it equals the server's value.
        Async.until(() -> UserInfoStore.loadUserInfo(app).getPhoto().endsWith(".jpg"));
        assertEquals(lina.photo, UserInfoStore.loadUserInfo(app).getPhoto());
        // Compares by identity with the default drawable, so any newly set picture ends the wait.
        Async.until(() -> head.getDrawable() != defaultHead);
        assertTrue(isRed(((BitmapDrawable) head.getDrawable()).getBitmap()));

        AlphActivity alph = viewHead(info);
        // The head viewer receives the photo path in the "bitmap" extra.
        assertEquals(lina.photo, alph.getIntent().getStringExtra("bitmap"));
        Async.until(() -> ((ImageView) alph.findViewById(R.id.iv)).getDrawable() != null && isRed(picture(alph)));
    }

    /** Taps the head photo on the profile: the screen that opens shows that one picture. */
    private AlphActivity viewHead(UserInfoAct info) {
        // Clearing first makes next() find the activity started by this tap, not one queued
        // earlier.
        shadowOf(app).clearNextStartedActivities();
        click(info, R.id.civ_head_pic);
        return next(AlphActivity.class);
    }

    private static Bitmap picture(AlphActivity alph) {
        return ((BitmapDrawable) ((ImageView) alph.findViewById(R.id.iv)).getDrawable()).getBitmap();
    }

    private static boolean isRed(Bitmap shown) {
        // Samples only the centre pixel and uses thresholds instead of exact Color.RED, so scaling
        // or re-encoding along the way does not fail the check.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    /** The host's media store, as far as starting the camera asks it: a scanned file keeps its file Uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call by turning arg, a file path, into a file Uri under EXTRA_STREAM. The
         * other methods do nothing and return null, 0 or true.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void write(Uri to, Bitmap bitmap) throws Exception {
        File file = new File(to.getPath());
        // The folder the app chose may not exist yet in the test file system, so the parent
        // directories are created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void sendSuggestion() {
        logIn("zhangwei", "123456");
        SuggestAct suggest = open(SuggestAct.class);
        // Presses the top-right button after typing the suggestion and the contact number.
        fill(suggest, R.id.tvRight, R.id.et_suggest, "希望增加发票查验", R.id.et_mobile, "13800000001");
        Async.until(suggest::isFinishing);
        assertEquals(suggest.getString(R.string.mine_suggest_tip), toast());
        List<Map<String, String>> got = AccountStandIn.suggestions();
        Map<String, String> last = got.get(got.size() - 1);
        // 10001 is the user id of zhangwei, the account logged in above.
        assertEquals("10001 13800000001 希望增加发票查验", last.get("userid") + " " + last.get("mobile") + " " + last.get("suggest"));
    }

    @Test
    public void aboutShowsTheVersion() {
        assertTrue(texts(open(AboutAct.class)).contains("当前版本: V1.0"));
    }

    @Test
    public void logOutKeepsTheNameForTheFormAndTheNextLaunchGoesStraightToMain() {
        logIn("lina", "123456");
        UserInfoAct info = open(UserInfoAct.class);
        click(info, R.id.off_TableRow);
        // The log-out row first asks for confirmation, and only the positive button logs out.
        assertTrue(dialog().contains(info.getString(R.string.exit_sure)));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertFalse(AppUtils.isLoggedIn(app));
        // Logging out empties the stored user id instead of removing the stored info.
        assertEquals("", UserInfoStore.loadUserInfo(app).getUserId());
        next(MainActivity.class);

        LoginActivity form = open(LoginActivity.class, LoginActivity.createIntent(app));
        // The login form is prefilled with the last user's name.
        assertEquals("lina", ((EditText) form.findViewById(R.id.userName_editText)).getText().toString());
        AppUtils.setAppFirstRun(app, false); // storage access was given and the guide seen on an earlier run
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once the first-run flag is off and storage access is granted, starting from the launcher
        // goes to MainActivity even while logged out.
        assertEquals(MainActivity.class.getName(), next(start(launcher())).getComponent().getClassName());
    }

    @Test
    public void changeRefusals() {
        logIn("lina", "123456");
        // No wait follows, so the one-character name must be refused before any request, with the
        // 2–35 length rule shown in a dialog.
        fill(open(ModifyNameAct.class, ModifyNameAct.createIntent(app, "李娜", 0)), R.id.tvRight, R.id.name, "李");
        assertTrue(dialog().contains("请输入2-35位字符"));
        // 13800000003 is the phone of the shilikeji account in the first test, so the server
        // refuses it. The refusal arrives asynchronously, hence the wait.
        fill(open(ModifyTelAct2.class), R.id.btn_tel_next, R.id.et_tel, "13800000003");
        Async.until(() -> dialog().contains("该手机号已被使用"));
        // Opens the code step directly with a number and the SHA-256 of the password. "654321" is
        // not a code that was sent.
        ModifyTelAct3 tel3 = open(ModifyTelAct3.class, ModifyTelAct3.newIntent(app, "13900000203", Crypto.sha256Hex("123456")));
        fill(tel3, R.id.tel_finish, R.id.et_tel_code, "654321");
        assertTrue(dialog().contains("验证码不正确"));
        // None of the refused changes may reach lina's account.
        assertEquals("李娜 13800000002", lina.empName + " " + lina.mobile);
        lina.userId = "10099"; // the server no longer holds the account: its own text shows
        fill(open(ModifyNameAct.class, ModifyNameAct.createIntent(app, "李娜", 0)), R.id.tvRight, R.id.name, "李娜娜");
        Async.until(() -> dialog().contains("用户不存在"));
    }
}
