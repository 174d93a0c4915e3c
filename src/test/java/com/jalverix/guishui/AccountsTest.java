/*
 * Drives the account screens as a user would, typing into fields, clicking and waiting through
 * Async.until for server replies, against the server AppTest starts. Each test then checks what
 * the app saved and what the server's Accounts records hold. The KeptAccounts rule snapshots those
 * records before each test and restores them after, so a registration or password change in one
 * test does not reach the next. code() requests a verification code and reads it back from
 * AccountStandIn, and codeStep() chains RegisterAct's code screen to RegisterAct2.
 */
package com.jalverix.guishui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalverix.guishui.activity.*;
import com.jalverix.guishui.mine.event.ExtraResult;
import com.jalverix.guishui.mine.event.JsonResult;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.mine.struct.TUserInfo;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.util.Crypto;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import standin.AccountStandIn;
import standin.Accounts;
import standin.StandInServer;

/** Log in, bind a phone, register, reset a password, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest extends AppTest {
    @Rule
    public final KeptAccounts accounts = new KeptAccounts();

    /** Asks for a code for the phone by the screen's link, waits for its countdown, and reads the code "sent". */
    private static String code(Activity a, int link, int phone, String mobile) {
        fill(a, link, phone, mobile);
        // The link's text ends in 秒 only once its countdown runs, so by then the click has been
        // handled and AccountStandIn has a code recorded for this mobile.
        Async.until(() -> ((TextView) a.findViewById(link)).getText().toString().endsWith("秒"));
        return AccountStandIn.lastCode(mobile);
    }

    /** The code screen of registering or resetting, through to the password screen. */
    private RegisterAct2 codeStep(boolean register, String mobile) {
        // register true opens the registration flow and false the forgotten-password flow, which
        // resetForgottenPassword uses.
        RegisterAct reg = open(RegisterAct.class, RegisterAct.createIntent(app, register));
        // The code read back is typed into the code field and next is pressed; next(Class) then
        // asserts that the app asked for RegisterAct2 and opens it.
        fill(reg, R.id.btn_next, R.id.et_person_code, code(reg, R.id.tv_person_code, R.id.et_person_phone, mobile));
        return next(RegisterAct2.class);
    }

    @Test
    public void logInFetchesAndSavesTheUser() {
        // A for-result intent, so the test can read the result code the screen set when it
        // finished.
        LoginActivity login = submitLogin(LoginActivity.createIntentForResult(app, 3), "lina", "123456");
        Async.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AppUtils.isLoggedIn(login));
        TUserInfo user = UserInfoStore.loadUserInfo(login);
        // Id, employee name and company name are joined so that one assertion checks all three
        // saved values.
        assertEquals("10002 李娜 示例科技有限公司", AppUtils.getUserId(login) + " " + user.getEmpName() + " " + user.getCompanyName());
    }

    @Test
    public void bindPhoneAfterLogInWithoutOne() {
        LoginActivity login = submitLogin(LoginActivity.createIntent(app), "wangqiang", "123456");
        // This account has no mobile, so instead of finishing, the login button's text changes to
        // one containing 绑定; the test waits for that before opening BindPhoneAct.
        Async.until(() -> ((TextView) login.findViewById(R.id.login_button)).getText().toString().contains("绑定"));
        BindPhoneAct bind = next(BindPhoneAct.class);
        fill(bind, R.id.submit_bt, R.id.cet_code, code(bind, R.id.get_code, R.id.cet_phone, "13900000004"));
        Async.until(bind::isFinishing);
        // The binding is checked in the server's record for 10004, not on the device.
        assertEquals("13900000004", Accounts.byId("10004").mobile);
        // A successful binding leads on to MainActivity, and next asserts that this was the screen
        // asked for.
        next(MainActivity.class);
    }

    @Test
    public void registerAndLogIn() {
        RegisterAct2 reg2 = codeStep(true, "13900000101");
        ((CheckBox) reg2.findViewById(R.id.select)).setChecked(true);
        fill(reg2, R.id.btn_finish, R.id.et_password1, "abc123", R.id.et_password2, "abc123");
        Async.until(() -> reg2.getString(R.string.register_suc).equals(toast()));
        // The screen finishes only some time after the success toast, so the main looper's clock
        // is advanced two seconds before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(reg2.isFinishing());
        logIn("13900000101", "abc123");
        // The server assigns the new account's id, so it is looked up by mobile rather than
        // written into the test.
        assertEquals(Accounts.byMobile("13900000101").userId, AppUtils.getUserId(app));
    }

    @Test
    public void resetForgottenPassword() {
        // No terms box is checked here: the reset flow finishes without it.
        RegisterAct2 reg2 = codeStep(false, "13800000005");
        fill(reg2, R.id.btn_finish, R.id.et_password1, "new654321", R.id.et_password2, "new654321");
        Async.until(reg2::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg2).getResultCode());
        // The code was requested by mobile but the login uses the user name of the same account,
        // which shows that the new password landed on record 10005.
        logIn("chenjie", "new654321");
        assertEquals("10005", AppUtils.getUserId(app));
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() {
        // An empty name is refused before any request, so the toast can be read without waiting.
        LoginActivity login = submitLogin(LoginActivity.createIntent(app), "", "123456");
        assertEquals("用户名不能为空", toast());
        // Three spaces count as empty, so the password is trimmed before it is checked.
        fill(login, R.id.login_button, R.id.userName_editText, "lina", R.id.password_editText, "   ");
        assertEquals("密码不能为空", toast());
        // Only the password is retyped, and the name stays from the previous fill. This refusal
        // comes from the server, so it is waited for.
        fill(login, R.id.login_button, R.id.password_editText, "654321");
        Async.until(() -> "用户名或密码错误".equals(toast()));
        // A wrong password keeps the screen open and saves no login.
        assertFalse(login.isFinishing());
        assertFalse(AppUtils.isLoggedIn(login));
    }

    @Test
    public void registeredPhoneGetsTheDialogLeadingToLogIn() {
        RegisterAct reg = open(RegisterAct.class, RegisterAct.createIntent(app, true));
        // 13800000001 already has an account, so asking for a code shows a dialog instead of a
        // countdown.
        fill(reg, R.id.tv_person_code, R.id.et_person_phone, "13800000001");
        Async.until(() -> dialog().contains("可以直接登录"));
        // The positive button finishes the screen with RESULT_OK and the mobile under the phoneNum
        // extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals("13800000001", shadowOf(reg).getResultIntent().getStringExtra("phoneNum"));
    }

    @Test
    public void newPasswordRules() {
        // Opened directly with the extras the code step would pass, so the rules can be tested
        // without a code.
        RegisterAct2 reg2 = open(RegisterAct2.class, new Intent(app, RegisterAct2.class)
                .putExtra("isPerson", true).putExtra("mobile", "13900000102").putExtra("isRegister", true));
        // Each row holds the password, the confirmation and the expected toast. The rows run
        // length, missing confirmation, mismatch and unchecked terms, and the last one shows that
        // the terms are checked only after both passwords pass.
        Object[][] cases = {{"12345", "12345", R.string.tip_psw_length}, {"abc123", "", R.string.tip_psw_sure},
                {"abc123", "abc124", R.string.tip_psw_same}, {"abc123", "abc123", R.string.unagree_provision}};
        for (Object[] c : cases) {
            // fill takes Object varargs and casts each text to String, so the Object[] cells can
            // be passed as they are.
            fill(reg2, R.id.btn_finish, R.id.et_password1, c[0], R.id.et_password2, c[1]);
            assertEquals(reg2.getString((Integer) c[2]), toast());
        }
        // The second half checks the change-password screen of a logged-in account whose password
        // is 123456.
        logIn("zhangwei", "123456");
        ModifyPasswordAct psw = open(ModifyPasswordAct.class);
        // Each row holds the old password, the new one, the confirmation and a fragment of the
        // expected dialog; the last row pairs a wrong old password with a valid new one.
        String[][] rules = {{"123456", "12345", "12345", "不低于6位"}, {"123456", "abc#123", "abc#123", "字母或数字"},
                {"123456", "abc123", "abc124", "不一致"}, {"123456", "123456", "123456", "不能与原密码相同"},
                {"999999", "abc123", "abc123", "原密码错误"}};
        for (String[] r : rules) {
            fill(psw, R.id.confirm, R.id.old_password, r[0], R.id.new_password, r[1], R.id.confirm_password, r[2]);
            Async.until(() -> dialog().contains(r[3]));
            // Dismissed so that each row starts with no dialog showing.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // No row went through: registration created no account, and 10001's stored MD5 hex of its
        // password is unchanged.
        assertNull(Accounts.byMobile("13900000102"));
        assertEquals(Crypto.md5Hex("123456"), Accounts.byId("10001").password);
    }

    @Test
    public void codeRefusalsAndFailureReplies() {
        // Opened directly for user 10004 with registertype 0, without a login first.
        BindPhoneAct bind = open(BindPhoneAct.class, new Intent(app, BindPhoneAct.class)
                .putExtra("registertype", "0").putExtra("userId", "10004"));
        // 13800000002 is bound to another account, so the code request is refused.
        fill(bind, R.id.get_code, R.id.cet_phone, "13800000002");
        Async.until(() -> "该手机号已被绑定".equals(toast()));
        // A 0 prefix turns the real code into a wrong one, and the server's mobile for 10004 must
        // stay empty.
        fill(bind, R.id.submit_bt, R.id.cet_code, "0" + code(bind, R.id.get_code, R.id.cet_phone, "13900000004"));
        assertEquals("验证码错误", toast());
        assertEquals("", Accounts.byId("10004").mobile);

        RegisterAct reset = open(RegisterAct.class, RegisterAct.createIntent(app, false));
        // The reset flow refuses a mobile that has no account.
        fill(reset, R.id.tv_person_code, R.id.et_person_phone, "13900000103");
        Async.until(() -> "该手机号未注册".equals(toast()));
        fill(reset, R.id.btn_next, R.id.et_person_code, "0" + code(reset, R.id.tv_person_code, R.id.et_person_phone, "13800000003"));
        assertEquals(reset.getString(R.string.tip_code_error), toast());
        // No screen was asked for, so the wrong code did not lead on to RegisterAct2.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Asks for a code as the user does, then lets the screen take the reply once it has come (the
     * main looper, idle meanwhile, holds it back): taken, it is no longer kept for a later screen.
     */
    private static void replyTaken(Activity a, int link, int phone, String mobile, Class<?> reply) throws InterruptedException {
        ((EditText) a.findViewById(phone)).setText(mobile);
        // The main looper is not idled here, so the sticky reply can arrive while no main-thread
        // subscriber has received it yet.
        a.findViewById(link).performClick();
        // Polls EventBus every 20 ms from the test thread, and the assertion fails once ten
        // seconds have passed.
        for (long end = System.currentTimeMillis() + 10000; EventBus.getDefault().getStickyEvent(reply) == null; Thread.sleep(20)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
        }
        // One idle hands the reply to the screen; the assertNull then shows that the screen
        // removed the sticky event rather than leaving it.
        ShadowLooper.idleMainLooper();
        assertNull(EventBus.getDefault().getStickyEvent(reply));
    }

    @Test
    public void failureRepliesWithoutTheirText() throws Exception {
        // Routes set on this server replace those of the same path, and here the four account
        // endpoints answer with the plain text false, a failure that carries no message.
        StandInServer server = StandInServer.start();
        for (String p : new String[]{"updatePassword", "regedit", "sendCodePassword", "sendCodeToBind"}) {
            server.route("/app/profile/allowSec/" + p + ".action", r -> StandInServer.text("false"));
        }
        try {
            logIn("zhangwei", "123456");
            fill(open(ModifyPasswordAct.class), R.id.confirm,
                    R.id.old_password, "123456", R.id.new_password, "abc123", R.id.confirm_password, "abc123");
            // The password change shows a failure dialog with no server text.
            Async.until(() -> dialog().contains("修改失败"));
            RegisterAct2 reg2 = open(RegisterAct2.class, new Intent(app, RegisterAct2.class)
                    .putExtra("isPerson", true).putExtra("mobile", "13900000102").putExtra("isRegister", true));
            ((CheckBox) reg2.findViewById(R.id.select)).setChecked(true);
            fill(reg2, R.id.btn_finish, R.id.et_password1, "abc123", R.id.et_password2, "abc123");
            // Registration falls back to the register_fail string.
            Async.until(() -> reg2.getString(R.string.register_fail).equals(toast()));
            RegisterAct reset = open(RegisterAct.class, RegisterAct.createIntent(app, false));
            // The reset flow's code request is answered with a JsonResult.
            replyTaken(reset, R.id.tv_person_code, R.id.et_person_phone, "13800000003", JsonResult.class);
            BindPhoneAct bind = open(BindPhoneAct.class, new Intent(app, BindPhoneAct.class)
                    .putExtra("registertype", "0").putExtra("userId", "10004"));
            // The bind screen's code request is answered with an ExtraResult.
            replyTaken(bind, R.id.get_code, R.id.cet_phone, "13900000004", ExtraResult.class);
            // The link keeps its first text, so a failed request starts no countdown.
            assertEquals("获取验证码", ((TextView) bind.findViewById(R.id.get_code)).getText().toString());
        } finally {
            // install puts AccountStandIn's routes back on the server. It sits in finally so that
            // later tests get working endpoints even when an assertion here failed.
            AccountStandIn.install(server);
        }
    }
}
