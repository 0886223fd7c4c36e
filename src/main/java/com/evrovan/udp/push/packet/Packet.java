package com.evrovan.udp.push.packet;

/**
 * One frame for the push server: the command byte and its JSON body. The key only marks
 * duplicates in the send queue.
 */
public class Packet {
    private int type;
    private String body;
    private String key;

    public void setType(int type) {
        this.type = type;
    }

    public int getCommand() {
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
