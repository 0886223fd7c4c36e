/*
 * Holds the SDK version, the integer result codes that PayManager passes to PayCallback.onResult,
 * and the switch that picks which order-submission URL is used.
 */
package com.evrovan.pay.sdk;

public class Constants {
	public static final String SDK_VERSION = "0.1.4";
    public static final int SDK_PAY_SUCCESS = 0;
    public static final int SDK_PAY_CONFIRMING = 1;
    public static final int SDK_PAY_FAIL = 2;
    public static final int SDK_PAY_CANCEL = 3;

    public static final int SDK_NETWORK_ERROR = 1000;
    public static final int SDK_HTTP_ERROR = 1001;
    public static final int SDK_WX_NOT_EXIST = 1002;

    public static final int SDK_SOGOUPAY_PARAM_ERROR = 2000;
    public static final int SDK_THIRDPAY_PARAM_ERROR = 2001;
    public static final int SDK_THIRDPAY_ERROR = 2002;
    public static final int SDK_SOGOUPAY_ERROR = 2003;
    
    /**
     * 正式环境为true, 测试环境为false
     */
    public static boolean IS_ONLINE = true;
    /**
     * IS_ONLINE is read on every call, so changing it at runtime affects the next order PayManager
     * submits; true selects the https host.
     */
    public static String getSogouPayUrl(){
    	if(IS_ONLINE) {
    		return "https://cash.example/api/pay/sdk";
    	} else {
    		return "http://test.cash.example/api/pay/sdk";
    	}
    }
}
