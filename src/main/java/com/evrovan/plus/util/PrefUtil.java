package com.evrovan.plus.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences file "sogouplus".
 */
public class PrefUtil {
    private static final String PREFS_NAME = "sogouplus";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        getEditor(context).remove(key).commit();
    }
}
