package com.evrovan.udp.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login (command 11): app id, device identity (udid), the IMEI when the identity is built on
 * it, SDK version, login type, last message id and network; signed with the app key.
 */
public class LoginPacket extends SignedPacket {
    private long appId;
    private String udid;
    private String imei;
    private String appKey;
    private String sdkVersion;
    private String loginType;
    private String lastMsgId;
    private String networkInfo;
    private long stamp = System.currentTimeMillis();

    public void setTime(long appId) {
        this.appId = appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setKey(String udid) {
        this.udid = udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setDeviceId(String imei) {
        this.imei = imei;
    }

    public void setSalt(String appKey) {
        this.appKey = appKey;
    }

    public String getSignKey() {
        return appKey;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public void setNetworkInfo(String networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public void setSig(String sig) {
        setSign(sig);
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("appid", appId);
        json.put("udid", udid);
        json.putOpt("imei", imei);
        json.put("sdk_version", sdkVersion);
        json.put("login_type", loginType);
        json.put("last_msg_id", lastMsgId);
        json.put("network", networkInfo);
        json.put("stamp", stamp);
    }
}
