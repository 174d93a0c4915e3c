/*
 * Immutable pair of a session key and its unread message count, both fixed at construction.
 */
package com.jalverix.guishui.im.imservice.entity;

/**
 * 一个会话的未读数
 */
public class UnreadEntity {
    private final String sessionKey;
    private final int unReadCnt;

    public UnreadEntity(String sessionKey, int unReadCnt) {
        this.sessionKey = sessionKey;
        this.unReadCnt = unReadCnt;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getUnReadCnt() {
        return unReadCnt;
    }
}
