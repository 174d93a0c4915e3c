/*
 * Tests the home screen and the screens it leads to against HomeStandIn's data: the banner, the
 * news and the masked totals on MainActivity, pull-to-refresh and paging on NewsListAct, the web
 * page screen's callbacks, and the update check through DownloadService and the download manager.
 * Before each test it sets up the image loader, turns on touch mode and places external storage so
 * that AppConstants.downloadDir lies under it. pull and scroll send touch events and scroll calls,
 * refreshed advances the clock in frames because the refresh animation needs time to pass, and
 * download and started play the host's download manager and service starts.
 */
package com.jalverix.guishui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalverix.guishui.activity.AboutAct;
import com.jalverix.guishui.activity.LoginActivity;
import com.jalverix.guishui.activity.MainActivity;
import com.jalverix.guishui.activity.NewsListAct;
import com.jalverix.guishui.activity.WebviewActivity;
import com.jalverix.guishui.app.AppConstants;
import com.jalverix.guishui.home.ApiUrls;
import com.jalverix.guishui.home.struct.Account;
import com.jalverix.guishui.mallweb.MallActivity;
import com.jalverix.guishui.mallweb.TWebSite;
import com.jalverix.guishui.service.DownloadService;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.util.UniversalImageLoader;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import standin.HomeStandIn;
import standin.StandInServer;

/** The home page, the news list, web pages and the update check, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {
    /**
     * The first news row as Screens.texts joins it: title, then date, then an empty trailing cell.
     * The tests compare the start of the list's text with it.
     */
    private static final String FIRST_NEWS = "关于小规模纳税人减免增值税政策的公告解读 | 2024-06-28 | ";

    @Before
    public void phone() {
        // Cleared here because HomeTest has no KeptAccounts rule to do it.
        EventBus.getDefault().removeAllStickyEvents();
        // Done before any screen opens, because the screens show images through the loader.
        UniversalImageLoader.create(app); // the image loader, set up before any screen shows images, as the app does
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // used by finger
        // One external storage, as on a phone: its public Download directory is the one the app reads.
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(AppConstants.downloadDir).getParentFile().toPath());
    }

    private MainActivity home() {
        return open(MainActivity.class);
    }

    /** Logged in as lina (10002), saved as LoginActivity saves a login. */
    private void logIn() throws Exception {
        // Writing the login directly skips the login screen and the server; the JSON becomes the
        // Account that is saved with the name and password.
        AppUtils.saveLoginInfo(app, new Account(new JSONObject("{\"userId\":\"10002\",\"type\":\"0\",\"mobile\":\"13800000002\"}")),
                "lina", "123456");
    }

    /** The screen the app asked for last (not opened). */
    private Intent next() {
        // Each start is taken from the queue once, so calls one after another return successive
        // screens.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String texts(View v) {
        return Screens.texts(v);
    }

    /** A finger pulling the view down from its top and letting go. */
    private static void pull(View v) {
        // Every event shares down time t. Twenty moves, one every 10 ms and 20 px apart, take the
        // finger from y 5 to 405, and the release at t+210 ends there.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, 405, 0));
    }

    /** A finger flicking the list to its end (1) or its start (-1). */
    private static void scroll(ListView list, int direction) {
        // Ten scrolls of half the list's height: a list h pixels tall moves 5h in all, and
        // direction -1 moves it back up.
        for (int i = 0; i < 10; i++) list.scrollListBy(direction * list.getHeight() / 2);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until the frame's refresh is over, the clock running in 16 ms frames. Not Async.until:
     * ultra-ptr's spring re-posts itself until its scroller's time is up, so idling the main looper
     * with the clock stopped never returns once a spring starts.
     */
    private static void refreshed(PtrFrameLayout frame) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // Runs while a refresh is on or tasks are pending. Each round advances the clock 16 ms and
        // runs up to 50 tasks, so one spring step cannot spin forever. Ten seconds of wall time
        // bound the loop, and the assertion reports a refresh still running.
        while ((frame.isRefreshing() || !main.isIdle()) && System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 50 && !main.isIdle(); i++) main.runOneTask();
            Thread.sleep(5);
        }
        assertFalse(frame.isRefreshing());
    }

    // ---- the home page ----

    @Test
    public void homeShowsBannerFirstFourNewsAndTotalsMaskedUntilShown() throws Exception {
        logIn();
        MainActivity main = home();
        ListView news = main.findViewById(R.id.lv_listview);
        TextView month = main.findViewById(R.id.record_total), year = main.findViewById(R.id.record_total2);
        // The news and record_time2 are filled separately, so the test waits for both before
        // reading any text.
        Async.until(() -> news.getCount() == 4 && ((TextView) main.findViewById(R.id.record_time2)).length() > 0);
        // The banner view holds a ViewPager as its first child, and its adapter count is the
        // number of banner images served.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.infinite_anim_circle)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        assertTrue(texts(news).startsWith(FIRST_NEWS));
        assertTrue(texts(news).endsWith("代开增值税发票办理流程说明 | 2024-06-16 |"));
        assertEquals("****", month.getText().toString());
        assertEquals("****", year.getText().toString());
        CheckBox show = main.findViewById(R.id.isshow_checkBox);
        show.performClick();
        assertEquals("5000.00", month.getText().toString());
        // The year total adds this month's 5000.00 and the 4800.00 of two months back, giving
        // 9800.00. In January or February the older record falls in the previous year, so only
        // 5000.00 counts.
        boolean sameYear = LocalDate.now().minusMonths(2).getYear() == LocalDate.now().getYear(); // the 4800.00 of two months ago
        assertEquals(sameYear ? "9800.00" : "5000.00", year.getText().toString());
        show.performClick();
        assertEquals("****", month.getText().toString());

        // The home fragment's root is the PtrFrameLayout, so the pull is sent to it.
        PtrFrameLayout frame = main.findViewById(R.id.fragment_home); // the fragment's root
        pull(frame);
        // Releasing the pull starts a refresh at once.
        assertTrue(frame.isRefreshing());
        refreshed(frame); // over when the news are in again
        assertTrue(texts(news).startsWith(FIRST_NEWS));
    }

    @Test
    public void homeShowsTheLastNewsKeptWhenTheyCannotBeFetched() throws Exception {
        // The first home screen fetches the news, and the app keeps them. Closing it before the
        // failure route makes the second home screen fetch again.
        ListView fetched = home().findViewById(R.id.lv_listview);
        Async.until(() -> fetched.getCount() == 4);
        closeScreens();
        StandInServer server = StandInServer.start();
        // A 503 with an empty body makes the news request fail.
        server.route("/app/NewsManage/allowSec/getNewsList.action", r -> new StandInServer.Reply(503, "text/plain", new byte[0]));
        try {
            ListView news = home().findViewById(R.id.lv_listview);
            // The four rows shown are the copy kept from the first fetch.
            Async.until(() -> news.getCount() == 4);
            assertTrue(texts(news).startsWith(FIRST_NEWS));
        } finally {
            // Puts HomeStandIn's routes back even when an assertion failed.
            HomeStandIn.install(server);
        }
    }

    // ---- from the home page ----

    @Test
    public void homeOpensNewsDetailMoreAndTheSearchesBehindLogin() throws Exception {
        MainActivity main = home();
        ListView news = main.findViewById(R.id.lv_listview);
        Async.until(() -> news.getCount() == 4);
        // Position 1 is the second news, whose id in the detail URL is n002.
        news.performItemClick(news.getChildAt(1), 1, 1);
        Intent detail = next();
        assertEquals(WebviewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.format(ApiUrls.newsDetailUrl, "n002"), detail.getStringExtra("href"));
        main.findViewById(R.id.more_caishui_btn).performClick();
        assertEquals(NewsListAct.class.getName(), next().getComponent().getClassName());
        // Both searches need a login, so without one each opens LoginActivity.
        for (int entry : new int[]{R.id.search, R.id.search_list}) {
            main.findViewById(entry).performClick();
            assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        }

        logIn();
        // Camera is granted beforehand so that clicking search starts MallActivity directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.search).performClick();
        Intent mall = next();
        assertEquals(MallActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals(ApiUrls.viewIndexUrl, ((TWebSite) mall.getParcelableExtra("site")).getUrl());
        main.findViewById(R.id.search_list).performClick();
        TWebSite records = next().getParcelableExtra("site");
        assertEquals("代开记录", records.getName());
        assertEquals(ApiUrls.newsListPageUrl, records.getUrl());
    }

    // ---- the news list ----

    @Test
    public void newsListPagesReloadsAndOpensDetailThenHomeKeepsItsNews() throws Exception {
        // controller keeps the home screen's controller, so it can be paused, stopped and resumed
        // later as a covered activity would be.
        ActivityController<MainActivity> home = controller(MainActivity.class, new Intent(app, MainActivity.class));
        ListView homeNews = home.get().findViewById(R.id.lv_listview);
        Async.until(() -> homeNews.getCount() == 4);
        home.get().findViewById(R.id.more_caishui_btn).performClick();
        home.pause().stop(); // the list covers the home page
        ActivityController<NewsListAct> screen = controller(NewsListAct.class, next());
        NewsListAct list = screen.get();
        ListView rows = list.findViewById(R.id.list);
        PtrFrameLayout frame = list.findViewById(R.id.rotate_header_web_view_frame);
        // A page is ten news plus a footer row, so a count of 11 means the first page is in.
        Async.until(() -> rows.getCount() == 11); // ten news and the footer
        refreshed(frame); // the first page's refresh ends
        scroll(rows, 1);
        // Scrolling to the end loads the next ten: 10 plus 10 plus the footer makes 21.
        Async.until(() -> rows.getCount() == 21);
        scroll(rows, -1);
        pull(frame);
        refreshed(frame);
        // The refresh brings the list back to the first page, 11 rows.
        assertEquals(11, rows.getCount());
        // The footer is fetched once and its text read at the end, so the adapter has to hand back
        // this same view.
        TextView footer = (TextView) rows.getAdapter().getView(rows.getCount() - 1, null, rows);
        // Two more pages: 21 after page two, then 24 once the last page adds three, which makes 23
        // news and the footer.
        for (int count : new int[]{21, 24}) {
            scroll(rows, 1);
            Async.until(() -> rows.getCount() == count);
        }
        assertEquals("没有更多了", footer.getText().toString());
        int row = rows.getFirstVisiblePosition();
        // A row at position p maps to the id n with p+1 in three digits; for example, position 4
        // gives n005.
        rows.performItemClick(rows.getChildAt(0), row, row);
        assertEquals(String.format(ApiUrls.newsDetailUrl, String.format("n%03d", row + 1)), next().getStringExtra("href"));

        // The list is finished and destroyed before the home screen is started and resumed again,
        // in the order the host would use.
        list.finish(); // back to the home page, which gets no page of the list
        screen.pause().stop().destroy();
        home.start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(4, homeNews.getCount());
        assertTrue(texts(homeNews).startsWith(FIRST_NEWS));
    }

    // ---- the web page screen ----

    @Test
    public void webPageLoadsWithProgressAndShowsTheErrorPageWhenLoadingFails() throws Exception {
        String href = String.format(ApiUrls.newsDetailUrl, "n001");
        WebviewActivity page = open(WebviewActivity.class, new Intent(app, WebviewActivity.class).putExtra("href", href));
        WebView web = page.findViewById(R.id.webview);
        ProgressBar bar = page.findViewById(R.id.progressbar);
        // The screen loads the href while it is being created.
        assertEquals(href, shadowOf(web).getLastLoadedUrl());
        // The web engine is the host's part: it reports the progress and a failed load to the screen's clients.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        // At 40 the bar shows with that progress, and at 100 it hides.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceError refused = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        client.onReceivedError(web, request(href + ".png", false), refused); // one of its images: the page stays
        assertEquals(href, shadowOf(web).getLastLoadedUrl());
        boolean[] cancelled = {false}; // a password asked for: none is kept, so the request is cancelled
        client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            public void cancel() { cancelled[0] = true; }
        }, Uri.parse(href).getHost(), "tax");
        assertTrue(cancelled[0]);
        // A main-frame error replaces the page with the bundled error page.
        client.onReceivedError(web, request(href, true), refused);
        assertEquals("file:///android_asset/www/error/error.html", shadowOf(web).getLastLoadedUrl());
        // The asset has to exist and be HTML, or the page loaded would be blank.
        try (InputStream in = app.getAssets().open("www/error/error.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }
    }

    /** A request of a page: its main frame, or else a part of it. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary; the rest describe a plain GET with no
        // headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    // ---- the update check ----

    /**
     * Plays Android's download manager for its last request (ids count from 0 in each test): fetches
     * the address to where the request says, then reports the download complete.
     */
    private DownloadManager.Request download() throws Exception {
        ShadowDownloadManager host = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
        // The last request's id is the count minus one; for example, after the version file and
        // the APK the count is 2 and the id is 1.
        long id = host.getRequestCount() - 1;
        DownloadManager.Request request = host.getRequest(id);
        File to = new File(shadowOf(request).getDestination().getPath());
        to.getParentFile().mkdirs();
        // Copies what the URL serves to the request's destination and replaces an earlier copy.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The completion broadcast carries the id, as the system's does, and the idle delivers it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        return request;
    }

    /** The last start of the service among those the app asked for since the last look, or null. */
    private Intent started(Class<?> service) {
        Intent found = null;
        // Draining the queue means a later call sees only newer starts, and the result is null
        // when the service was not started.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) found = i;
        }
        return found;
    }

    @Test
    public void mainFetchesTheVersionFileOnceADayAndOffersTheNewerVersion() throws Exception {
        home();
        // The service is built from the intent MainActivity asked for and given start id 1;
        // startCommand's first argument is the flags.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started(DownloadService.class))
                .create().startCommand(0, 1);
        assertEquals("/app/apk/updategs.json", shadowOf(download()).getUri().getPath());
        // Once its download is complete, the service has stopped itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The dialog text is the failure message, so a mismatch shows what was on screen.
        assertTrue(dialog(), dialog().startsWith("发现新版本(1.1) | 检测到新版本：\n首页新闻支持分页浏览\n修复代开记录页面显示问题\n 请及时更新。 | "));
        assertTrue(dialog().contains("以后再说"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 立刻更新
        // The positive button requests the APK as the second download, id 1.
        DownloadManager.Request apk = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE)).getRequest(1);
        assertEquals("/app/apk/UpdateApp.apk", shadowOf(apk).getUri().getPath());

        // Reset so that dialog() cannot read the first dialog.
        ShadowDialog.reset();
        home(); // the same day: the version file is already here
        // No DownloadService start: the file downloaded today is used again and still offers 1.1.
        assertNull(started(DownloadService.class));
        assertTrue(dialog().startsWith("发现新版本(1.1)"));
    }

    @Test
    public void updateIsForcedUnlessStatusAllowsLaterAndNotOfferedWhenNotNewer() throws Exception {
        // The version file sits where the app reads it, under the download directory.
        File file = new File(AppConstants.downloadDir, "updategs.json");
        file.getParentFile().mkdirs();
        AboutAct about = open(AboutAct.class);
        // Each case holds the file content (null deletes the file) and the dialog expected from
        // AboutAct's update row. No file, or a versioncode of 1, shows the up-to-date dialog;
        // versioncode 2 with status 0 forces the update, offering only 立刻更新.
        String[][] cases = {{null, "当前已是最新版本 | 知道了 |"},
                {"{\"versioncode\":2,\"versionname\":\"1.1\",\"status\":0,\"message\":\"修复问题\"}", "发现新版本(1.1) | 检测到新版本：\n修复问题\n 请及时更新。 | 立刻更新 |"},
                {"{\"versioncode\":1,\"versionname\":\"1.0\",\"status\":1,\"message\":\"修复问题\"}", "当前已是最新版本 | 知道了 |"}};
        for (String[] c : cases) {
            if (c[0] == null) file.delete(); else Files.write(file.toPath(), c[0].getBytes(StandardCharsets.UTF_8));
            about.findViewById(R.id.rl_update_version).performClick();
            assertEquals(c[1], dialog());
            ShadowDialog.getLatestDialog().dismiss();
            ShadowLooper.idleMainLooper(); // the click handler takes clicks again after the frame
        }
        // A check after today's download offers nothing when the version is not newer.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("CompleteOKTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
        home();
        assertEquals("", dialog());
    }
}
