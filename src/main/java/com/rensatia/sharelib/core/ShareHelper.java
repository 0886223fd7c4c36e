package com.rensatia.sharelib.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.google.gson.Gson;

/**
 * Broadcasts share results and turns them into JS callbacks.
 */
public class ShareHelper {


    private static final String TAG = "ShareHelper";
    public static final String ACTION_SEND_SHARE_EVENT = "com.rensatia.share.action.sendShareEvent.event";
    public static final String EXTRA_SHARE_EVENT = "com.rensatia.share.key.sendShareEvent.event";

    public static void broadcastShareEvent(Context context, ShareEvent shareEvent) {
        Log.d(TAG, "sendShareEvent() called with: context = [" + context + "], shareEvent = [" + shareEvent + "]");
        Intent intent = new Intent();
        intent.setAction(ACTION_SEND_SHARE_EVENT);
        intent.putExtra(EXTRA_SHARE_EVENT, shareEvent.toString());
        context.sendBroadcast(intent);
    }

    public static String buildCallbackJs(String callbackMethod, ShareEvent shareEvent) {
        StringBuilder builder = new StringBuilder();
        builder.append(callbackMethod);
        builder.append("(");
        builder.append("'");
        builder.append(shareEvent.toString());
        builder.append("'");
        builder.append(")");

        Log.e(TAG, "buildCallbackJs : " + builder.toString());
        return builder.toString();
    }

    /** Hands the next broadcast share result to the page: runScript gets the call of callbackMethod. */
    public static void callbackOnNextShareEvent(final Context host, final String callbackMethod, final ValueCallback<String> runScript) {
        host.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                host.unregisterReceiver(this);
                ShareEvent shareEvent = parseShareEvent(intent);
                if (shareEvent != null) {
                    runScript.onReceiveValue(buildCallbackJs(callbackMethod, shareEvent));
                }
            }
        }, new IntentFilter(ACTION_SEND_SHARE_EVENT));
    }

    public static ShareEvent parseShareEvent(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_SHARE_EVENT)) {
            String json = intent.getStringExtra(EXTRA_SHARE_EVENT);
            if (!TextUtils.isEmpty(json)) {
                return new Gson().fromJson(json, ShareEvent.class);
            }
        }
        return null;
    }
}
