/*
 * Exercises the screen that hosts the service site in an XWalkView, together with the
 * AppMallJavaScript bridge its pages call. call() plays the page's script: it invokes a bridge
 * method with JSON-encoded arguments and then idles the main looper. The assertions read what the
 * screen did through the view's shadow (last loaded URL, last evaluated JavaScript) and the next
 * intent it started. Payment and speech results are set on PayTask and SpeechRecognizer through
 * their test setters. reset() puts those and the stored user id back after every test.
 */
package com.jalverix.guishui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.iflytek.cloud.SpeechRecognizer;
import com.jalverix.guishui.activity.LoginActivity;
import com.jalverix.guishui.activity.MainActivity;
import com.jalverix.guishui.activity.RegisterAct;
import com.jalverix.guishui.activity.WebviewActivity;
import com.jalverix.guishui.home.ApiUrls;
import com.jalverix.guishui.mallweb.MallActivity;
import com.jalverix.guishui.mallweb.TWebSite;
import com.jalverix.guishui.mine.UserInfoStore;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.xwalk.core.XWalkView;

import standin.StandInServer;

/** The service site screen (MallActivity) and the bridge its pages call. */
@RunWith(RobolectricTestRunner.class)
public class MallTest extends AppTest {

    @Before
    public void newProcess() {
        freshProcess();
    }

    /** Runs before the screens are closed. */
    @After
    public void reset() {
        // Every test starts with the status under which the first alipay call below lands on
        // success=false; the alipay test switches it to 9000.
        PayTask.setResultStatusForTest("6001");
        SpeechRecognizer.setHeardForTest(null);
        UserInfoStore.clearUserId(app);
    }

    // ---- open the site from the home page's search entries and the mine tab ----

    @Test
    public void homeAndMineEntriesOpenTheSiteWhichLoadsAndBackCloses() throws Exception {
        logIn("lina", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = start(new Intent(app, MainActivity.class));

        main.findViewById(R.id.search).performClick();
        MallActivity mall = start(next(main));
        assertEquals("国税代开", title(mall));
        XWalkView page = mall.findViewById(R.id.xwalkview);
        assertEquals(ApiUrls.viewIndexUrl, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, ApiUrls.viewIndexUrl); // the renderer's report
        // Once the page reports it finished, the progress bar is hidden.
        assertEquals(View.GONE, mall.findViewById(R.id.progres).getVisibility());
        // The top bar's back button finishes the site screen.
        mall.findViewById(R.id.back).performClick();
        assertTrue(mall.isFinishing());

        // The home page's list search and the mine tab's record row both open the same record
        // site.
        main.findViewById(R.id.search_list).performClick();
        assertRecordSite(start(next(main)));
        main.findViewById(R.id.tabbutton_me).performClick();
        main.findViewById(R.id.tr_daikai_record).performClick();
        assertRecordSite(start(next(main)));
    }

    private void assertRecordSite(MallActivity mall) throws Exception {
        assertEquals("代开记录", title(mall));
        assertEquals(ApiUrls.newsListPageUrl, shadowOf((XWalkView) mall.findViewById(R.id.xwalkview)).getLastLoadedUrl());
    }

    // ---- what the bridge tells the page ----

    @Test
    public void bridgeAnswersOsLoginUserAndStation() throws Exception {
        MallActivity mall = openSite();
        // Every bridge answer is a JSON array holding one value: a number for flags, a quoted
        // string for text.
        assertEquals("[0]", call(mall, "getOSType"));
        // Before login, isLogin gives 0 and getUserId an empty string; after it, 1 and lina's id.
        assertEquals("[0]", call(mall, "isLogin"));
        assertEquals("[\"\"]", call(mall, "getUserId"));
        // Nothing in the app chooses a tax office yet (prefs "station"): both come back empty.
        assertEquals("[\"\"]", call(mall, "getStationName"));
        assertEquals("[\"\"]", call(mall, "getStationID"));

        logIn("lina", "123456");
        assertEquals("[1]", call(mall, "isLogin"));
        assertEquals("[\"10002\"]", call(mall, "getUserId"));
    }

    // ---- initPage and sharing ----

    @Test
    public void initPageSetsTitleAndShareAndShareOpensTheSheet() throws Exception {
        MallActivity mall = openSite();
        // initPage takes title, a second argument left empty here, description and link; the share
        // text is the description and link joined by a newline.
        call(mall, "initPage", "网上代开", "", "在线申请代开发票", ApiUrls.viewIndexUrl);
        assertEquals("网上代开", title(mall));
        assertEquals(View.VISIBLE, mall.findViewById(R.id.share).getVisibility());
        mall.findViewById(R.id.share).performClick();
        assertEquals("在线申请代开发票\n" + ApiUrls.viewIndexUrl, sharedText(mall));

        // share takes the same text arguments directly and opens the sheet at once, with no tap on
        // the button.
        call(mall, "share", "", "足不出户", "http://127.0.0.1/x");
        assertEquals("足不出户\nhttp://127.0.0.1/x", sharedText(mall));
    }

    @Test
    public void initPageWithoutTitleHidesTheBarAndWithoutLinkTheShareButton() throws Exception {
        MallActivity mall = openSite();
        // No title hides the top bar and its divider; no link hides the share button even once a
        // title is set.
        call(mall, "initPage", "", "", "", "");
        assertEquals(View.GONE, mall.findViewById(R.id.topbar).getVisibility());
        assertEquals(View.GONE, mall.findViewById(R.id.divider).getVisibility());
        assertEquals(View.GONE, mall.findViewById(R.id.share).getVisibility());
        call(mall, "initPage", "代开记录", "", "", "");
        assertEquals(View.VISIBLE, mall.findViewById(R.id.topbar).getVisibility());
        assertEquals(View.GONE, mall.findViewById(R.id.share).getVisibility());
    }

    // ---- login, register, quit, showPdf ----

    @Test
    public void loginTellsThePageRegisterQuitAndPdfOpenScreens() throws Exception {
        // Built through a controller rather than start, so the screen can be paused and stopped
        // while the login screen covers it.
        ActivityController<MallActivity> c = controller(site());
        MallActivity mall = c.get();
        call(mall, "login");
        Intent login = next(mall);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        c.pause().stop();
        LoginActivity form = logIn(login, "lina", "123456");
        // The login screen's result is handed back to the site screen, which then restarts and
        // tells the page through onLogin with the user's id.
        shadowOf(mall).receiveResult(login, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        c.restart().resume();
        assertEquals("javascript:onLogin('10002')", shadowOf((XWalkView) mall.findViewById(R.id.xwalkview)).getLastEvaluatedJavascript());

        call(mall, "register");
        Intent register = next(mall);
        assertEquals(RegisterAct.class.getName(), register.getComponent().getClassName());
        // register opens the registration screen with isRegister set to true.
        assertTrue(register.getBooleanExtra("isRegister", false));
        // showPdf passes its link to WebviewActivity unchanged, as the href extra.
        call(mall, "showPdf", view("html/invoice.action?id=1"));
        Intent pdf = next(mall);
        assertEquals(WebviewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(view("html/invoice.action?id=1"), pdf.getStringExtra("href"));
        // quit finishes the site screen.
        call(mall, "quit");
        assertTrue(mall.isFinishing());
    }

    // ---- alipay ----

    @Test
    public void alipaySendsThePageToTheResultUnpaidOrPaid() throws Exception {
        MallActivity mall = openSite();
        ShadowWebView page = shadowOf((XWalkView) mall.findViewById(R.id.xwalkview));
        String result = view("html/result.html");
        // The result page is not loaded at once, so the test polls until it is loaded with
        // success=false; the page's history is cleared as well.
        call(mall, "alipay", "out_trade_no=\"DK1\"&total_fee=\"10.00\"", result);
        Async.until(() -> (result + "?success=false").equals(page.getLastLoadedUrl()));
        assertTrue(page.wasClearHistoryCalled());

        // With status 9000, the same call leads to success=true.
        PayTask.setResultStatusForTest("9000");
        call(mall, "alipay", "out_trade_no=\"DK2\"&total_fee=\"10.00\"", result);
        Async.until(() -> (result + "?success=true").equals(page.getLastLoadedUrl()));
    }

    // ---- speech to text ----

    @Test
    public void speechToStringGivesThePageWhatWasHeardOrTheFailure() throws Exception {
        MallActivity mall = openSite();
        ShadowWebView page = shadowOf((XWalkView) mall.findViewById(R.id.xwalkview));
        // What the recognizer hears is set beforehand. The answer goes back through
        // onSpeechToString with the field name, a success flag and either the text or a failure
        // message.
        SpeechRecognizer.setHeardForTest("技术咨询费");
        call(mall, "speechToString", "item");
        assertEquals("javascript:onSpeechToString('item', 'true', '技术咨询费')", page.getLastEvaluatedJavascript());

        SpeechRecognizer.setHeardForTest(null);
        call(mall, "speechToString", "item");
        assertEquals("javascript:onSpeechToString('item', 'false', '没有听到声音')", page.getLastEvaluatedJavascript());
    }

    // ---- the host's part ----

    private static String view(String path) {
        // Builds links under the server's view path, e.g. view("html/result.html") gives baseUrl +
        // "view/html/result.html".
        return StandInServer.start().baseUrl + "view/" + path;
    }

    private Intent site() {
        // Always the same site, titled as the home search opens it and pointing at viewIndexUrl.
        return MallActivity.createIntent(app, new TWebSite("国税代开", ApiUrls.viewIndexUrl));
    }

    private MallActivity openSite() {
        return start(site());
    }

    /** What the page's script does: window.AppMallJavaScript.method(args…), through the bridge. */
    private static String call(MallActivity mall, String method, Object... args) throws Exception {
        XWalkView view = mall.findViewById(R.id.xwalkview);
        // The object the screen registered under the name the page's script uses,
        // AppMallJavaScript.
        XWalkView.Bridge bridge = (XWalkView.Bridge) shadowOf(view).getJavascriptInterface("AppMallJavaScript");
        String answer = bridge.invoke(method, new JSONArray(args).toString());
        // Work the bridge posts to the main thread runs before the caller asserts.
        ShadowLooper.idleMainLooper();
        return answer;
    }

    private static String title(MallActivity mall) {
        return ((TextView) mall.findViewById(R.id.title)).getText().toString();
    }

    /** The text handed to the share sheet the screen opened last. */
    private static String sharedText(Activity activity) {
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The next screen the activity opened; the permission request's system screen is skipped, the share sheet is not. */
    static Intent next(Activity activity) {
        // Inside this class it hides the inherited next(Activity) that LaunchTest uses, so
        // sharedText and every test here count the share sheet as a screen.
        return next(activity, Intent.ACTION_CHOOSER);
    }
}
