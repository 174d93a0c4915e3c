// Stand-in for the iFlytek speech SDK's error.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    /**
     * iFlytek's error also carries an error code (getErrorCode).
     */
    public SpeechError(String description) {
        super(description);
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
