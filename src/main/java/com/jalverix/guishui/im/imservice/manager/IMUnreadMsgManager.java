package com.jalverix.guishui.im.imservice.manager;

import com.jalverix.guishui.callback.JobScheduler;
import com.jalverix.guishui.im.DB.helper.ConfigStore;
import com.jalverix.guishui.im.config.UrlConfig;
import com.jalverix.guishui.im.imservice.entity.UnreadEntity;
import com.jalverix.guishui.im.imservice.event.UnreadEvent;
import com.jalverix.guishui.net.request.CancellableTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 各会话的未读数，key 为会话 key
 */
public class IMUnreadMsgManager extends IMManager {
    private static IMUnreadMsgManager inst = new IMUnreadMsgManager();

    public static IMUnreadMsgManager instance() {
        return inst;
    }

    private final Map<String, UnreadEntity> unreadMap = new ConcurrentHashMap<>();

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        unreadMap.clear();
    }

    void load() throws Exception {
        JSONArray list = request(UrlConfig.UNREAD_URL, ConfigStore.instance().params()).getJSONArray("unreadList");
        unreadMap.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            UnreadEntity unread = new UnreadEntity(item.getString("sessionKey"), item.getInt("unReadCnt"));
            unreadMap.put(unread.getSessionKey(), unread);
        }
        EventBus.getDefault().post(new UnreadEvent(UnreadEvent.Event.UNREAD_MSG_LIST_OK));
    }

    public UnreadEntity findUnread(String sessionKey) {
        return unreadMap.get(sessionKey);
    }

    public int getTotalUnreadCnt() {
        int total = 0;
        for (UnreadEntity unread : unreadMap.values()) {
            total += unread.getUnReadCnt();
        }
        return total;
    }

    /** 会话已读：本地清零，并告知消息服务 */
    public void readUnreadSession(String sessionKey) {
        UnreadEvent event = new UnreadEvent(UnreadEvent.Event.SESSION_READED_UNREAD_MSG);
        event.entity = unreadMap.remove(sessionKey);
        final Map<String, String> params = ConfigStore.instance().params();
        params.put("sessionKey", sessionKey);
        JobScheduler.getInstance().submit(new CancellableTask() {
            @Override
            protected void doWork() throws Exception {
                request(UrlConfig.READ_URL, params);
            }
        });
        EventBus.getDefault().post(event);
    }
}
