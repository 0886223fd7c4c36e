/*
 * Parses the JSON in the "body" extra with Gson into a UMessage. Notification-type messages are
 * passed to a new default UmengMessageHandler, which is then set as the PushAgent's message
 * handler.
 */
package com.belnenix.client.umeng;

import android.content.Context;
import android.content.Intent;

import com.cjz.clog.CLog;
import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

public class UmengPushMessageService extends UmengMessageService {

    private static final String tag = "UmengPushMessageService";

    @Override
    public void onMessage(Context context, Intent intent) {

        PushAgent pushAgent = PushAgent.getInstance(context);

        String message = intent.getStringExtra("body");
        UMessage msg = new Gson().fromJson(message, UMessage.class);
        CLog.e(tag, msg.display_type);
        // Messages with any other display_type are only logged.
        if (msg.display_type.equals("notification")) {
            UmengMessageHandler mh = new UmengMessageHandler();
            mh.dealWithNotificationMessage(context, msg);
            pushAgent.setMessageHandler(mh);
        }
    }
}
