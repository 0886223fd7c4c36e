package com.evrovan.udp.push.packet;

/**
 * The code/msg/data envelope of the push HTTP replies.
 */
public class PushResponse {
    private String code;
    private String msg;
    private String data;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
