package com.evrovan.udp.push.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error log report (log.do): udid, client id and the log text.
 */
public class ReportPacket {
    private String udid;
    private String data;
    private String clientId;

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("udid", udid);
            json.put("clientid", clientId);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
