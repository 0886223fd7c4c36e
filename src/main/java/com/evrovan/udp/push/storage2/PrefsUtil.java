/*
 * Static wrappers around SharedPreferences. Each call adds the app's package name and a dot in
 * front of the file name, opens the file in MODE_PRIVATE, and writes with commit, so the write
 * finishes before the call returns. A null context or an empty file name or key turns writes into
 * no-ops and makes reads return the given default.
 */
package com.evrovan.udp.push.storage2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 对SharedPreferences的再一次封装。
 */
public class PrefsUtil {

	/**
	 * Passing a null value removes the key, which is how SharedPreferences treats putString with
	 * null.
	 */
	public static void putString(Context context, String prefs_name,
			String key, String value) {
		if (context == null || TextUtils.isEmpty(prefs_name)
				|| TextUtils.isEmpty(key)) {
			return;
		}

		// For example, package "a.b" and file name "push_hosts" open the file "a.b.push_hosts".
		String fixedPrefsName = context.getPackageName() + "." + prefs_name;
		SharedPreferences sp = context.getSharedPreferences(fixedPrefsName,
				Context.MODE_PRIVATE);
		// commit writes synchronously and its boolean result is not checked.
		sp.edit().putString(key, value).commit();
	}

	public static void putBoolean(Context context, String prefs_name,
			String key, boolean value) {
		if (context == null || TextUtils.isEmpty(prefs_name)
				|| TextUtils.isEmpty(key)) {
			return;
		}

		String fixedPrefsName = context.getPackageName() + "." + prefs_name;
		SharedPreferences sp = context.getSharedPreferences(fixedPrefsName,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}

	public static void putInt(Context context, String prefs_name, String key,
			int value) {
		if (context == null || TextUtils.isEmpty(prefs_name)
				|| TextUtils.isEmpty(key)) {
			return;
		}

		String fixedPrefsName = context.getPackageName() + "." + prefs_name;
		SharedPreferences sp = context.getSharedPreferences(fixedPrefsName,
				Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).commit();
	}

	public static void putLong(Context context, String prefs_name, String key,
			long value) {
		if (context == null || TextUtils.isEmpty(prefs_name)
				|| TextUtils.isEmpty(key)) {
			return;
		}

		String fixedPrefsName = context.getPackageName() + "." + prefs_name;
		SharedPreferences sp = context.getSharedPreferences(fixedPrefsName,
				Context.MODE_PRIVATE);
		sp.edit().putLong(key, value).commit();
	}

	/**
	 * A stored empty string counts as missing and returns defValue; the int, long and boolean
	 * getters have no such rule.
	 */
	public static String getString(Context context, String prefs_name,
			String key, String defValue) {
		if (context == null || TextUtils.isEmpty(prefs_name)
				|| TextUtils.isEmpty(key)) {
			return defValue;
		}

		String fixedPrefsName = context.getPackageName() + "." + prefs_name;
		SharedPreferences sp = context.getSharedPreferences(fixedPrefsName,
				Context.MODE_PRIVATE);
		String value = sp.getString(key, null);
		if (TextUtils.isEmpty(value)) {
			value = defValue;
		}
		return value;
	}

	public static int getInt(Context context, String prefs_name, String key,
			int defValue) {
		if (context == null || TextUtils.isEmpty(prefs_name)
				|| TextUtils.isEmpty(key)) {
			return defValue;
		}

		String fixedPrefsName = context.getPackageName() + "." + prefs_name;
		SharedPreferences sp = context.getSharedPreferences(fixedPrefsName,
				Context.MODE_PRIVATE);
		// As with SharedPreferences itself, a key that holds a value of another type throws
		// ClassCastException.
		int value = sp.getInt(key, defValue);
		return value;
	}

	public static long getLong(Context context, String prefs_name, String key,
			long defValue) {
		if (context == null || TextUtils.isEmpty(prefs_name)
				|| TextUtils.isEmpty(key)) {
			return defValue;
		}

		String fixedPrefsName = context.getPackageName() + "." + prefs_name;
		SharedPreferences sp = context.getSharedPreferences(fixedPrefsName,
				Context.MODE_PRIVATE);
		long value = sp.getLong(key, defValue);
		return value;
	}

	public static boolean getBoolean(Context context, String prefs_name,
			String key, boolean defValue) {
		if (context == null || TextUtils.isEmpty(prefs_name)
				|| TextUtils.isEmpty(key)) {
			return defValue;
		}

		String fixedPrefsName = context.getPackageName() + "." + prefs_name;
		SharedPreferences sp = context.getSharedPreferences(fixedPrefsName,
				Context.MODE_PRIVATE);
		boolean value = sp.getBoolean(key, defValue);
		return value;
	}

	/**
	 * Removes every key in this one file; other files are not touched.
	 */
	public static void clearPrefs(Context context, String prefs_name) {
		if (context == null || TextUtils.isEmpty(prefs_name)) {
			return;
		}

		String fixedPrefsName = context.getPackageName() + "." + prefs_name;
		SharedPreferences sp = context.getSharedPreferences(fixedPrefsName,
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

}
