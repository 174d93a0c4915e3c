/*
 * Bundles public fields for a history message refresh: session key, peer id and type, last message
 * id, pull count, count and the message list.
 */
package com.jalverix.guishui.im.imservice.event;

import com.jalverix.guishui.im.DB.entity.MessageEntity;

import java.util.List;

/**
 * 刷新历史消息列表事件
 */
public class RefreshHistoryMsgEvent {

    public int lastMsgId;

    public int pullTimes; //下拉加载历史消息次数

    public String sessionKey;

    public int peerType;

    public int count;

    public int peerId;

    public List<MessageEntity> listMsg;
}
