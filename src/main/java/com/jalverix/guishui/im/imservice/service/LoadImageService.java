/*
 * Uploads the image attached to an ImageMessage and reports the outcome over EventBus.
 * IntentService runs onHandleIntent on a worker thread, one intent at a time. A GIF file that
 * exists is sent as its raw bytes. Any other path is decoded and re-encoded as PNG first. The
 * service posts a success event with the URL set on the message, or a failure event, and then
 * posts LoadImageEvent.UOLOAD_OVER.
 */
package com.jalverix.guishui.im.imservice.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.jalverix.guishui.im.DB.helper.ConfigStore;
import com.jalverix.guishui.im.config.UrlConfig;
import com.jalverix.guishui.im.util.FileUtil;
import com.jalverix.guishui.im.util.UploadHttpClient;
import com.jalverix.guishui.im.imservice.entity.ImageMessage;
import com.jalverix.guishui.im.imservice.event.LoadImageEvent;
import com.jalverix.guishui.im.imservice.event.MessageEvent;
import com.jalverix.guishui.im.ui.common.ImageUtils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class LoadImageService extends IntentService {

	public LoadImageService(String name) {
		super(name);
	}

	public LoadImageService() {
		super("LoadImageService");
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		// The extra key must match the one the sender used. A missing extra leaves messageInfo
		// null, and the getPath call below then throws.
		ImageMessage messageInfo = (ImageMessage) intent.getSerializableExtra("com.jalverix.guishui.upload.image.intent");

		try {
			String url = null;

			try {
				File file = new File(messageInfo.getPath());
				// The extension is lowercased before the compare, so "a.GIF" also goes the
				// raw-bytes route. A path whose file does not exist always takes the decode branch
				// instead.
				if (file.exists() && FileUtil.getExtension(messageInfo.getPath()).toLowerCase().equals(".gif")) {
					//GIF图片直接上传原文件
					UploadHttpClient client = new UploadHttpClient();
					ConfigStore.instance().init(getApplicationContext());
					String imgUrl = UrlConfig.UPLOAD_IMAGE_URL;
					url = client.uploadImage(imgUrl, FileUtil.readBytes(messageInfo.getPath()), messageInfo.getPath());
				} else {
					// If decoding returns null, url stays null and the empty-URL check below posts
					// a failure.
					Bitmap bitmap = ImageUtils.decodeFile(messageInfo.getPath());
					if (bitmap != null) {
						UploadHttpClient client = new UploadHttpClient();
						byte[] buffer = ImageUtils.toPngBytes(bitmap);

						String imgUrl = UrlConfig.UPLOAD_IMAGE_URL;
						url = client.uploadImage(imgUrl, buffer, messageInfo.getPath());
					}
				}
				Log.d("try", "try");
				// TextUtils.isEmpty treats both null and "" as a failed upload.
				if (TextUtils.isEmpty(url)) {
					MessageEvent imageEvent = new MessageEvent(MessageEvent.Event.IMAGE_UPLOAD_FAILD, messageInfo);
					EventBus.getDefault().post(imageEvent);
				} else {
					// The URL is stored on the message before posting, so subscribers of the
					// success event can read it from the message.
					messageInfo.setUrl(url);
					MessageEvent imageEvent = new MessageEvent(MessageEvent.Event.IMAGE_UPLOAD_SUCCESS, messageInfo);
					EventBus.getDefault().post(imageEvent);
				}
			} catch (IOException e) {
				// A read or upload error is reported as an upload failure too.
				EventBus.getDefault().post(new MessageEvent(MessageEvent.Event.IMAGE_UPLOAD_FAILD, messageInfo));
				Log.e("loadimageError",e.getMessage());
			}
		} finally {
			Log.d("try", "finally");
			// This is posted from finally, so listeners learn the upload is over on success, on
			// failure and on an uncaught exception alike.
			EventBus.getDefault().post(LoadImageEvent.UOLOAD_OVER);

		}
	}
}
