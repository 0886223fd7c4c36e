package com.evrovan.udp.push.packet;

/**
 * A result (command 20) from the push server: op is "login", "bind" or "unbind".
 */
public class BindMessage {
    private String op;
    private String clientId;
    private int code;
    private String msg;
    private String udid;
    private long appId;
    private String heartbeatTime;
    private String sleepTime;

    public void setOp(String op) {
        this.op = op;
    }

    public String getType() {
        return op;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getAppId() {
        return appId;
    }

    public void setHeartbeatTime(String heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public String getHeartbeat() {
        return heartbeatTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getDelay() {
        return sleepTime;
    }

    @Override
    public String toString() {
        return "op=" + op + ",code=" + code + ",clientid=" + clientId + ",msg=" + msg + ",udid=" + udid
                + ",appid=" + appId + ",heartbeat_time=" + heartbeatTime + ",sleep_time=" + sleepTime;
    }
}
