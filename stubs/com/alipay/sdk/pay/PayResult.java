// Stand-in for the Alipay demo's PayResult: reads the fields of the answer PayTask.pay gives.
package com.alipay.sdk.pay;

public class PayResult {
    private String resultStatus;
    private String memo;
    private String result;

    /** Reads "resultStatus={…};memo={…};result={…}". */
    public PayResult(String rawResult) {
        for (String field : rawResult.split(";")) {
            int open = field.indexOf("={");
            if (open < 0 || !field.endsWith("}")) {
                continue;
            }
            String key = field.substring(0, open);
            String value = field.substring(open + 2, field.length() - 1);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("memo")) {
                memo = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
