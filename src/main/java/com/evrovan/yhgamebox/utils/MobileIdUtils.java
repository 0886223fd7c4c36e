/*
 * Supplies a per-install device id that is looked up once and then held in memory. getMobileId is
 * synchronized and tries, in order, the cached value, shared preferences, a text file under the
 * game box storage path and MidService, falling back to a random UUID. An empty value or "0"
 * counts as missing at every step.
 */
package com.evrovan.yhgamebox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.yhgamebox.GameBoxApp;
import com.tencent.mid.api.MidService;

import java.util.UUID;

public class MobileIdUtils {

    private static String cachedMobileId;

    public synchronized static String getMobileId() {
        if (TextUtils.isEmpty(cachedMobileId)) {
            cachedMobileId = loadMobileIdFromPrefs();
        }

        return cachedMobileId;
    }

    private static String loadMobileIdFromPrefs() {
        SharedPreferences prefs =
                GameBoxApp.getInstance().getSharedPreferences("papa_mobile_id_sp", Context.MODE_PRIVATE);
        String mobileId = prefs.getString("papa_mobile_id", null);
        if (TextUtils.isEmpty(mobileId) || "0".equals(mobileId)) {
            mobileId = loadOrCreateMobileIdFile();
            // Whatever the file step returns is written back with commit, a synchronous write, so
            // later launches read it from preferences.
            prefs.edit().putString("papa_mobile_id", mobileId).commit();
        }

        return mobileId;
    }

    private static String loadOrCreateMobileIdFile() {
        String mobileId = null;
        try {
            mobileId = FileUtils.readText(StorageUtils.getGameBoxDir().getAbsolutePath()).toString();
            if (TextUtils.isEmpty(mobileId) || "0".equals(mobileId)) {
                mobileId = generateMobileId();
                FileUtils.writeText(StorageUtils.getGameBoxDir().getAbsolutePath(), mobileId, false);
            }
        } catch (Exception e) {
            // If reading or writing the file throws, null is returned and the cache stays empty,
            // so the next getMobileId call tries again.
            e.printStackTrace();
        }

        return mobileId;
    }

    private static String generateMobileId() {
        String mobileId = MidService.getMid(GameBoxApp.getInstance());
        if (TextUtils.isEmpty(mobileId) || "0".equals(mobileId)) {
            mobileId = UUID.randomUUID().toString();
        }

        return mobileId;
    }
}
