// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushMessage (not served by Maven Central).
// The stand-in delivers no messages, so none is ever filled.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private String content;

    public String getContent() {
        return content;
    }
}
