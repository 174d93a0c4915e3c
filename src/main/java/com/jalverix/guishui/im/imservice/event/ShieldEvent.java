/*
 * Carries the peer whose mute state changed. The peer is held by reference and can be swapped
 * through the setter after construction.
 */
package com.jalverix.guishui.im.imservice.event;

import com.jalverix.guishui.mine.db.entity.PeerEntity;

/**
 * 静音的事件
 */
public class ShieldEvent {

    private PeerEntity baseEntity;

    public ShieldEvent(PeerEntity baseEntity){
        this.baseEntity = baseEntity;
    }

    public PeerEntity getBaseEntity() {
        return baseEntity;
    }

    public void setBaseEntity(PeerEntity baseEntity) {
        this.baseEntity = baseEntity;
    }
}
