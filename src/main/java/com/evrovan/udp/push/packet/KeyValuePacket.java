package com.evrovan.udp.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app's message to the server (command 21): app id and the ByteUtil text of the bytes;
 * Connection sends it in binary form.
 */
public class KeyValuePacket {
    private int appId;
    private String value;

    public void setKey(int appId) {
        this.appId = appId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("data", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
