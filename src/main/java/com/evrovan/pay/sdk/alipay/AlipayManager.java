/*
 * Connects a PayManager to the Alipay PayTask. pay checks that params holds an orderInfo string,
 * then runs the PayTask call on a new thread. handleResult turns the returned status text into a
 * numeric callback on the shared PayManager. setPayManager must be called before pay, because
 * every path, including the early validation failure, calls back through it. Apart from the
 * orderInfo check, callbacks arrive on the worker thread rather than the caller's.
 */
package com.evrovan.pay.sdk.alipay;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evrovan.pay.sdk.PayManager;

import java.util.Map;

public class AlipayManager {

    /**
     * Created lazily by getInstance; the method is synchronized so that two first calls on
     * different threads still share one instance.
     */
    private static AlipayManager instance;

    synchronized public static AlipayManager getInstance() {
        if (instance == null) {
            instance = new AlipayManager();
        }

        return instance;
    }

    private PayManager payManager;

    private AlipayManager() {
    }

    /**
     * Splits the result into at most three ';'-separated parts and takes the status from inside
     * the first, which is assumed to look like resultStatus={...}. For example,
     * "resultStatus={9000};memo={};result={...}" gives "9000", which is reported as code 0. 8000
     * and 6004 map to 1, 6001 maps to 3, and any other status maps to 2 with the raw result as the
     * message.
     */
    private void handleResult(String result, Map<String, Object> params) {
        String resultStatus = null;

        // The limit of 3 keeps any further ';' characters inside the third part instead of
        // producing more pieces.
        String[] str = result.split(";", 3);
        if (str.length > 0) {
            resultStatus = str[0].substring("resultStatus={".length(), str[0].length() - 1);
        }
        // the memo and result parts are cut out but not used
        if (str.length > 1) {
            str[1].substring(5, str[1].length() - 1);
        }
        if (str.length > 2) {
            str[2].substring(7, str[2].length() - 1);
        }

        if (TextUtils.equals(resultStatus, "9000")) {
            payManager.doCallback(0, "订单支付成功", params);
        } else if (TextUtils.equals(resultStatus, "8000")
                || TextUtils.equals(resultStatus, "6004")) {
            payManager.doCallback(1, "正在处理中，支付结果未知", params);
        } else if (TextUtils.equals(resultStatus, "6001")) {
            payManager.doCallback(3, "用户中途取消", params);
        } else {
            payManager.doCallback(2, result, params);
        }
    }

    public void setPayManager(PayManager payManager) {
        this.payManager = payManager;
    }

    /**
     * Codes reported here: 2001 when orderInfo is missing or not a String, and 2002 when the
     * payment call throws, with the exception message as the text.
     */
    public void pay(final Map<String, Object> params) {
        if (!(params.get("orderInfo") instanceof String)) {
            payManager.doCallback(2001, "invalid orderInfo", params);
            return;
        }

        final String orderInfo = (String) params.get("orderInfo");

        // The payment call waits until the Alipay flow finishes, so it runs on its own thread
        // instead of the caller's.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    PayTask aliPay = new PayTask(payManager.getActivity());
                    String result = aliPay.pay(orderInfo, true);
                    handleResult(result, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    payManager.doCallback(2002, e.getMessage(), params);
                }
            }
        };

        Thread payThread = new Thread(runnable);
        payThread.start();
    }
}
