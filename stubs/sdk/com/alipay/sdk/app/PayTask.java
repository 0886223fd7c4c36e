/*
 * Stand-in for the Alipay client SDK's pay task (com.alipay.sdk.app.PayTask), which no package
 * registry serves. It is not a billing implementation: it opens nothing, charges nothing and
 * always answers as if the user cancelled (resultStatus 6001). Only tests may set it to answer
 * paid (9000), through the package-private field below (a test helper in this package).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    static volatile boolean paidForTests = false;

    public PayTask(Activity activity) {
    }

    /**
     * Answers in Alipay's "resultStatus={..};memo={..};result={..}" form.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paidForTests) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
