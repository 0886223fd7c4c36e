package com.evrovan.passportsdk.util;

import android.content.Context;
import android.os.Build;

import com.evrovan.passportsdk.prefs.PrefsUtil;

import java.util.UUID;

/**
 * Device facts sent with passport requests. The instance id names this install: made once and
 * kept.
 */
public class MobileUtil {
    private static final String FILE_NAME = "pp_device";
    private static final String KEY_INSTANCE_ID = "instance_id";

    public static synchronized String getInstanceId(Context context) {
        String id = PrefsUtil.getString(context, FILE_NAME, KEY_INSTANCE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            PrefsUtil.saveString(context, FILE_NAME, KEY_INSTANCE_ID, id);
        }
        return id;
    }

    public static String getOperatorName(Context context) {
        return Utils4UI.GetOperatorCode(context);
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getResolution(Context context) {
        return Utils4UI.GetDeviceDisplayMetrics(context);
    }

    public static String getSDKRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
