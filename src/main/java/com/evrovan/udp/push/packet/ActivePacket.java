package com.evrovan.udp.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App id and package of one app, signed with the app key: active (13), inactive (17) and unbind
 * (18).
 */
public class ActivePacket extends SignedPacket {
    private long appId;
    private String packageName;

    public void setTime(long appId) {
        this.appId = appId;
    }

    public void setMypId(String packageName) {
        this.packageName = packageName;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("appid", appId);
        json.put("package", packageName);
    }
}
