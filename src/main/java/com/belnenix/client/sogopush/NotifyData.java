package com.belnenix.client.sogopush;

/**
 * The payload of a clicked notification from the own push SDK: content is an intent URI.
 */
public class NotifyData {
    private String content;

    public String getContent() {
        return content;
    }
}
