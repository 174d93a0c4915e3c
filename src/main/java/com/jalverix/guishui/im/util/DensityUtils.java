package com.jalverix.guishui.im.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class DensityUtils {

    /** 表情格子的像素大小（25dp），表情按其 0.8 倍绘制 */
    public static float getEmoCellSize(Context context) {
        return 25 * context.getResources().getDisplayMetrics().density;
    }

    /** 内容是否为 JSON 对象，如 {"name":"李娜","content":"你好"} */
    public static boolean isJsonContent(String content) {
        if (content == null || !content.trim().startsWith("{")) {
            return false;
        }
        try {
            new JSONObject(content);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
