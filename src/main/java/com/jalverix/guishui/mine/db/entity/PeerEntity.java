package com.jalverix.guishui.mine.db.entity;

/**
 * 会话对端：用户（peerType 1）或群（peerType 2），会话 key 为 "peerType_peerId"
 */
public abstract class PeerEntity {
    protected int peerId;
    protected String mainName = "";
    protected String avatar = "";
    protected long created;
    protected long updated;

    public abstract int getPeerType();

    public String getSessionKey() {
        return getPeerType() + "_" + peerId;
    }

    public int getPeerId() {
        return peerId;
    }

    public String getMainName() {
        return mainName;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
