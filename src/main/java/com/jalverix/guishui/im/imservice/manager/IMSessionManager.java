package com.jalverix.guishui.im.imservice.manager;

import com.jalverix.guishui.im.DB.entity.MessageEntity;
import com.jalverix.guishui.im.DB.entity.SessionEntity;
import com.jalverix.guishui.im.DB.helper.ConfigStore;
import com.jalverix.guishui.im.DB.helper.DBHelper;
import com.jalverix.guishui.im.config.UrlConfig;
import com.jalverix.guishui.im.imservice.entity.RecentInfo;
import com.jalverix.guishui.im.imservice.entity.UnreadEntity;
import com.jalverix.guishui.im.imservice.event.RecentInfoEvent;
import com.jalverix.guishui.im.imservice.event.SessionEvent;
import com.jalverix.guishui.mine.db.entity.PeerEntity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 最近会话，key 为 "1_用户imId" 或 "2_群id"
 */
public class IMSessionManager extends IMManager {
    private static IMSessionManager inst = new IMSessionManager();

    public static IMSessionManager instance() {
        return inst;
    }

    private final Map<String, SessionEntity> sessionMap = new ConcurrentHashMap<>();

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        sessionMap.clear();
        EventBus.getDefault().post(new RecentInfoEvent(getRecentListInfo()));
    }

    void load() throws Exception {
        JSONArray list = request(UrlConfig.SESSIONS_URL, ConfigStore.instance().params()).getJSONArray("sessionList");
        sessionMap.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            SessionEntity session = new SessionEntity(item.getString("sessionKey"));
            session.setLatest(item.getString("latestMsgData"), item.getInt("latestMsgType"), item.getInt("updated"));
            sessionMap.put(session.getSessionKey(), session);
        }
        triggerEvent(SessionEvent.RECENT_SESSION_LIST_SUCCESS);
    }

    /** 发出的消息成为该会话的最后一条 */
    void updateSession(MessageEntity msg) {
        SessionEntity session = sessionMap.get(msg.getSessionKey());
        if (session == null) {
            session = new SessionEntity(msg.getSessionKey());
            sessionMap.put(msg.getSessionKey(), session);
        }
        session.setLatest(msg.getContent(), msg.getDisplayType(), msg.getCreated());
        triggerEvent(SessionEvent.RECENT_SESSION_LIST_UPDATE);
    }

    private void triggerEvent(SessionEvent event) {
        EventBus.getDefault().post(event);
        EventBus.getDefault().post(new RecentInfoEvent(getRecentListInfo()));
    }

    /** 按最后消息时间，新的在前 */
    public List<SessionEntity> getRecentSessionList() {
        List<SessionEntity> list = new ArrayList<>(sessionMap.values());
        Collections.sort(list, new Comparator<SessionEntity>() {
            @Override
            public int compare(SessionEntity a, SessionEntity b) {
                return b.getUpdated() - a.getUpdated();
            }
        });
        return list;
    }

    public SessionEntity findSession(String sessionKey) {
        return sessionMap.get(sessionKey);
    }

    /** 会话对端：联系人或群，不认识时为 null */
    public PeerEntity findPeerEntity(String sessionKey) {
        SessionEntity session = new SessionEntity(sessionKey);
        return session.getPeerType() == 2 ? IMGroupManager.instance().findGroup(session.getPeerId())
                : IMContactManager.instance().findContact(session.getPeerId());
    }

    /** 消息列表的行：置顶的在前，其余按时间 */
    public ArrayList<RecentInfo> getRecentListInfo() {
        ArrayList<RecentInfo> list = new ArrayList<>();
        for (SessionEntity session : getRecentSessionList()) {
            String key = session.getSessionKey();
            RecentInfo info = new RecentInfo(session, findPeerEntity(key));
            UnreadEntity unread = IMUnreadMsgManager.instance().findUnread(key);
            info.setUnReadCnt(unread == null ? 0 : unread.getUnReadCnt());
            DBHelper db = DBHelper.getInstance(ctx, IMLoginManager.instance().getIMId());
            info.setForbidden(db.checkFlag(key, DBHelper.DBFlagType.NOTIFICATION));
            info.setTop(db.checkFlag(key, DBHelper.DBFlagType.TOP));
            list.add(info);
        }
        Collections.sort(list, new Comparator<RecentInfo>() {
            @Override
            public int compare(RecentInfo a, RecentInfo b) {
                return (b.isTop() ? 1 : 0) - (a.isTop() ? 1 : 0);
            }
        });
        return list;
    }
}
