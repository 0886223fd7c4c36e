// Stand-in for Umeng push's com.umeng.message.entity.UMessage (not served by Maven Central): the
// two public fields the app reads (filled by Gson from the message body).
package com.umeng.message.entity;

public class UMessage {
    public String display_type;
    public String custom;
}
