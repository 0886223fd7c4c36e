package com.evrovan.yhgamebox.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * What the installed package itself carries: build settings from the manifest's meta-data and
 * files from assets. Also the string form of pingback parameter maps and the QQ group link.
 */
public class ApkInstaller {

    /**
     * The manifest meta-data value for key ("channel", "gameId", "plat") as text, or null.
     */
    public static String getConfigValue(String key) {
        try {
            Context context = GameBoxApp.getInstance();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.containsKey(key)) {
                Object value = metaData.get(key);
                return value == null ? null : String.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The map as a JSON object; parseToMap reads it back.
     */
    public static String mapToString(Map<String, String> map) {
        return new Gson().toJson(map);
    }

    /**
     * The map mapToString wrote; an empty map for text that is not such an object.
     */
    public static Map<String, String> parseToMap(String text) {
        Map<String, String> map = null;
        try {
            map = new Gson().fromJson(text, new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map != null ? map : new HashMap<String, String>();
    }

    /**
     * The asset file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFile(String assetName) {
        InputStream in = null;
        try {
            in = GameBoxApp.getInstance().getAssets().open(assetName);
            return FileUtils.readText(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Opens QQ on the group with the given key and counts the attempt; false when QQ cannot be
     * started.
     */
    public static boolean joinQQGroup(String key, Context context, String from, String gameName) {
        StatTracker.getInstance().trackJoinQQGroup(from, gameName);
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
