package com.belnenix.client.pojo;

import com.cjz.clog.CLog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

/**
 * A message from any vendor: the vendor's name and the PushAction its JSON holds (null when the
 * text is not one).
 */
public class MixPushMessage implements Serializable {
    private String platform;
    private PushAction content;

    public static MixPushMessage convert(String json, String platform) {
        MixPushMessage message = new MixPushMessage();
        message.platform = platform;
        try {
            message.content = new Gson().fromJson(json, PushAction.class);
        } catch (JsonParseException e) {
            CLog.a("MixPushMessage", e);
        }
        return message;
    }

    public String getPlatform() {
        return platform;
    }

    public PushAction getContent() {
        return content;
    }
}
