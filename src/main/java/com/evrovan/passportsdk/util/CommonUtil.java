package com.evrovan.passportsdk.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evrovan.passportsdk.service.PassportService;
import com.evrovan.plus.SogouPlus;

import java.util.HashMap;
import java.util.Map;

/**
 * Signatures, format checks and app and device facts the passport calls need.
 */
public class CommonUtil {

    public static String String2MD5(String text) {
        return Utils4UI.md5s(text);
    }

    /**
     * MD5 of "k1=v1&k2=v2&...&secret", in the map's order.
     */
    public static String getParamsMD5(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append(secret);
        return String2MD5(sb.toString());
    }

    public static boolean checkAccountFormat(String account) {
        return account != null && !TextUtils.isEmpty(account.trim());
    }

    public static boolean checkPassportServiceConfig(Context context) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, PassportService.class), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkWritePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * SogouPlus's device id and app id, to go with each passport request; null before SogouPlus
     * is initialized.
     */
    public static HashMap<String, String> getDeviceInfoFromPlus(Context context) {
        if (!SogouPlus.hasInitialized()) {
            return null;
        }
        HashMap<String, String> info = new HashMap<String, String>();
        if (!TextUtils.isEmpty(SogouPlus.getUdId())) {
            info.put("sg_udid", SogouPlus.getUdId());
        }
        if (!TextUtils.isEmpty(SogouPlus.getAppId())) {
            info.put("sg_appid", SogouPlus.getAppId());
        }
        return info;
    }

    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /**
     * Lets a debuggable app's SDK web pages be inspected.
     */
    public static void setWebContentsDebugging() {
        if (ConfigUtils.isDebug) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
