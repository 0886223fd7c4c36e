// Stand-in for Tencent MTA's com.tencent.stat.StatConfig (not served by Maven Central): accepts
// the settings and keeps nothing.
package com.tencent.stat;

import android.content.Context;

public final class StatConfig {

    private StatConfig() {
    }

    public static void setDebugEnable(boolean enable) {
    }

    public static void setAutoExceptionCaught(boolean enable) {
    }

    public static void setSessionTimoutMillis(int millis) {
    }

    public static void setAppKey(Context context, String appKey) {
    }

    public static void setInstallChannel(Context context, String channel) {
    }

    public static void setCustomUserId(Context context, String userId) {
    }
}
