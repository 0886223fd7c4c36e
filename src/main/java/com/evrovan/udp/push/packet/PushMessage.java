package com.evrovan.udp.push.packet;

/**
 * A push message (command 14). message_type "0" is pass-through, "1" a notification.
 */
public class PushMessage {
    private String clientId;
    private String appId;
    private String id;
    private String data;
    private String payload;
    private String stamp;
    private String messageType;
    private String msgKey;
    private String st;
    private long expires;
    private String type;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageId() {
        return id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getPushType() {
        return messageType;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public String getMessageKey() {
        return msgKey;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getSendTimes() {
        return st;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setType(String type) {
        this.type = type;
    }
}
