/*
 * Image message that starts with only a local path; setUrl records the uploaded address and makes
 * it the content that is encrypted and sent.
 */
package com.jalverix.guishui.im.imservice.entity;

import com.jalverix.guishui.im.DB.entity.MessageEntity;
import com.jalverix.guishui.im.msgid.MsgIdGenerator;

import java.io.Serializable;

/**
 * 图片消息：本地路径先上传，发送的内容是上传后的地址
 */
public class ImageMessage extends MessageEntity implements Serializable {
    private String path;
    private String url;

    public ImageMessage(String path) {
        // Local id assigned at creation; pending uploads are keyed by it until the server's msgId
        // replaces it in send.
        msgId = MsgIdGenerator.getInstance().nextLocalMsgId();
        displayType = 2;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        this.content = url;
    }
}
