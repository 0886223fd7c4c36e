// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushClient (not served by Maven Central).
// Plain: registering keeps one registration id per install and hands it back, as a "register"
// command result, to the app's PushMessageReceiver subclasses named in its manifest, on the main
// thread. Nothing is delivered on its own.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    private static final String TAG = "MiPushClient";
    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";

    public static void registerPush(Context context, String appId, String appKey) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).commit();
        }
        final MiPushCommandMessage result = new MiPushCommandMessage("register", 0L, null,
                new ArrayList<>(Collections.singletonList(regId)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(app, result);
            }
        });
    }

    public static void unregisterPush(Context context) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().remove(KEY_REG_ID).commit();
    }

    public static String getRegId(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_REG_ID, null);
    }

    private static void deliver(Context context, MiPushCommandMessage result) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_RECEIVERS);
            if (info.receivers == null) {
                return;
            }
            for (ActivityInfo receiver : info.receivers) {
                Class<?> clz = Class.forName(receiver.name);
                if (!PushMessageReceiver.class.isAssignableFrom(clz)) {
                    continue;
                }
                Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
                intent.setClassName(context, receiver.name);
                intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, result);
                ((PushMessageReceiver) clz.newInstance()).onReceive(context, intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "register result not delivered", e);
        }
    }
}
