package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.udp.push.config.PreferenceKeys;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * The device as the push server knows it: the udid (kept in push_service_setting; "SOUGOU" and an
 * MD5 of the IMEI when the IMEI can be read, so the IMEI goes along at login, otherwise random),
 * the IMEI and the app version.
 */
public class DeviceUtil {

    private static final String KEY_UDID = "udid";

    public static synchronized String getUdid(Context context) {
        SharedPreferences prefs = PushPrefs.getPrefs(context, PreferenceKeys.PUSH_SERVICE_SETTING);
        String udid = prefs.getString(KEY_UDID, "");
        if (TextUtils.isEmpty(udid)) {
            String imei = getDeviceId(context);
            udid = TextUtils.isEmpty(imei) ? UUID.randomUUID().toString().replace("-", "") : "SOUGOU" + md5(imei);
            prefs.edit().putString(KEY_UDID, udid).commit();
        }
        return udid;
    }

    public static void clearUdid(Context context) {
        PushPrefs.getPrefs(context, PreferenceKeys.PUSH_SERVICE_SETTING).edit().remove(KEY_UDID).commit();
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return text;
        }
    }
}
