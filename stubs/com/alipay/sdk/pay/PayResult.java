// Stand-in for the Alipay SDK's payment result: the result status that PayTask.pay answered.
package com.alipay.sdk.pay;

public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        resultStatus = rawResult;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
