/*
 * Keeps imId and imKey in a private SharedPreferences file: login saves them, each request copies
 * them through params, and logout clears them. init must run before any other method, since the
 * others use sp directly.
 */
package com.jalverix.guishui.im.DB.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalverix.guishui.im.imservice.entity.TImInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息账号（imId、imKey），每个消息服务请求都带上它们
 */
public class ConfigStore {
    private static ConfigStore inst = new ConfigStore();
    private SharedPreferences sp;

    public static ConfigStore instance() {
        return inst;
    }

    public void init(Context context) {
        if (sp == null) {
            // Only the first init opens the file, and the application context keeps the store from
            // holding an activity.
            sp = context.getApplicationContext().getSharedPreferences("im_config", Context.MODE_PRIVATE);
        }
    }

    public void save(TImInfo info) {
        sp.edit().putString("imId", info.getImId()).putString("imKey", info.getImKey()).apply();
    }

    public void clear() {
        sp.edit().clear().apply();
    }

    /** 请求参数 imId、imKey（新的 Map，可继续添加） */
    public Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("imId", sp.getString("imId", ""));
        // Before the first save or after clear, both values are empty strings.
        params.put("imKey", sp.getString("imKey", ""));
        return params;
    }
}
