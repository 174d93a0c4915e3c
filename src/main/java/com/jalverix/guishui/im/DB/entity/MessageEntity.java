/*
 * Plain message record shared by the database layer, the server sync and the send path. Fields are
 * protected so subclasses such as ImageMessage can set msgId, displayType and content directly.
 * buildSessionKey works out which session a message belongs to from its type and direction, and
 * getSendContent produces the encrypted form sent to the server.
 */
package com.jalverix.guishui.im.DB.entity;

import com.jalverix.guishui.im.model.Security;

import java.io.Serializable;

/**
 * 消息。msgType：1 单聊，17 群聊；displayType：1 文本，2 图片，11 群通知；status：1 发送中，2 失败，3 成功；时间单位为秒
 */
public class MessageEntity implements Serializable {
    protected Long id;
    protected int msgId;
    protected int fromId;
    protected int toId;
    protected String sessionKey;
    protected String content;
    protected int msgType;
    protected int displayType;
    protected int status;
    protected int created;
    protected int updated;
    protected boolean gifEmo;

    /** 会话 key："1_对方id" 或 "2_群id" */
    public void buildSessionKey(boolean isSend) {
        int peerType = msgType == 17 ? 2 : 1;
        // Both directions of a one-to-one chat get the same key: sending to 9 gives "1_9" from
        // toId, and receiving from 9 gives "1_9" from fromId. Group messages (msgType 17) always
        // use toId, the group id, so a message in group 40 gets "2_40".
        sessionKey = peerType + "_" + (isSend || peerType == 2 ? toId : fromId);
    }

    public byte[] getSendContent() {
        // Encrypts the current content on each call, so content must already be set before
        // sending; for images, setUrl sets it.
        return Security.getInstance().EncryptMsg(content);
    }

    public Long getId() {
        return id;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public int getUpdated() {
        return updated;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }

    public void setGifEmo(boolean gifEmo) {
        this.gifEmo = gifEmo;
    }
}
