package com.evrovan.udp.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A packet body whose fields are signed (Decryptor) and sent with the signature as "sig".
 */
public abstract class SignedPacket {
    private String sign;

    protected abstract void putFields(JSONObject json) throws JSONException;

    public String getSignContent() {
        return toJson(false);
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getContent() {
        return toJson(true);
    }

    private String toJson(boolean signed) {
        JSONObject json = new JSONObject();
        try {
            putFields(json);
            if (signed) {
                json.put("sig", sign);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
