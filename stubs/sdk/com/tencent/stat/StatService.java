// Stand-in for Tencent MTA's com.tencent.stat.StatService (not served by Maven Central): accepts
// every call, sends nothing, and only logs the custom events under the tag "StatService".
package com.tencent.stat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Properties;

public final class StatService {

    private static final String TAG = "StatService";

    private StatService() {
    }

    public static void setContext(Context context) {
    }

    public static void registerActivityLifecycleCallbacks(Application application) {
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        Log.d(TAG, "trackCustomEvent " + eventId + " " + Arrays.toString(args));
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.d(TAG, "trackCustomKVEvent " + eventId + " " + properties);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
