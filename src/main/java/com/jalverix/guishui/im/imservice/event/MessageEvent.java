/*
 * EventBus event carrying one outcome from the enum and the message it concerns. IMMessageManager
 * posts the send results and consumes the upload results.
 */
package com.jalverix.guishui.im.imservice.event;

import com.jalverix.guishui.im.DB.entity.MessageEntity;

/**
 * 消息发送结果与图片上传结果
 */
public class MessageEvent {

    public enum Event {
        ACK_SEND_MESSAGE_OK,
        ACK_SEND_MESSAGE_FAILURE,
        IMAGE_UPLOAD_SUCCESS,
        IMAGE_UPLOAD_FAILD
    }

    private Event event;
    private MessageEntity messageEntity;

    public MessageEvent(Event event, MessageEntity messageEntity) {
        this.event = event;
        this.messageEntity = messageEntity;
    }

    public Event getEvent() {
        return event;
    }

    public MessageEntity getMessageEntity() {
        return messageEntity;
    }
}
