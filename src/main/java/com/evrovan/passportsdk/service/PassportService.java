/*
 * Bound service that answers every incoming Messenger message by replying to the sender's replyTo
 * messenger. If user info is stored, the reply carries it encrypted under the key "userinfo" with
 * what set to 1. Otherwise the reply is an empty message whose what stays 0.
 */
package com.evrovan.passportsdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evrovan.passportsdk.codec.EncryptTool;
import com.evrovan.passportsdk.util.PreferenceUtil;

public class PassportService extends Service {

    private Context context;
    private Messenger messenger = new Messenger(new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Preferences are read through the context field that onCreate sets, which runs before
            // any client can bind and send messages.
            String userInfo = PreferenceUtil.getUserinfo(context);
            Message m = Message.obtain();
            if (!TextUtils.isEmpty(userInfo)) {
                Bundle bundle = new Bundle();
                bundle.putString("userinfo", EncryptTool.encrypt(userInfo));
                m.setData(bundle);
                m.what = 1;
            }
            try {
                // The reply goes back over the client's own Messenger, and a RemoteException is
                // only printed.
                msg.replyTo.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
