/*
 * Runs one iFlytek dictation session and reports the text once through the callback. Each partial
 * result's words are appended to a shared buffer, and the last result delivers the whole buffer.
 */
package com.jalverix.guishui.voice;

import android.app.Activity;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音转文字：用讯飞语音听写一句话，结果或失败交给回调。
 */
public class VoiceMgnt {

    public interface OnSpeechToString {
        void onSpeechToString(boolean success, String info);
    }

    public static void speechToString(Activity activity, final OnSpeechToString callback) {
        final StringBuilder text = new StringBuilder();
        // The recognizer is created from the activity and started without setting any parameters
        // here.
        SpeechRecognizer.createRecognizer(activity).startListening(new RecognizerListener() {
            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                // 结果形如 {"ws":[{"cw":[{"w":"词"}]},…]}，取每段的第一个候选词
                try {
                    JSONArray ws = new JSONObject(result.getResultString()).getJSONArray("ws");
                    for (int i = 0; i < ws.length(); i++) {
                        text.append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
                    }
                } catch (JSONException e) {
                    // A result that fails to parse reports failure and returns before the isLast
                    // check, so that chunk never reports success.
                    callback.onSpeechToString(false, e.getMessage());
                    return;
                }
                if (isLast) {
                    callback.onSpeechToString(true, text.toString());
                }
            }

            @Override
            public void onError(SpeechError error) {
                // An error reports false, with the SDK's description in place of the text.
                callback.onSpeechToString(false, error.getErrorDescription());
            }
        });
    }
}
