/*
 * Base class of the IM managers. onStartIMManager stores the Context and then calls the subclass's
 * doOnStart. request gives subclasses a blocking form post that returns the reply's body or
 * throws.
 */
package com.jalverix.guishui.im.imservice.manager;

import android.content.Context;

import com.jalverix.guishui.callback.JsonResponse;
import com.jalverix.guishui.net.request.task.PostRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * 消息各管理类的基类：IMService 启动时传入 Context，退出登录时 reset
 */
public abstract class IMManager {
    protected Context ctx;

    public void onStartIMManager(Context ctx) {
        this.ctx = ctx;
        // ctx is set first so doOnStart can use it; before this call ctx is null.
        doOnStart();
    }

    public abstract void doOnStart();

    public abstract void reset();

    /**
     * 向消息服务发表单请求并等待应答（在调用线程上），返回应答的 body；result 不为 true 或请求出错时抛出
     */
    protected static JSONObject request(String url, Map<String, String> params) throws Exception {
        // A one-element array, because the anonymous callbacks cannot assign a local; it ends up
        // holding the body, an error or null.
        final Object[] out = new Object[1];
        new PostRequest(url, params) {
            @Override
            protected void onResponse(String content) throws Exception {
                new JsonResponse(content) {
                    @Override
                    protected void parseBody(JSONObject root) {
                        out[0] = root.optJSONObject("body");
                    }
                };
            }

            @Override
            protected void onError(Exception error) {
                out[0] = error;
            }
        }.call();
        // An error recorded by onError is rethrown here, on the caller's thread.
        if (out[0] instanceof Exception) {
            throw (Exception) out[0];
        }
        // A reply without a body object yields an empty JSONObject, so a caller's getJSONArray
        // throws JSONException instead of a null dereference.
        return out[0] == null ? new JSONObject() : (JSONObject) out[0];
    }
}
