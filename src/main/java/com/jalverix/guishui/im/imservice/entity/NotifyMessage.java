/*
 * Wraps a message entity as a notification message. parseFromNet and parseFromDB copy an existing
 * MessageEntity's fields into a new instance, and each either sets or checks display type 11.
 * buildForSend fills a fresh instance for an outgoing message. getSendContent encrypts the content
 * through Security and encodes the result as UTF-8 bytes for sending.
 */
package com.jalverix.guishui.im.imservice.entity;

import com.jalverix.guishui.im.DB.entity.GroupEntity;
import com.jalverix.guishui.im.DB.entity.MessageEntity;
import com.jalverix.guishui.im.model.Security;
import com.jalverix.guishui.im.msgid.MsgIdGenerator;
import com.jalverix.guishui.mine.db.entity.UserEntity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 通知消息体
 */
public class NotifyMessage extends MessageEntity implements Serializable {

	/**
	 * Every instance made through this constructor takes a new local id from MsgIdGenerator, in
	 * the 90000000–99999999 range.
	 */
	public NotifyMessage() {
		super();
		msgId = MsgIdGenerator.getInstance().nextLocalMsgId();
	}

	/** 构建已经解析过得消息 */
	private NotifyMessage(MessageEntity msg) {
		// Copies fields one by one rather than calling the public constructor, so the copy keeps
		// the source's msgId instead of drawing a new local one.
		this.id = msg.getId();
		this.msgId = msg.getMsgId();
		this.fromId = msg.getFromId();
		this.toId = msg.getToId();
		this.sessionKey = msg.getSessionKey();
		this.content = msg.getContent();
		this.msgType = msg.getMsgType();
		this.displayType = msg.getDisplayType();
		this.status = msg.getStatus();
		this.created = msg.getCreated();
		this.updated = msg.getUpdated();
	}

	/**
	 * 从网络上面来的数据
	 */
	public static NotifyMessage parseFromNet(MessageEntity entity) {
		NotifyMessage msg = new NotifyMessage(entity);
		// Network messages get status 3, whatever status the entity arrived with.
		msg.setStatus(3);
		msg.setDisplayType(11);

		return msg;
	}

	/**
	 * 从本地直接解析
	 */
	public static NotifyMessage parseFromDB(MessageEntity entity) {
		int displayType = entity.getDisplayType();
		// Rows with any other display type are rejected with a RuntimeException rather than
		// converted.
		if (displayType != 11) {
			throw new RuntimeException("#TextMessage# parseFromDB,not SHOW_TEXT_TYPE");
		}
        
		return new NotifyMessage(entity);
	}
    
	/**
	 * 构建待发送的消息
	 */
	public static NotifyMessage buildForSend(String content, UserEntity fromUser, GroupEntity peerEntity) {
		NotifyMessage sendMessage = new NotifyMessage();

		// Created and updated times are whole seconds since the epoch, cast to int.
		int nowTime = (int) (System.currentTimeMillis() / 1000);
		sendMessage.setFromId(fromUser.getPeerId());
		sendMessage.setToId(peerEntity.getPeerId());
		sendMessage.setUpdated(nowTime);
		sendMessage.setCreated(nowTime);

		sendMessage.setDisplayType(11);
		sendMessage.setGifEmo(true);
		peerEntity.getPeerType();
		int msgType = 17;
		sendMessage.setMsgType(msgType);
		sendMessage.setStatus(1);
		sendMessage.setContent(content);
		sendMessage.buildSessionKey(true);
		return sendMessage;
	}

	@Override
	public String getContent() {
		return content;
	}
    
	@Override
	public byte[] getSendContent() {
		// Stays null if UTF-8 encoding throws, so callers get null in that case.
		byte[] sendContent = null;

		try {
			sendContent = new String(Security.getInstance().EncryptMsg(content)).getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sendContent;
	}

}
