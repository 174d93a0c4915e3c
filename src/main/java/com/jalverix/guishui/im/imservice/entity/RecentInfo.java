/*
 * Row model for the recent-session list, built from a SessionEntity and an optional peer. The
 * constructor copies the key, the peer id, the peer type and the time, and turns the latest
 * message into preview text. Unread count and the two flags start at 0 and false and are set
 * afterwards by the caller.
 */
package com.jalverix.guishui.im.imservice.entity;

import com.jalverix.guishui.im.DB.entity.SessionEntity;
import com.jalverix.guishui.im.util.DensityUtils;
import com.jalverix.guishui.mine.db.entity.PeerEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表的一行：会话、对端名称头像、最后一条消息、未读数与标记
 */
public class RecentInfo {
    private String sessionKey;
    private int imId;
    private int sessionType;
    private String name = "";
    private List<String> avatar = new ArrayList<>();
    private String latestMsgData;
    private int updateTime;
    private int unReadCnt;
    private boolean forbidden;
    private boolean top;

    public RecentInfo(SessionEntity session, PeerEntity peer) {
        sessionKey = session.getSessionKey();
        // Peer id parsed from the session key, so for a group session this holds the group id.
        imId = session.getPeerId();
        sessionType = session.getPeerType();
        updateTime = session.getUpdated();
        // With no peer, the name and the avatar list both stay empty.
        if (peer != null) {
            name = peer.getMainName();
            avatar.add(peer.getAvatar());
        }
        String data = session.getLatestMsgData();
        // Image (2) and group notice (11) messages show fixed placeholder text instead of their
        // content.
        if (session.getLatestMsgType() == 2) {
            latestMsgData = "[图片]";
        } else if (session.getLatestMsgType() == 11) {
            latestMsgData = "[群通知]";
        } else if (DensityUtils.isJsonContent(data)) {
            try {
                latestMsgData = new JSONObject(data).optString("content");
            } catch (JSONException e) {
                // If parsing fails, the raw data is shown unchanged.
                latestMsgData = data;
            }
        } else {
            latestMsgData = data;
        }
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getImId() {
        return imId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public String getName() {
        return name;
    }

    public List<String> getAvatar() {
        return avatar;
    }

    public String getLatestMsgData() {
        return latestMsgData;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public int getUnReadCnt() {
        return unReadCnt;
    }

    public void setUnReadCnt(int unReadCnt) {
        this.unReadCnt = unReadCnt;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
