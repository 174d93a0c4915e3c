/*
 * Text chat message built on MessageEntity, with three ways in: copied from a received entity,
 * copied from a database row, or built fresh for sending. Both copies go through a private
 * constructor that takes every stored field from the source. The sending path starts from the
 * public constructor, which draws a new local msgId, and then fills in sender, peer, times and
 * types. getSendContent encrypts the text through Security before encoding it as UTF-8 for the
 * wire.
 */
package com.jalverix.guishui.im.imservice.entity;

import com.jalverix.guishui.im.DB.entity.MessageEntity;
import com.jalverix.guishui.im.msgid.MsgIdGenerator;
import com.jalverix.guishui.im.model.Security;
import com.jalverix.guishui.mine.db.entity.PeerEntity;
import com.jalverix.guishui.mine.db.entity.UserEntity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * @Description 文本消息收发
 * @Detail 文本消息收发
 */

public class TextMessage extends MessageEntity implements Serializable {
    public TextMessage() {
        // Each new instance takes the next local id from the shared generator, so buildForSend
        // never has to set msgId itself.
        msgId =  MsgIdGenerator.getInstance().nextLocalMsgId();
    }

    private TextMessage(MessageEntity entity) {
        this.id = entity.getId();
        this.msgId = entity.getMsgId();
        this.fromId = entity.getFromId();
        this.toId = entity.getToId();
        this.sessionKey = entity.getSessionKey();
        this.content = entity.getContent();
        this.msgType = entity.getMsgType();
        this.displayType = entity.getDisplayType();
        this.status = entity.getStatus();
        this.created = entity.getCreated();
        this.updated = entity.getUpdated();
    }

    /**
     * 收到的消息需这样解析
     */
    public static TextMessage parseFromNet(MessageEntity entity){
        TextMessage textMessage = new TextMessage(entity);
        // A received message always gets status 3 and text display type, whatever the source
        // entity held.
        textMessage.setStatus(3);
        // 1 = SHOW_TEXT_TYPE
        textMessage.setDisplayType(1);
        return textMessage;
    }

    /**
     * 从数据库中解析的消息，必须是SHOW_TEXT_TYPE
     */
    public static TextMessage parseFromDB(MessageEntity entity){
        // Any row whose display type is not 1 throws instead of being returned as the wrong kind
        // of message.
        if(entity.getDisplayType() != 1){
            throw new RuntimeException("#TextMessage# parseFromDB,not SHOW_TEXT_TYPE");
        }
        return new TextMessage(entity);
    }

    public static TextMessage buildForSend(String content, UserEntity fromUser, PeerEntity peerEntity){
        TextMessage msg = new TextMessage();

        // Whole seconds, truncated: 1,700,000,000,999 ms gives 1,700,000,000, and created and
        // updated share this value.
        int nowTime = (int) (System.currentTimeMillis() / 1000);
        msg.setFromId(fromUser.getImId());
        msg.setToId(peerEntity.getPeerId());
        msg.setUpdated(nowTime);
        msg.setCreated(nowTime);
        msg.setDisplayType(1);
        msg.setGifEmo(true);
        // 会话类型 2 为群聊：群文本 17，单聊文本 1
        msg.setMsgType(peerEntity.getPeerType() == 2 ? 17 : 1);
        msg.setStatus(1);
        msg.setContent(content);
        msg.buildSessionKey(true);
        return msg;
    }

    /**用户发送的文字*/
    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public byte[] getSendContent() {
        byte[] sendContent = null;
        try {
            // The content is encrypted first and turned into a String with the platform charset,
            // then re-encoded as UTF-8; if that throws, the method returns null.
            String msg2Server = new String(Security.getInstance().EncryptMsg(this.content));
            sendContent = msg2Server.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sendContent;
    }

}
