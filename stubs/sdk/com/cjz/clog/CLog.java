// Stand-in for com.cjz.clog.CLog (not served by Maven Central): hands each call on to android.util.Log,
// under the member names the project calls.
package com.cjz.clog;

import android.util.Log;

public final class CLog {

    private static final String TAG = "CLog";

    private CLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Logs under the default tag. */
    public static void g(String msg) {
        Log.d(TAG, msg);
    }

    /** Logs a throwable with its stack trace. */
    public static void a(String tag, Throwable t) {
        Log.e(tag, "", t);
    }
}
