// Stand-in for the iFlytek speech SDK's recognizer listener.
package com.iflytek.cloud;

/**
 * iFlytek's listener also has volume, begin, end and event callbacks.
 */
public interface RecognizerListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
