package com.rensatia.sharelib.core;

import com.google.gson.Gson;
import com.rensatia.sharelib.model.ShareType;

/**
 * The outcome of one share: code 100 success, 101 cancelled, 102 failed, with a message and the
 * platform. toString() is its JSON, which ShareHelper.parseShareEvent reads back.
 */
public class ShareEvent {
    private int code;
    private String msg;
    private ShareType type;

    public ShareEvent(int code, String msg, ShareType type) {
        this.code = code;
        this.msg = msg;
        this.type = type;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
