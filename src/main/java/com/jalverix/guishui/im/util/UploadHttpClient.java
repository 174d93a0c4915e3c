package com.jalverix.guishui.im.util;

import com.jalverix.guishui.callback.JsonResponse;
import com.jalverix.guishui.im.DB.helper.ConfigStore;
import com.jalverix.guishui.net.request.task.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UploadHttpClient {

    /**
     * 以 multipart 表单（文件域 file）上传图片，在调用线程上完成；返回图片地址，失败时为 null
     */
    public String uploadImage(String url, byte[] data, String path) throws IOException {
        File file = File.createTempFile("upload", FileUtil.getExtension(path));
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        final String[] imageUrl = new String[1];
        PostRequest request = new PostRequest(url, ConfigStore.instance().params(), new File[]{file}) {
            @Override
            protected void onResponse(String content) throws Exception {
                new JsonResponse(content) {
                    @Override
                    protected void parseBody(JSONObject root) throws JSONException {
                        imageUrl[0] = root.getJSONObject("body").getString("url");
                    }
                };
            }

            @Override
            protected void onError(Exception error) {
            }
        };
        try {
            request.call();
        } catch (Exception e) {
            // call() reports failures through onError; it throws nothing itself
        } finally {
            file.delete();
        }
        return imageUrl[0];
    }
}
