package com.rensatia.sharelib.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Broadcasts share results and turns them into JS callbacks.
 */
public class ShareHelper {


    private static final String TAG = "ShareHelper";
    public static final String ACTION_SEND_SHARE_EVENT = "com.rensatia.share.action.sendShareEvent.event";
    public static final String EXTRA_SHARE_EVENT = "com.rensatia.share.key.sendShareEvent.event";
    public static final String ACTION_SHARE_ENDED = "com.rensatia.share.action.shareEnded";
    private static final Map<Context, BroadcastReceiver> pageCallbacks = new HashMap<>();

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

    /** Sent when a share ends without a result (the dialog cancelled, the target app not installed). */
    public static void broadcastShareEnded(Context context) {
        context.sendBroadcast(new Intent(ACTION_SHARE_ENDED));
    }

    /**
     * Hands the next broadcast share result to the page: runScript gets the call of callbackMethod.
     * A host has at most one such callback; a share ended without a result drops it.
     */
    public static synchronized void callbackOnNextShareEvent(final Context host, final String callbackMethod, final ValueCallback<String> runScript) {
        clearPageCallback(host);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clearPageCallback(host);
                ShareEvent shareEvent = parseShareEvent(intent);
                if (shareEvent != null) {
                    runScript.onReceiveValue(buildCallbackJs(callbackMethod, shareEvent));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_SEND_SHARE_EVENT);
        filter.addAction(ACTION_SHARE_ENDED);
        pageCallbacks.put(host, receiver);
        host.registerReceiver(receiver, filter);
    }

    /** Drops the host's pending page callback, if any (also when the host closes). */
    public static synchronized void clearPageCallback(Context host) {
        BroadcastReceiver receiver = pageCallbacks.remove(host);
        if (receiver != null) {
            host.unregisterReceiver(receiver);
        }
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
