// Stand-in for Umeng push's com.umeng.message.UmengMessageHandler (not served by Maven Central).
// The real handler shows the notification; this one shows nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }
}
