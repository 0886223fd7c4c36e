/*
 * Holds one shared copy of device and app settings: the API level, screen size and a device info
 * string, plus values read from the app's manifest meta-data through the keys in PreferenceKeys.
 * Each getter returns its field's default until init runs with a non-null Context, and only
 * pushActive can also be changed afterwards through its setter.
 */
package com.evrovan.udp.push.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.evrovan.udp.push.util.DeviceUtils2;

public class AppInfo2 {
    private Context context;
    private int sdkInt;
    private int screenWidth;
    private int screenHeight;
    private boolean pushActive = false;
    private String deviceInfo = "";
    private String packageName = "";
    /**
     * These defaults survive only when init cannot reach the meta-data; once a metaData Bundle
     * exists, a missing appid gives 0, a missing SdkVersion gives 0.0 and missing string keys give
     * null.
     */
    private int appId = -1;
    private float sdkVersion = -1;
    private String pushChannel = "-1";
    private String appKey = "";
    private boolean activeEnable = true;
    private boolean pushServiceEnabledDefault = true;
    private boolean deviceInfoEnable = true;

    private static AppInfo2 instance;

    private AppInfo2() {

    }

    public int getSdkInt() {
        return sdkInt;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isPushActive() {
        return pushActive;
    }

    public void setPushActive(boolean pushActive) {
        this.pushActive = pushActive;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public int getAppId() {
        return appId;
    }

    public float getSdkVersion() {
        return sdkVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPushChannel() {
        return pushChannel;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isActiveEnable() {
        return activeEnable;
    }

    public boolean isPushServiceEnabledDefault() {
        return pushServiceEnabledDefault;
    }

    public boolean isDeviceInfoEnable() {
        return deviceInfoEnable;
    }

    /**
     * Lazily creates the instance under the class lock; init itself is not synchronized and may be
     * called again, each call overwriting whatever fields it reaches.
     */
    public static synchronized AppInfo2 getInstance() {
        if (instance == null) {
            instance = new AppInfo2();
        }
        return instance;
    }

    public void init(Context context) {
        // A null Context leaves every field at its default.
        if (context == null) {
            return;
        }
        this.context = context;
        this.sdkInt = Build.VERSION.SDK_INT;
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        // API level and screen size are already set by now, so they stay filled even when the
        // package lookup below throws and the exception is only printed.
        try {
            packageName = this.context.getApplicationContext().getPackageName();
            deviceInfo = DeviceUtils2.getDeviceInfo(this.context);
            PackageManager pm = this.context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (info == null) {
                return;
            }
            // metaData is null when the application declares no meta-data entries, in which case
            // all seven values keep their defaults.
            if (info.metaData != null) {
                appId = info.metaData.getInt(PreferenceKeys.APP_ID_KEY, 0);
                // getFloat with no default yields 0.0 when the key is absent or when the manifest
                // value was not stored as a float, for example a whole number such as 4.
                sdkVersion = info.metaData.getFloat(PreferenceKeys.SDK_VERSION_META_KEY);
                appKey = info.metaData.getString(PreferenceKeys.APP_KEY_KEY);
                // getString yields null when the key is absent or the manifest value was stored as
                // a number, replacing the non-null defaults.
                pushChannel = info.metaData.getString(PreferenceKeys.PUSH_CHANNEL_KEY);
                activeEnable = info.metaData.getBoolean(PreferenceKeys.ACTIVE_ENABLE_META_KEY, true);
                pushServiceEnabledDefault = info.metaData.getBoolean(PreferenceKeys.PUSH_SERVICE_ENABLED_DEFAULT_KEY, true);
                deviceInfoEnable = info.metaData.getBoolean(PreferenceKeys.DEVICE_INFO_ENABLE_KEY, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
