package com.evrovan.udp.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click ack (command 16) of one message: app id and message id.
 */
public class ClientInfoPacket {
    private long appId;
    private String messageId;

    public void setTime(long appId) {
        this.appId = appId;
    }

    public void setHashedKey(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("id", messageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
