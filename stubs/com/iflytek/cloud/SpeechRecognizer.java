// Stand-in for the iFlytek speech SDK's recognizer: there is no microphone or speech service here,
// so it hears nothing (the error "no speech") unless a test gives it the words.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private static volatile String heard;

    private SpeechRecognizer() {
    }

    /** For tests only: the words the next listenings hear (null: nothing). */
    public static void setHeardForTest(String words) {
        heard = words;
    }

    /**
     * iFlytek's createRecognizer also takes an InitListener.
     */
    public static SpeechRecognizer createRecognizer(Context context) {
        return new SpeechRecognizer();
    }

    /** Listens for one sentence; the result or the error comes to the listener on the main thread. */
    public int startListening(final RecognizerListener listener) {
        final String words = heard;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (words == null) {
                    listener.onError(new SpeechError("没有听到声音"));
                    return;
                }
                try {
                    // The SDK's result form: {"ws":[{"cw":[{"w":"…"}]}]}
                    JSONObject word = new JSONObject().put("w", words);
                    JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
                    // The sentence comes as one result marked last, holding only ws, cw and w,
                    // whereas iFlytek may send several results with more fields.
                    listener.onResult(new RecognizerResult(new JSONObject().put("ws", new JSONArray().put(ws)).toString()), true);
                } catch (JSONException e) {
                    listener.onError(new SpeechError(e.getMessage()));
                }
            }
        });
        return 0;
    }
}
