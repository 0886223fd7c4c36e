package com.evrovan.plus.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evrovan.plus.SogouPlus;

/**
 * The device and app description sent with signup and signin (as JSON) and in their query.
 */
public class DeviceHelper {
    private static DeviceHelper info;

    private String appVer;
    private String osName;
    private String osVer;
    private String sdk;
    private String brand;
    private String model;

    public static synchronized DeviceHelper getInfo(Context context) {
        if (info == null) {
            DeviceHelper d = new DeviceHelper();
            try {
                d.appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                d.appVer = "";
            }
            d.osName = "android";
            d.osVer = Build.VERSION.RELEASE;
            d.sdk = SogouPlus.versionName;
            d.brand = Build.BRAND;
            d.model = Build.MODEL;
            info = d;
        }
        return info;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getOsName() {
        return osName;
    }

    public String getSdk() {
        return sdk;
    }

    public String getBrand() {
        return brand;
    }
}
