/*
 * Typed read, write and remove wrappers over one private SharedPreferences file, which every call
 * fetches again from the app instance. Each writer opens an editor, makes one change and hands it
 * to commitEditor, so writes are never batched. Readers return the given default when the key is
 * absent.
 */
package com.evrovan.yhgamebox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evrovan.yhgamebox.GameBoxApp;

/**
 * Preference related util methods.
 *
 */
public class PreferenceUtils {

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = GameBoxApp.getInstance().getSharedPreferences(
                "sogou_gamebox_setting", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        PreferenceUtils.commitEditor(editor);
    }

    /**
     * A key stored with a different type makes the getters throw ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return GameBoxApp.getInstance().getSharedPreferences("sogou_gamebox_setting",
                Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = GameBoxApp.getInstance().getSharedPreferences(
                "sogou_gamebox_setting", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        PreferenceUtils.commitEditor(editor);
    }

    public static int getInt(String key, int defValue) {
        return GameBoxApp.getInstance().getSharedPreferences("sogou_gamebox_setting",
                Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = GameBoxApp.getInstance().getSharedPreferences(
                "sogou_gamebox_setting", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        PreferenceUtils.commitEditor(editor);
    }
    /**
     * Removing an absent key leaves the file unchanged.
     */
    public static void remove(String key) {
        SharedPreferences.Editor editor = GameBoxApp.getInstance().getSharedPreferences(
                "sogou_gamebox_setting", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        PreferenceUtils.commitEditor(editor);
    }
    public static long getLong(String key, long defValue) {
        return GameBoxApp.getInstance().getSharedPreferences("sogou_gamebox_setting",
                Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = GameBoxApp.getInstance().getSharedPreferences(
                "sogou_gamebox_setting", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        PreferenceUtils.commitEditor(editor);
    }

    public static String getString(String key, String defValue) {
        return GameBoxApp.getInstance().getSharedPreferences("sogou_gamebox_setting",
                Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * A null editor is ignored. Below API 9 it uses commit, which writes synchronously, because
     * apply does not exist there. Otherwise it uses apply, which updates the in-memory values at
     * once and writes to disk in the background without reporting success.
     */
    public static void commitEditor(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < 9) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
