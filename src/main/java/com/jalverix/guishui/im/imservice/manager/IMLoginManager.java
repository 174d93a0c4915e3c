/*
 * Runs the im sign-in as a chain of server calls on a JobScheduler worker and posts each stage as
 * a LoginEvent. login exchanges the user center account for imId and imKey, signs in, opens the
 * account database and replaces the local contacts. After that, onUserInfoEvent loads groups,
 * unread counts, sessions and messages. The shared state field keeps logins from repeating and
 * gates both the second stage and logout.
 */
package com.jalverix.guishui.im.imservice.manager;

import com.jalverix.guishui.callback.JobScheduler;
import com.jalverix.guishui.im.DB.MessageDao;
import com.jalverix.guishui.im.DB.helper.ConfigStore;
import com.jalverix.guishui.im.DB.helper.DBHelper;
import com.jalverix.guishui.im.config.UrlConfig;
import com.jalverix.guishui.im.imservice.entity.TImInfo;
import com.jalverix.guishui.im.imservice.event.LoginEvent;
import com.jalverix.guishui.im.imservice.event.UserInfoEvent;
import com.jalverix.guishui.mine.UrlConstants;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.mine.db.DbManager;
import com.jalverix.guishui.mine.db.dao.UserDao;
import com.jalverix.guishui.mine.db.entity.UserEntity;
import com.jalverix.guishui.mine.struct.TUserInfo;
import com.jalverix.guishui.net.request.CancellableTask;
import com.jalverix.guishui.util.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息登录：checkout 取得消息账号，登录后存联系人，联系人就绪（USER_INFO_OK）后载入群、未读、会话和消息
 */
public class IMLoginManager extends IMManager {
    private static Logger logger = Logger.getLogger(IMLoginManager.class);
    private static IMLoginManager inst = new IMLoginManager();

    public static IMLoginManager instance() {
        return inst;
    }

    /**
     * Holds only LOGINING or LOGIN_OK, because triggerEvent maps every other event to NONE. It is
     * volatile because the worker thread writes it while callers on other threads read it.
     */
    private volatile LoginEvent state = LoginEvent.NONE;
    private String loginUserId = "";
    private int imId;

    private IMLoginManager() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void doOnStart() {
        ConfigStore.instance().init(ctx);
    }

    @Override
    public void reset() {
        imId = 0;
        loginUserId = "";
    }

    public int getIMId() {
        return imId;
    }

    /** 登录当前的用户中心账号；该账号已在登录或已登录时不重复 */
    public void login() {
        final TUserInfo user = UserInfoStore.loadUserInfo(ctx);
        // Skips an account with no id, and skips a repeat for the same user while the state is
        // LOGINING or LOGIN_OK. A different user, or the same user after a failure, starts a new
        // login.
        if (user.getUserId().isEmpty() || (state != LoginEvent.NONE && user.getUserId().equals(loginUserId))) {
            return;
        }
        loginUserId = user.getUserId();
        triggerEvent(LoginEvent.LOGINING);
        JobScheduler.getInstance().submit(new CancellableTask() {
            @Override
            protected void doWork() {
                // Advanced after each step so the catch reports how far the login got. A failed
                // checkout gives GET_IMKEY_ERROR, a failed login request gives LOGIN_AUTH_FAILED,
                // and anything later, such as the contact list, gives LOGIN_INNER_FAILED.
                LoginEvent failure = LoginEvent.GET_IMKEY_ERROR;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", user.getUserId());
                    params.put("companyId", user.getDefCompanyId());
                    JSONObject body = request(UrlConstants.checkoutUrl, params);
                    TImInfo info = new TImInfo(body.getString("imId"), body.getString("imKey"));
                    // Saved before the login request because that request reads its params back
                    // from ConfigStore.
                    ConfigStore.instance().save(info);
                    failure = LoginEvent.LOGIN_AUTH_FAILED;
                    request(UrlConfig.LOGIN_URL, ConfigStore.instance().params());
                    failure = LoginEvent.LOGIN_INNER_FAILED;
                    imId = Integer.parseInt(info.getImId());
                    // Points message storage at this account's database, closing another account's
                    // helper if one was open.
                    MessageDao.instance().init(DBHelper.getInstance(ctx, imId));

                    JSONArray users = request(UrlConfig.CONTACTS_URL, ConfigStore.instance().params()).getJSONArray("userList");
                    List<UserEntity> contacts = new ArrayList<>();
                    for (int i = 0; i < users.length(); i++) {
                        contacts.add(new UserEntity(users.getJSONObject(i), ""));
                    }
                    UserDao dao = DbManager.getInstance(ctx).getSession().getUserDao();
                    // All previous contacts are deleted before the new list is inserted, so the
                    // table holds only this account's contacts.
                    dao.deleteAll();
                    dao.insertOrReplaceInTx(contacts);
                    // Posted before the contact manager restarts, so the state is already LOGIN_OK
                    // when onUserInfoEvent checks it.
                    triggerEvent(LoginEvent.LOGIN_OK);
                    IMContactManager.instance().reset();
                    IMContactManager.instance().onNormalLoginOk();
                } catch (Exception e) {
                    logger.error(e);
                    triggerEvent(failure);
                }
            }
        });
    }

    @Subscribe
    public void onUserInfoEvent(UserInfoEvent event) {
        // Acts only on USER_INFO_OK while logged in; other events, or one arriving after a failure
        // or logout, are ignored.
        if (event != UserInfoEvent.USER_INFO_OK || state != LoginEvent.LOGIN_OK) {
            return;
        }
        JobScheduler.getInstance().submit(new CancellableTask() {
            @Override
            protected void doWork() {
                try {
                    // Loaded one after another, and an exception stops the rest: a failed group
                    // request skips unread counts, sessions and messages.
                    IMGroupManager.instance().load();
                    IMUnreadMsgManager.instance().load();
                    IMSessionManager.instance().load();
                    IMMessageManager.instance().load();
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        });
    }

    /** 通知消息服务下线，清掉消息账号和本地联系人 */
    public void logout() {
        if (state == LoginEvent.NONE) {
            return;
        }
        // Copied now because ConfigStore.clear below runs before the worker task, which still
        // needs the old imId and imKey.
        final Map<String, String> params = ConfigStore.instance().params();
        JobScheduler.getInstance().submit(new CancellableTask() {
            @Override
            protected void doWork() throws Exception {
                DbManager.getInstance(ctx).getSession().getUserDao().deleteAll();
                request(UrlConfig.LOGOUT_URL, params);
            }
        });
        ConfigStore.instance().clear();
        MessageDao.instance().init(null);
        // Removing the sticky event keeps screens that register later from seeing the previous
        // account as ready.
        EventBus.getDefault().removeStickyEvent(UserInfoEvent.USER_INFO_OK);
        triggerEvent(LoginEvent.LOGIN_OUT);
    }

    private void triggerEvent(LoginEvent event) {
        // A failure such as GET_IMKEY_ERROR, or LOGIN_OUT, sets the state to NONE, which lets
        // login run again for the same user.
        state = event == LoginEvent.LOGINING || event == LoginEvent.LOGIN_OK ? event : LoginEvent.NONE;
        EventBus.getDefault().post(event);
    }
}
