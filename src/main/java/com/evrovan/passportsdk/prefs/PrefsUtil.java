/*
 * Static helpers over SharedPreferences. The Context-based helpers open the private file
 * "<package>.<filename>" on each call and write with commit. The others work on SharedPreferences
 * or an Editor supplied by the caller. Each helper returns early on a null context, prefs or
 * editor, or on an empty key or file name, so invalid arguments never write anything.
 */
package com.evrovan.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class PrefsUtil {

    public static String readString(SharedPreferences prefs, String key, String defaultvalue) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            // Invalid arguments return "", not defaultvalue; defaultvalue is returned only when
            // the key is absent.
            return "";
        }
        return prefs.getString(key, defaultvalue);
    }

    public static void putString(Context context, String filename, String key, String value) {
        if (context == null || TextUtils.isEmpty(filename)) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + "." + filename,
                        Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread; its boolean success result is
        // ignored.
        sharedPreferences.edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String filename, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(filename)) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + "." + filename,
                        Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static void clearAll(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        // Removes every key in the file the editor belongs to.
        editor.clear().commit();
    }

    public static void commitString(SharedPreferences.Editor editor, String key, String value) {
        if (editor == null || TextUtils.isEmpty(key)) {
            return;
        }
        editor.putString(key, value).commit();
    }

    public static void commitMap(SharedPreferences.Editor editor, Map<String, Object> map) {
        if (editor == null || map == null || map.size() <= 0) {
            return;
        }
        // Only String, Long, Integer, Boolean and Float values are stored; any other type, or a
        // null value, is skipped without notice. The single commit afterwards writes all accepted
        // entries together.
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            }
        }
        editor.commit();
    }

    /**
     * 保存String类型的数据
     *
     * @param filename 配置文件的名称
     * @param key  关键字
     * @param value  关键字对应的值
     */
    public static void saveString(Context context, String filename, String key, String value) {
        if (context == null || TextUtils.isEmpty(filename)) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + "." + filename,
                        Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * 获取key对应的值
     */
    public static String getString(Context context, String filename, String key,
                                    String defValue) {
        if (context == null || TextUtils.isEmpty(filename)) {
            return defValue;
        }
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + "." + filename,
                        Context.MODE_PRIVATE);
        // Reading with a null default and testing isEmpty makes both a missing key and a stored ""
        // return defValue.
        String value = sharedPreferences.getString(key, null);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        return value;
    }
}
