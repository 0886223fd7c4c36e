package com.evrovan.passportsdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Checks of what the calling app configured.
 */
public class ConfigUtils {
    private static final String TAG = "ConfigUtils";

    static boolean isDebug = false;

    /**
     * Throws IllegalArgumentException, naming label, when any value is null or an empty string.
     */
    public static void checkArgs(String label, Object... values) {
        for (Object value : values) {
            if (value == null || (value instanceof String && TextUtils.isEmpty((String) value))) {
                throw new IllegalArgumentException(label + " must not be null or empty");
            }
        }
    }

    /**
     * WeChat answers by starting <package>.wxapi.WXEntryActivity; logs an error when the app does
     * not declare it.
     */
    public static void checkWeChatManifestConfig(Context context) {
        String entry = context.getPackageName() + ".wxapi.WXEntryActivity";
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context.getPackageName(), entry), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "[checkWeChatManifestConfig] " + entry + " is not declared in AndroidManifest.xml");
        }
    }

    public static void syncIsDebug(Context context) {
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
