/*
 * Unread message event made of an Event kind and an optional UnreadEntity, both public. The
 * one-argument constructor sets only the kind and leaves entity null.
 */
package com.jalverix.guishui.im.imservice.event;

import com.jalverix.guishui.im.imservice.entity.UnreadEntity;

/**
 * @描述 待读事件
 */
public class UnreadEvent {
    public Event event;
    public UnreadEntity entity;

    public UnreadEvent(){
    }

    public UnreadEvent(Event evt){
        this.event = evt;
    }

    public enum  Event{
        UNREAD_MSG_LIST_OK,//加载离线消息列表OK
        UNREAD_MSG_RECEIVED,//收到未读消息
        SESSION_READED_UNREAD_MSG,//某个会话的未读消息已经读完
        CHAT_UPDATA /*刷新聊天界面*/
    }

}
