package com.evrovan.udp.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receipt (command 15) of one push message: its id.
 */
public class SessionPacket {
    private String messageId;

    public void setMypId(String messageId) {
        this.messageId = messageId;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", messageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
