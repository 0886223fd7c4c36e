package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * An order created by order/createOrder, with what the pay SDK needs to pay it.
 */
public class OrderParms implements Serializable {
    private String orderId;
    private String appId;
    private String sign;
    private String pageUrl;
    private String bgUrl;

    public String getOrderId() {
        return orderId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSign() {
        return sign;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getBgUrl() {
        return bgUrl;
    }
}
