package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.udp.push.config.PreferenceKeys;
import com.evrovan.udp.push.config.PushConstants;

/**
 * The push settings, in files named "&lt;package&gt;.&lt;name&gt;" (push_service_setting and
 * push_service_setting_bind) that the app's process, the push service's process and other push
 * apps (through createPackageContext) all read.
 */
public class PushPrefs {

    private static final String PUSH_ENABLED = "push_enabled";
    private static final String REPORT_ENABLED = "report_enabled";
    private static final String STATISTICS_ENABLED = "statistics_enabled";
    private static final String LAST_LBS_TIME = "last_lbs_time";

    public static SharedPreferences getPrefs(Context context, String name) {
        return getPrefs(context, context.getPackageName(), name);
    }

    @SuppressWarnings("deprecation")
    public static SharedPreferences getPrefs(Context context, String packageName, String name) {
        return context.getSharedPreferences(packageName + "." + name, Context.MODE_MULTI_PROCESS);
    }

    private static SharedPreferences settings(Context context) {
        return getPrefs(context, PreferenceKeys.PUSH_SERVICE_SETTING);
    }

    private static void putLong(Context context, String key, long value) {
        settings(context).edit().putLong(key, value).commit();
    }

    private static void putInt(Context context, String key, int value) {
        settings(context).edit().putInt(key, value).commit();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        settings(context).edit().putBoolean(key, value).commit();
    }

    public static String getClientId(Context context) {
        return settings(context).getString(PreferenceKeys.CLIENT_ID_KEY, "");
    }

    public static void setClientId(Context context, String clientId) {
        settings(context).edit().putString(PreferenceKeys.CLIENT_ID_KEY, clientId).commit();
    }

    public static boolean isRegistered(Context context) {
        return !TextUtils.isEmpty(getClientId(context));
    }

    public static long getLastConnectTime(Context context) {
        return settings(context).getLong(PreferenceKeys.LAST_CONNECT_TIME, 0);
    }

    public static void setLastConnectTime(Context context, long time) {
        putLong(context, PreferenceKeys.LAST_CONNECT_TIME, time);
    }

    public static long getNextConnectTime(Context context) {
        return settings(context).getLong(PreferenceKeys.NEXT_CONNECT_TIME, 0);
    }

    public static void setNextConnectTime(Context context, long time) {
        putLong(context, PreferenceKeys.NEXT_CONNECT_TIME, time);
    }

    public static int getWifiNums(Context context) {
        return settings(context).getInt(PreferenceKeys.WIFI_NUMS, 0);
    }

    public static void setWifiNums(Context context, int nums) {
        putInt(context, PreferenceKeys.WIFI_NUMS, nums);
    }

    public static int getMobileNums(Context context) {
        return settings(context).getInt(PreferenceKeys.MOBILE_NUMS, 0);
    }

    public static void setMobileNums(Context context, int nums) {
        putInt(context, PreferenceKeys.MOBILE_NUMS, nums);
    }

    public static void setLastNetType(Context context, String netType) {
        settings(context).edit().putString(PreferenceKeys.LAST_NET_TYPE, netType).commit();
    }

    public static void setNextLogTime(Context context, long time) {
        putLong(context, PreferenceKeys.NEXT_LOG_TIME, time);
    }

    public static void setLastActiveTime(Context context, long time) {
        putLong(context, PreferenceKeys.LAST_ACTIVE_TS, time);
    }

    public static boolean isConnected(Context context) {
        return settings(context).getBoolean(PreferenceKeys.IS_CONNECTED, false);
    }

    public static void setConnected(Context context, boolean connected) {
        putBoolean(context, PreferenceKeys.IS_CONNECTED, connected);
    }

    public static boolean isMapSdkEnabled(Context context) {
        return settings(context).getBoolean(PushConstants.TransportKeys.SchedulerSettings.MAP_SDK_STATE, false);
    }

    public static void setMapSdkEnabled(Context context, boolean enabled) {
        putBoolean(context, PushConstants.TransportKeys.SchedulerSettings.MAP_SDK_STATE, enabled);
    }

    public static boolean isActiveEnabled(Context context) {
        return settings(context).getBoolean(PreferenceKeys.ACTIVE_ENABLE, false);
    }

    public static void setActiveEnabled(Context context, boolean enabled) {
        putBoolean(context, PreferenceKeys.ACTIVE_ENABLE, enabled);
    }

    public static boolean isErrologUploadFlag(Context context) {
        return settings(context).getBoolean(PreferenceKeys.ERROLOG_UPLOAD_FLAG, false);
    }

    public static void setErrologUploadFlag(Context context, boolean flag) {
        putBoolean(context, PreferenceKeys.ERROLOG_UPLOAD_FLAG, flag);
    }

    public static boolean isCommlogUploadFlag(Context context) {
        return settings(context).getBoolean(PreferenceKeys.COMMLOG_UPLOAD_FLAG, false);
    }

    public static void setCommlogUploadFlag(Context context, boolean flag) {
        putBoolean(context, PreferenceKeys.COMMLOG_UPLOAD_FLAG, flag);
    }

    public static long getCommlogUploadNextTime(Context context) {
        return settings(context).getLong(PreferenceKeys.COMMLOG_UPLOAD_NEXT_TIME, 0);
    }

    public static void setCommlogUploadNextTime(Context context, long time) {
        putLong(context, PreferenceKeys.COMMLOG_UPLOAD_NEXT_TIME, time);
    }

    /**
     * Whether this app handles push messages; the push service itself runs on
     * push_service_enabled (setServiceEnabled).
     */
    public static boolean isPushEnabled(Context context) {
        return settings(context).getBoolean(PUSH_ENABLED, true);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        putBoolean(context, PUSH_ENABLED, enabled);
    }

    public static void setServiceEnabled(Context context, boolean enabled) {
        putBoolean(context, PreferenceKeys.PUSH_SERVICE_ENABLED, enabled);
    }

    public static String getRecordSdkVersion(Context context) {
        return settings(context).getString(PreferenceKeys.SDK_VERSION_KEY, "");
    }

    public static void saveVersion(Context context, String version) {
        settings(context).edit().putString(PreferenceKeys.SDK_VERSION_KEY, version).commit();
    }

    public static long getNextActivityReportTime(Context context) {
        return settings(context).getLong(PreferenceKeys.NEXT_ACTIVE_TIME, 0);
    }

    public static void setNextActivityReportTime(Context context, long time) {
        putLong(context, PreferenceKeys.NEXT_ACTIVE_TIME, time);
    }

    public static long getNextInActivityReportTime(Context context) {
        return settings(context).getLong(PreferenceKeys.NEXT_INACTIVE_TIME, 0);
    }

    public static void setNextInActivityReportTime(Context context, long time) {
        putLong(context, PreferenceKeys.NEXT_INACTIVE_TIME, time);
    }

    public static void setReportEnabled(Context context, boolean enabled) {
        putBoolean(context, REPORT_ENABLED, enabled);
    }

    public static boolean isStatisticsEnabled(Context context) {
        return settings(context).getBoolean(STATISTICS_ENABLED, true);
    }

    public static void setStatisticsEnabled(Context context, boolean enabled) {
        putBoolean(context, STATISTICS_ENABLED, enabled);
    }

    public static long getLastLbsTime(Context context) {
        return settings(context).getLong(LAST_LBS_TIME, 0);
    }

    public static void setLastLbsTime(Context context, long time) {
        putLong(context, LAST_LBS_TIME, time);
    }

    public static boolean isNotificationEnabled(Context context) {
        return settings(context).getBoolean(PreferenceKeys.NOTI_DISPLAY, true);
    }
}
