// Stand-in for the Alipay payment SDK: no payment service here, so every payment answers "6001"
// (not paid) unless a test sets another result status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the result status the next payments answer ("9000" is paid). */
    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    /** Answers the result status alone. */
    public String pay(String orderInfo) {
        // Alipay's pay returns the full raw result text, not only the status.
        return resultStatus;
    }
}
