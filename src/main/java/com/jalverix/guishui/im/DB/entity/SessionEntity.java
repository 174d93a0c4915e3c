/*
 * Session key plus a snapshot of the latest message. Peer type and peer id are not stored but are
 * parsed from the key on every call.
 */
package com.jalverix.guishui.im.DB.entity;

/**
 * 最近会话：key 与最后一条消息
 */
public class SessionEntity {
    private final String sessionKey;
    private String latestMsgData = "";
    private int latestMsgType;
    private int updated;

    public SessionEntity(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setLatest(String latestMsgData, int latestMsgType, int updated) {
        this.latestMsgData = latestMsgData;
        this.latestMsgType = latestMsgType;
        this.updated = updated;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getPeerType() {
        // The key "2_37" gives peer type 2 and peer id 37. A key without "_" throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        return Integer.parseInt(sessionKey.split("_")[0]);
    }

    public int getPeerId() {
        return Integer.parseInt(sessionKey.split("_")[1]);
    }

    /** 最后一条消息的原始内容（文本消息为 {"name","content"} JSON） */
    public String getLatestMsgData() {
        return latestMsgData;
    }

    /** 最后一条消息的 displayType */
    public int getLatestMsgType() {
        return latestMsgType;
    }

    public int getUpdated() {
        return updated;
    }
}
