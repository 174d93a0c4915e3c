/*
 * Checks the app's messaging through Robolectric screens and managers, with MessagingStandIn and
 * StandInServer answering the network. Each test signs in through logIn and launch, which start
 * IMService by hand and then the launcher splash. It then drives a real screen or manager and
 * checks both what is shown and what MessagingStandIn recorded. The tests run in name order
 * because recorded messages and unread counts carry from one job to the next, so later expected
 * counts assume the earlier jobs ran. Sign-in state lives in app singletons, which closeScreens
 * resets after every test.
 */
package com.jalverix.guishui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalverix.guishui.activity.MainActivity;
import com.jalverix.guishui.activity.UserInfoAct;
import com.jalverix.guishui.home.ApiUrls;
import com.jalverix.guishui.im.DB.MessageDao;
import com.jalverix.guishui.im.DB.entity.MessageEntity;
import com.jalverix.guishui.im.IMConnectionHelper;
import com.jalverix.guishui.im.imservice.entity.ImageMessage;
import com.jalverix.guishui.im.imservice.entity.NotifyMessage;
import com.jalverix.guishui.im.imservice.entity.TextMessage;
import com.jalverix.guishui.im.imservice.event.MegSearchEvent;
import com.jalverix.guishui.im.imservice.manager.*;
import com.jalverix.guishui.im.imservice.service.IMService;
import com.jalverix.guishui.im.imservice.service.LoadImageService;
import com.jalverix.guishui.im.model.TSearchInfo;
import com.jalverix.guishui.im.model.resultObj;
import com.jalverix.guishui.im.msgid.MsgIdGenerator;
import com.jalverix.guishui.im.ui.activity.ChooseForwardActivity;
import com.jalverix.guishui.im.ui.widget.message.NotifyRenderView;
import com.jalverix.guishui.im.util.TimeFormatter;
import com.jalverix.guishui.mallweb.MallActivity;
import com.jalverix.guishui.mallweb.TWebSite;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.mine.db.DbManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.MessagingStandIn;
import standin.StandInServer;

/** Messaging (sign-in, message tab, forwarding, unread, search, group notices). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a real PNG to upload
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the stand-in's messages and unread counts outlive a test
public class MessagingTest extends AppTest {
    /**
     * The IM id that getIMId must report after signIn, also used as the sender of forwarded
     * messages and of notices.
     */
    private static final int LINA = 102; // account 10002, 13800000002

    /**
     * The start intent MyApplication queued for IMService, taken before each test so that launch
     * can create the service from the exact intent the application sent.
     */
    private Intent imStart;
    /**
     * Every IMService controller launch creates; closeScreens destroys them all so that no service
     * keeps running into the next test.
     */
    private final List<ServiceController<IMService>> services = new ArrayList<>();

    @Before
    public void imServiceStarted() {
        // getNextStartedService removes the intent from the queue, so this must run before
        // anything else reads it; forwardTo later reads the same queue expecting only upload
        // starts.
        imStart = shadowOf(app).getNextStartedService(); // MyApplication started IMService
        assertEquals(IMService.class.getName(), imStart.getComponent().getClassName());
    }

    // The app's singletons outlive Robolectric's per-test application: sign out as the app does.
    @After
    @Override
    public void closeScreens() {
        super.closeScreens();
        // Without clearing the stored user id and logging out, the next test's launch would find
        // the previous user's IM state still held in the singletons.
        UserInfoStore.clearUserId(app);
        IMConnectionHelper.getInstance().logout();
        // JUnit makes a new instance for every test method, so services only holds this test's
        // controllers and is never cleared.
        for (ServiceController<IMService> service : services) service.destroy();
    }

    /**
     * Signs out through the user info screen and expects every manager emptied at once. The local
     * user table is emptied later. It then logs in as account 105 and waits until contacts are
     * ready and the session "1_102" exists.
     */
    @Test
    public void job1SignInAtStartAndAfterLoginSignOutAtLogout() {
        signIn();                                          // a logged-in user at start
        assertEquals(LINA, IMLoginManager.instance().getIMId());
        assertEquals("陈杰", IMContactManager.instance().findContact(105).getMainName());
        // The contact sync has stored five users in the local table by the time launch returns.
        assertEquals(5, DbManager.getInstance(app).getSession().getUserDao().loadAll().size());

        Activity info = start(new Intent(app, UserInfoAct.class));
        // The off row asks for confirmation in a dialog, and only the dialog's positive button
        // performs the sign-out.
        info.findViewById(R.id.off_TableRow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(0, IMLoginManager.instance().getIMId());
        assertTrue(IMSessionManager.instance().getRecentSessionList().isEmpty());
        assertTrue(IMGroupManager.instance().getGroupMap().isEmpty());
        assertEquals(0, IMUnreadMsgManager.instance().getTotalUnreadCnt());
        assertNull(IMContactManager.instance().findContact(105));
        // The database is emptied asynchronously, so it is polled, unlike the in-memory managers
        // asserted directly above.
        Async.until(() -> DbManager.getInstance(app).getSession().getUserDao().loadAll().isEmpty());

        // No launch here: the login itself brings IM up, so the test only waits for contact data
        // and then for the session with account 102.
        logIn("13800000005", "123456");                    // after a login
        Async.until(() -> IMContactManager.instance().isUserDataReady());
        assertEquals(105, IMLoginManager.instance().getIMId());
        Async.until(() -> IMSessionManager.instance().findSession("1_102") != null);
    }

    /**
     * Opens the message tab and reads each of the four conversations by name through row: last
     * message text, then the unread badge when it is visible. It also checks that [微笑] becomes one
     * ImageSpan and that the time matches TimeFormatter applied to the session's updated value.
     */
    @Test
    public void job2MessageTabListsConversationsWithUnread() {
        signIn();
        MainActivity main = start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tabbutton_message).performClick();
        ListView list = main.findViewById(R.id.recent_list);
        // Rows appear only after the sessions reach the adapter, so the count of laid-out children
        // is polled.
        Async.until(() -> list.getChildCount() == 4);
        assertEquals("收到，我来申报增值税 2", row(list, "财务群"));
        assertEquals("您的代开发票已开具，请到代开记录查看 2", row(list, "代开通知"));
        assertEquals("好的，谢谢[微笑] 1", row(list, "陈杰"));
        assertEquals("这个群用来对账", row(list, "李娜、陈杰、shilikeji")); // group 202 has no name
        Spanned last = (Spanned) rowView(list, "陈杰", R.id.message_list_content_id).getText();
        assertEquals(1, last.getSpans(0, last.length(), ImageSpan.class).length); // [微笑] drawn as a smiley
        assertEquals(TimeFormatter.formatMessageTime(IMSessionManager.instance().findSession("2_201").getUpdated()),
                rowView(list, "财务群", R.id.message_list_time_id).getText().toString());
        // The tab badge is the sum of the row badges: 2 + 2 + 1 = 5.
        assertEquals("消息 | 5 |", Screens.texts(main.findViewById(R.id.tabbutton_message)));
    }

    /**
     * Forwards a text from account 102 to the group found by searching "财务", then forwards a PNG
     * to the second row. The text must be recorded as type 17 with its content unchanged. The
     * image must be recorded from 102 to 105 as type 1, shown 2, with a URL on StandInServer as
     * its text.
     */
    @Test
    public void job3ForwardTextAndImage() throws Exception {
        signIn();
        IMContactManager contacts = IMContactManager.instance();
        TextMessage text = TextMessage.buildForSend("{\"name\":\"李娜\",\"content\":\"请查收[微笑]\"}",
                contacts.findContact(LINA), contacts.findContact(105));
        Activity screen = forward(text);
        ListView list = screen.findViewById(R.id.recent_list);
        assertEquals(3, list.getAdapter().getCount());     // 代开通知 has no peer to forward to
        screen.findViewById(R.id.ll_search).performClick();
        ((EditText) screen.findViewById(R.id.search_colleague)).setText("财务");
        assertEquals(1, list.getAdapter().getCount());
        // After the filter, position 0 is the only row left.
        forwardTo(screen, 0, "确定转发给“财务群”吗？");
        MessagingStandIn.Msg sent = lastSent();
        assertEquals(LINA + ">201 type 17: " + text.getContent(), sent.from + ">" + sent.to + " type " + sent.type + ": " + sent.text);

        // An 8×8 bitmap encoded as PNG gives a small valid image file, and encoding it needs the
        // NATIVE graphics mode.
        File png = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen = forward(new ImageMessage(png.getPath()));
        forwardTo(screen, 1, "确定转发给“陈杰”吗？"); // the upload runs first, then the send
        sent = lastSent();
        assertEquals(LINA + ">105 type 1, shown 2", sent.from + ">" + sent.to + " type " + sent.type + ", shown " + sent.display);
        // Only the prefix and suffix are fixed by the test, since the uploaded name between them
        // is chosen by the upload.
        assertTrue(sent.text, sent.text.startsWith(StandInServer.start().baseUrl + "files/im-") && sent.text.endsWith(".png"));
    }

    /**
     * Opening the record site in MallActivity with newsListPageUrl must clear the "1_15" unread
     * locally at once. The tab badge then falls from 5 to 3 (5 − 2), and MessagingStandIn's own
     * count for "1_15" reaches 0, while "2_201" keeps its 2.
     */
    @Test
    public void job4RecordSiteReadsTheNotices() {
        signIn();
        MainActivity main = start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tabbutton_message).performClick();
        assertEquals(2, IMUnreadMsgManager.instance().findUnread("1_15").getUnReadCnt());
        start(MallActivity.createIntent(app, new TWebSite("代开记录", ApiUrls.newsListPageUrl)));
        assertNull(IMUnreadMsgManager.instance().findUnread("1_15"));
        // Both the badge and MessagingStandIn's count update asynchronously, hence the polling
        // instead of direct asserts.
        Async.until(() -> "消息 | 3 |".equals(Screens.texts(main.findViewById(R.id.tabbutton_message))));
        Async.until(() -> MessagingStandIn.unread(LINA, "1_15") == 0);
        assertEquals(2, MessagingStandIn.unread(LINA, "2_201"));
    }

    /**
     * Registers on EventBus so that onSearch records each MegSearchEvent as one string. It runs a
     * colleague network search and then a text search, waiting for the first and then the second
     * event. Unregistering in finally stops a failed assertion from leaving this instance
     * subscribed.
     */
    @Test
    public void job5SearchFindsColleaguesGroupsAndHistory() {
        signIn();
        Async.until(() -> MessageDao.instance().searchMessages("整理").size() == 2); // history is synced last
        EventBus.getDefault().register(this);
        try {
            IMSearchManage.instance().ColleagueNetWorkSearch("陈杰", app);
            Async.until(() -> found.size() == 1);
            assertEquals("colleagues [陈杰 财务部-出纳] groups [李娜、陈杰、shilikeji 成员：陈杰、, 财务群 成员：陈杰、] history [] []",
                    found.get(0));
            IMSearchManage.instance().search("整理", app);
            Async.until(() -> found.size() == 2);
            assertEquals("colleagues [] groups [] history [陈杰 2条相关记录] [陈杰 上个月的发票整理好了吗？, 陈杰 整理好了，放在共享盘里]",
                    found.get(1));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A CopyOnWriteArrayList because onSearch may be called on the posting thread while
     * Async.until reads size on the test thread.
     */
    private final List<String> found = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onSearch(MegSearchEvent event) { // the lists are refilled by the next search: keep their text
        resultObj r = event.result;
        // Each list is copied into text when the event arrives, in sorted "name des" form, so the
        // expected strings depend neither on the order nor on later refills.
        found.add("colleagues " + rows(r.userList) + " groups " + rows(r.groupList)
                + " history " + rows(r.messageList) + " " + rows(r.messageListAll));
    }

    private static List<String> rows(List<TSearchInfo> list) {
        List<String> out = new ArrayList<>();
        for (TSearchInfo info : list) out.add(info.name + " " + info.des);
        // Sorting makes the comparison independent of the order in which the search filled each
        // list.
        Collections.sort(out);
        return out;
    }

    /**
     * Renders group notices through notice and checks the wording. Each content is a JSON-like
     * object with a type and either users or name. The expected strings show senders and listed
     * users named from contacts, with the viewer, 102, written as 你.
     */
    @Test
    public void job6GroupNoticesNameTheMembers() {
        signIn();
        // 201 财务群: created by me (102), members 102, 103, 105; 202: created by 陈杰 (105)
        assertEquals("你邀请shilikeji、陈杰加入了群聊", notice(LINA, 201, "{type:1,users:['103','105']}"));
        assertEquals("陈杰将你移出了群聊", notice(105, 202, "{type:0,users:['102']}"));
        assertEquals("shilikeji将群名称修改为“对账群”", notice(103, 202, "{type:2,name:'对账群'}"));
        assertEquals("陈杰解散了群聊", notice(105, 202, "{type:3}"));
        assertEquals("shilikeji退出了群聊", notice(103, 202, "{type:4}"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void rulesForwardSearchMissUnnamedGroupAndFailedUpload() throws Exception {
        signIn();
        File notImage = new File(app.getCacheDir(), "notes.png");
        Files.write(notImage.toPath(), "not an image".getBytes());
        ImageMessage image = new ImageMessage(notImage.getPath());
        Activity screen = forward(image);
        ListView list = screen.findViewById(R.id.recent_list);
        screen.findViewById(R.id.ll_search).performClick();
        ((EditText) screen.findViewById(R.id.search_colleague)).setText("王");
        assertEquals("未搜到“王”相关结果 |", Screens.texts(screen.findViewById(R.id.layout_no_search_result)));
        screen.findViewById(R.id.tv_search_cancel).performClick();
        assertEquals(3, list.getAdapter().getCount());
        int before = MessagingStandIn.messages().size();
        shadowOf(list).performItemClick(2);
        Dialog dialog = ShadowDialog.getLatestDialog(); // group 202 has no name: its first member and the count
        assertEquals("确定转发给“李娜等3人”吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        // The upload service is run by hand from the intent it queued, as forwardTo does.
        Robolectric.buildIntentService(LoadImageService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        assertEquals(2, image.getStatus());                   // failed: nothing sent, the screen stays
        assertEquals(before, MessagingStandIn.messages().size());
        assertFalse(screen.isFinishing());
    }

    /**
     * Forwards 400×600 random noise to contact 105, downloads the sent URL and expects fewer bytes
     * than the file on disk. It then forwards a folder named moving.gif, whose upload must end
     * with status 2.
     */
    @Test
    public void rulesImageUploadIsCompressedAndAReadErrorFailsIt() throws Exception {
        signIn();
        File photo = new File(app.getCacheDir(), "photo.png"); // noise: far above 128 KB as a JPEG
        Bitmap noise = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise, and so the file size, the same on every run.
        Random random = new Random(1);
        // Or-ing 0xff000000 forces full alpha, so every pixel is an opaque random colour that PNG
        // cannot shrink much.
        for (int y = 0; y < 600; y++) for (int x = 0; x < 400; x++) noise.setPixel(x, y, 0xff000000 | random.nextInt());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        forwardTo(forward(new ImageMessage(photo.getPath()), "陈杰"), 0, "确定转发给“陈杰”吗？");
        // Reads the uploaded file back through the URL carried as the sent message's text.
        try (InputStream in = new URL(lastSent().text).openStream()) {
            long sent = in.readAllBytes().length;
            assertTrue(sent + " of " + photo.length(), sent < photo.length()); // not the photo as it was
        }

        File unreadable = new File(app.getCacheDir(), "moving.gif");
        assertTrue(unreadable.mkdir());                      // a folder: reading it fails
        ImageMessage image = new ImageMessage(unreadable.getPath());
        Activity screen = forward(image, "陈杰");
        shadowOf((ListView) screen.findViewById(R.id.recent_list)).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Robolectric.buildIntentService(LoadImageService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        assertEquals(2, image.getStatus());                   // failed, not left pending
    }

    /**
     * Forwards a text holding "300" and an empty text to contact 105, then searches. "300" must
     * find only the first message. Searching the sender name written in the JSON content must find
     * no history, so the name field is not what is matched, even for the empty text.
     */
    @Test
    public void rulesSearchMatchesTheWholeTextEvenEmpty() {
        signIn();
        Async.until(() -> MessageDao.instance().searchMessages("整理").size() == 2); // history is synced last
        IMContactManager contacts = IMContactManager.instance();
        // Each text is spliced into the JSON as is, so these values contain no quote or backslash.
        for (String text : new String[]{"金额：300元", ""}) {
            forwardTo(forward(TextMessage.buildForSend("{\"name\":\"李娜\",\"content\":\"" + text + "\"}",
                    contacts.findContact(LINA), contacts.findContact(105)), "陈杰"), 0, "确定转发给“陈杰”吗？");
        }
        EventBus.getDefault().register(this);
        try {
            IMSearchManage.instance().search("300", app);
            Async.until(() -> found.size() == 1);
            assertEquals("colleagues [] groups [] history [陈杰 1条相关记录] [陈杰 金额：300元]", found.get(0));
            IMSearchManage.instance().search("李娜", app);        // the empty text's name matches
            Async.until(() -> found.size() == 2);
            assertTrue(found.get(1), found.get(1).endsWith(" history [] []"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A tight loop asks for 1000 ids, most of them within one millisecond; the set would hold
     * fewer than 1000 if any id repeated.
     */
    @Test
    public void rulesLocalIdsNeverRepeat() {
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 1000; i++) ids.add(MsgIdGenerator.getInstance().nextLocalMsgId());
        assertEquals(1000, ids.size());                     // many in one millisecond
    }

    @Test
    public void rulesNoticesFromUnknownOrUnentitledSenders() {
        signIn();
        // Sender 101 is not among 102's contacts, so the notice falls back to a fixed word in
        // place of a name.
        assertEquals("已离职退出了群聊", notice(101, 202, "{type:4}"));    // 101 is no contact of 李娜
        // Disbands from a non-creator and removals by a non-creator must both render as empty
        // text.
        assertEquals("", notice(103, 202, "{type:3}"));                    // only the creator disbands
        assertEquals("", notice(LINA, 202, "{type:0,users:['103']}"));  // nor removes members
    }

    // ---- the app's own ways in ----

    /** Screens here are started without running the main looper after: what their start posted waits for the next wait. */
    @Override
    protected <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        return build(type, intent);
    }

    /**
     * The app's start with a logged-in user: the IMService MyApplication started (Robolectric runs
     * no started service itself), then the launcher's splash (storage was granted on an earlier run).
     */
    private void launch() {
        // startCommand(0, 1) delivers the captured intent with flags 0 and start id 1. The test
        // then waits for at least four recent sessions before opening the splash.
        services.add(Robolectric.buildService(IMService.class, imStart).create().startCommand(0, 1));
        Async.until(() -> IMSessionManager.instance().getRecentSessionList().size() >= 4);
        // Granted before the splash is created, so its permission check already passes when it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity splash = start(launcher());
        Async.until(splash::isFinishing);                 // it logs in again and sets up the image loader
    }

    /** 李娜 (13800000002) logged in on an earlier run, then the app starts. */
    private void signIn() {
        logIn("13800000002", "123456");
        launch();
    }

    /**
     * Joins the content text with a space and the unread count only when the badge is visible;
     * content "X" with badge 2 gives "X 2", and a hidden badge gives "X".
     */
    private String row(ListView list, String name) {
        TextView unread = rowView(list, name, R.id.message_list_unread_text);
        return rowView(list, name, R.id.message_list_content_id).getText()
                + (unread.getVisibility() == View.VISIBLE ? " " + unread.getText() : "");
    }

    /**
     * Looks only through the rows currently laid out, matching on the name column; a name not
     * found fails with the texts the list shows.
     */
    private static TextView rowView(ListView list, String name, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.message_list_name_id)).getText().toString())) {
                return row.findViewById(id);
            }
        }
        throw new AssertionError("no row " + name + " in " + Screens.texts(list));
    }

    /** Picks a row of the forward screen, confirms, and waits for the acknowledged send. */
    private void forwardTo(Activity screen, int position, String confirmation) {
        // Counted before the click so that exactly one new recorded message is required.
        int before = MessagingStandIn.messages().size();
        shadowOf((ListView) screen.findViewById(R.id.recent_list)).performItemClick(position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(confirmation, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        // A text forward queues no service, so this is null; an image forward queues
        // LoadImageService, which has to be run here for the send to follow.
        Intent upload = shadowOf(app).getNextStartedService();
        if (upload != null) { // an image: LoadImageService uploads it before it is sent
            assertEquals(LoadImageService.class.getName(), upload.getComponent().getClassName());
            Robolectric.buildIntentService(LoadImageService.class, upload).create().handleIntent();
        }
        Async.until(screen::isFinishing);
        assertEquals(before + 1, MessagingStandIn.messages().size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Default 0 makes a missing ForwardState extra fail the check.
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("ForwardState", 0));
    }

    private Activity forward(MessageEntity message) {
        // The message goes to ChooseForwardActivity under the message_entity extra.
        return start(new Intent(app, ChooseForwardActivity.class).putExtra("message_entity", message));
    }

    /** The forward screen searched for the name. */
    private Activity forward(MessageEntity message, String name) {
        Activity screen = forward(message);
        screen.findViewById(R.id.ll_search).performClick();
        ((EditText) screen.findViewById(R.id.search_colleague)).setText(name);
        return screen;
    }

    private static MessagingStandIn.Msg lastSent() {
        List<MessagingStandIn.Msg> all = MessagingStandIn.messages();
        // The most recent message MessagingStandIn recorded; it throws if none were recorded.
        return all.get(all.size() - 1);
    }

    /** The text a group notice from fromId in groupId shows, as a chat's notice row renders it. */
    private String notice(int fromId, int groupId, String content) {
        MessageEntity entity = new MessageEntity();
        entity.setFromId(fromId);
        entity.setToId(groupId);
        entity.setMsgType(17);
        entity.setContent(content);
        // The view is inflated without a parent and never attached; setNotify builds the text and
        // getNotify returns it.
        NotifyRenderView view = (NotifyRenderView) LayoutInflater.from(app).inflate(R.layout.item_msg_notify, null);
        view.setNotify(NotifyMessage.parseFromNet(entity));
        return view.getNotify();
    }
}
