package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers about the push apps on the device (the packages whose PushServiceReceiver takes the
 * METHOD action) and about this device and app.
 */
public class DeviceUtils2 {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * The packages hosting a PushService; at least this app's own.
     */
    public static ArrayList<String> getPushAppList(Context context) {
        ArrayList<String> packages = new ArrayList<String>();
        List<ResolveInfo> receivers = PushSdkUtil.queryReceivers(context);
        if (receivers != null) {
            for (ResolveInfo info : receivers) {
                String packageName = info.activityInfo.packageName;
                if (!packages.contains(packageName)) {
                    packages.add(packageName);
                }
            }
        }
        if (!packages.contains(context.getPackageName())) {
            packages.add(context.getPackageName());
        }
        return packages;
    }

    /**
     * The push app whose PushService holds the connection (the one that need not yield), or null.
     */
    public static String getMainServicePackage(Context context) {
        for (String packageName : getPushAppList(context)) {
            try {
                Context other = packageName.equals(context.getPackageName()) ? context
                        : context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                if (!PushSdkUtil.shouldYieldToOtherService(other)) {
                    return packageName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|Android " + Build.VERSION.RELEASE
                + "|" + Build.VERSION.SDK_INT;
    }

    public static String getAppInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            json.put("package", context.getPackageName());
            json.put("app_version", DeviceUtil.getAppVersion(context));
            if (info.metaData != null) {
                json.put("appid", info.metaData.getInt("appid", 0));
                json.put("sdk_version", String.valueOf(info.metaData.getFloat("SdkVersion")));
                json.put("channel", info.metaData.getString("sg_push_channel"));
            }
            json.put("clientid", PushPrefs.getClientId(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
