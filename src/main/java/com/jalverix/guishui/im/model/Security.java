package com.jalverix.guishui.im.model;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 消息内容的传输编码：UTF-8 字节的 Base64（URL 安全、不换行），由消息服务解码；这是编码，不是加密
 */
public class Security {
    private static Security inst = new Security();

    public static Security getInstance() {
        return inst;
    }

    public byte[] EncryptMsg(String content) {
        return Base64.encode(content.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
