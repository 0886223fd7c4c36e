// Stand-in for Huawei HMS Agent's com.huawei.android.hms.agent.HMSAgent (not served by Maven
// Central). Plain: connecting always succeeds (0); asking for a token answers 0 and hands one
// token per install to the app's PushReceiver subclasses named in its manifest (onToken), on the
// main thread. Nothing is delivered on its own.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

public final class HMSAgent {

    private static final String TAG = "HMSAgent";
    private static Application application;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        application = app;
        return true;
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onConnect(0);
                }
            }
        });
    }

    public static final class Push {

        private static final String PREFS = "hms_push_stand_in";
        private static final String KEY_TOKEN = "token";

        private Push() {
        }

        public static void getToken(final GetTokenHandler handler) {
            final Context context = application;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onResult(context == null ? -1 : 0);
                    }
                    if (context != null) {
                        deliverToken(context, token(context));
                    }
                }
            });
        }

        private static String token(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }

        private static void deliverToken(Context context, String token) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_RECEIVERS);
                if (info.receivers == null) {
                    return;
                }
                for (ActivityInfo receiver : info.receivers) {
                    Class<?> clz = Class.forName(receiver.name);
                    if (!PushReceiver.class.isAssignableFrom(clz)) {
                        continue;
                    }
                    Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
                    intent.setClassName(context, receiver.name);
                    intent.putExtra(PushReceiver.EXTRA_TOKEN, token);
                    ((PushReceiver) clz.newInstance()).onReceive(context, intent);
                }
            } catch (Exception e) {
                Log.e(TAG, "token not delivered", e);
            }
        }
    }
}
