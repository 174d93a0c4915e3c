/*
 * Sends text and image messages and syncs message history into MessageDao. Text goes straight to
 * send. An image without a URL is parked in pendingImages and handed to LoadImageService, and its
 * upload result returns through onImageEvent, which either sends it or reports failure. send
 * stamps the message and sends it from a worker, then stores it, updates the session and posts the
 * ACK event.
 */
package com.jalverix.guishui.im.imservice.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.jalverix.guishui.callback.JobScheduler;
import com.jalverix.guishui.im.DB.MessageDao;
import com.jalverix.guishui.im.DB.entity.MessageEntity;
import com.jalverix.guishui.im.DB.helper.ConfigStore;
import com.jalverix.guishui.im.config.UrlConfig;
import com.jalverix.guishui.im.imservice.entity.ImageMessage;
import com.jalverix.guishui.im.imservice.entity.TextMessage;
import com.jalverix.guishui.im.imservice.event.MessageEvent;
import com.jalverix.guishui.im.imservice.service.LoadImageService;
import com.jalverix.guishui.net.request.CancellableTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 发送消息（图片先经 LoadImageService 上传），应答后发 ACK_SEND_MESSAGE_OK；登录后同步消息记录
 */
public class IMMessageManager extends IMManager {
    private static IMMessageManager inst = new IMMessageManager();

    public static IMMessageManager instance() {
        return inst;
    }

    /** 等待上传的图片消息，key 为 msgId */
    private final Map<Integer, ImageMessage> pendingImages = new ConcurrentHashMap<>();

    private IMMessageManager() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        // Upload results that arrive after reset find no pending entry and are dropped.
        pendingImages.clear();
    }

    void load() throws Exception {
        JSONArray list = request(UrlConfig.MESSAGES_URL, ConfigStore.instance().params()).getJSONArray("messageList");
        // Every synced message is saved with status 3 and updated equal to created, and saving by
        // msgId overwrites copies already stored. A malformed item throws and stops the loop,
        // leaving earlier items saved.
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            MessageEntity msg = new MessageEntity();
            msg.setMsgId(item.getInt("msgId"));
            msg.setFromId(item.getInt("fromId"));
            msg.setToId(item.getInt("toId"));
            msg.setSessionKey(item.getString("sessionKey"));
            msg.setContent(item.getString("content"));
            msg.setMsgType(item.getInt("msgType"));
            msg.setDisplayType(item.getInt("displayType"));
            msg.setStatus(3);
            msg.setCreated(item.getInt("created"));
            msg.setUpdated(item.getInt("created"));
            MessageDao.instance().save(msg);
        }
    }

    public void sendText(TextMessage msg) {
        send(msg);
    }

    /** 已有地址的图片直接发送，否则先上传 */
    public void sendSingleImage(ImageMessage msg) {
        // An image that already has a URL is sent without uploading again.
        if (!TextUtils.isEmpty(msg.getUrl())) {
            send(msg);
            return;
        }
        // Parked before the service starts so the result can find it; onImageEvent matches by
        // msgId, not by object identity.
        pendingImages.put(msg.getMsgId(), msg);
        Intent intent = new Intent(ctx, LoadImageService.class);
        intent.putExtra("com.jalverix.guishui.upload.image.intent", msg);
        ctx.startService(intent);
    }

    @Subscribe
    public void onImageEvent(MessageEvent event) {
        boolean uploaded = event.getEvent() == MessageEvent.Event.IMAGE_UPLOAD_SUCCESS;
        // Only the two upload outcomes are handled; the ACK events this class posts also arrive
        // here and are ignored.
        if (!uploaded && event.getEvent() != MessageEvent.Event.IMAGE_UPLOAD_FAILD) {
            return;
        }
        // remove makes each msgId handled once, so a second result for the same image is ignored.
        ImageMessage msg = pendingImages.remove(event.getMessageEntity().getMsgId());
        if (msg == null) {
            return;
        }
        if (uploaded) {
            // The event's entity is cast to ImageMessage, and setUrl also makes the URL the
            // content that is sent.
            msg.setUrl(((ImageMessage) event.getMessageEntity()).getUrl());
            send(msg);
        } else {
            // A failed upload ends at status 2 with a failure event and never reaches the server.
            msg.setStatus(2);
            EventBus.getDefault().post(new MessageEvent(MessageEvent.Event.ACK_SEND_MESSAGE_FAILURE, msg));
        }
    }

    private void send(final MessageEntity msg) {
        int now = (int) (System.currentTimeMillis() / 1000);
        msg.setFromId(IMLoginManager.instance().getIMId());
        msg.setCreated(now);
        msg.setUpdated(now);
        msg.setStatus(1);
        // Set before the task starts, so the caller sees them at once; sending to peer 42 with
        // msgType 1 gives the session key "1_42".
        msg.buildSessionKey(true);
        JobScheduler.getInstance().submit(new CancellableTask() {
            @Override
            protected void doWork() throws Exception {
                Map<String, String> params = ConfigStore.instance().params();
                params.put("toId", String.valueOf(msg.getToId()));
                params.put("msgType", String.valueOf(msg.getMsgType()));
                params.put("displayType", String.valueOf(msg.getDisplayType()));
                params.put("content", new String(msg.getSendContent(), "utf-8"));
                try {
                    // The server's msgId replaces the local one before saving, so the stored row
                    // is keyed by the server id.
                    msg.setMsgId(request(UrlConfig.SEND_MSG_URL, params).getInt("msgId"));
                    msg.setStatus(3);
                    // Only successful sends are written to the message table, and the ACK is
                    // posted after the row and the session are updated.
                    MessageDao.instance().save(msg);
                    IMSessionManager.instance().updateSession(msg);
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.Event.ACK_SEND_MESSAGE_OK, msg));
                } catch (Exception e) {
                    // A failed send request marks status 2 and posts the failure event; nothing is
                    // saved.
                    msg.setStatus(2);
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.Event.ACK_SEND_MESSAGE_FAILURE, msg));
                }
            }
        });
    }
}
