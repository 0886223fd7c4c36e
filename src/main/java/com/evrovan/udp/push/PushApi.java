/*
 * Exposes a static push API that an app calls to start, bind, unbind and report to a push service
 * running in one or more installed packages. Most calls read the "appid" integer and "appkey"
 * string from the app's manifest meta-data, save the app id under "push_service_setting", and
 * build an intent naming a "method" or "command". They then start PushService in every package
 * returned by DeviceUtils2.getPushAppList, copying the extras across. Shared state is the static
 * channel plus PushPrefs entries, including per-report next-allowed times that throttle activity
 * reports to one per 10 seconds. startPushWithChannel sets the channel, then sends start_push and
 * then bind_push, so the bind carries that channel.
 */
package com.evrovan.udp.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.udp.httprequest.core.HttpCallback;
import com.evrovan.udp.push.tag.TagManager;
import com.evrovan.udp.push.util.ByteUtil;
import com.evrovan.udp.push.util.DeviceUtil;
import com.evrovan.udp.push.util.DeviceUtils2;
import com.evrovan.udp.push.util.PushLog;
import com.evrovan.udp.push.util.PushPrefs;
import com.evrovan.udp.push.util.PushSdkUtil;

import java.util.ArrayList;

public class PushApi
{
    /**
     * Channel label sent with bind_push; set by startPushWithChannel and replaced by
     * "channel_null" at bind time if still empty or null.
     */
    private static String channel = "";
    private static final int DELAY_MILLIS = 10000;

    /**
     * Availability is decided only by PushSdkUtil.checkAppConfig; dispatchToPushService also turns
     * push off in prefs when this same check fails.
     */
    public static boolean isPushAvailable(final Context context) {
        return PushSdkUtil.checkAppConfig(context);
    }

    public static void setPushEnabled(final Context context, final boolean enabled) {
        PushPrefs.setPushEnabled(context, enabled);
    }

    public static boolean isPushEnabled(final Context context) {
        return PushPrefs.isPushEnabled(context);
    }

    public static void setServiceEnabled(final Context context, final boolean enabled) {
        PushPrefs.setServiceEnabled(context, enabled);
    }

    public static boolean isRegistered(final Context context) {
        return PushPrefs.isRegistered(context);
    }

    /**
     * Sends "bind_push" with app id, key, app version, package, SDK version, the recorded SDK
     * version and channel; does nothing if the manifest has no meta-data, and any exception is
     * only logged.
     */
    public static void bindPush(final Context context) {
        if (context == null) {
            return;
        }
        try {
            final String packageName = context.getPackageName();
            // 128 is PackageManager.GET_META_DATA, without which applicationInfo.metaData would
            // not be filled in.
            final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 128);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // The app id is stored in meta-data as an integer and turned into text; a missing
                // key gives "0", and a value of 12345 gives "12345".
                final String appId = new StringBuilder().append("").append(applicationInfo.metaData.getInt("appid", 0)).toString();
                final String appKey = applicationInfo.metaData.getString("appkey");
                // commit() writes synchronously, so the app id is saved before the services are
                // started.
                PushPrefs.getPrefs(context, "push_service_setting").edit().putString("appid", appId).commit();
                final Intent methodIntent = createMethodIntent(context);
                methodIntent.putExtra("method", "bind_push");
                methodIntent.putExtra("app_id", appId);
                methodIntent.putExtra("app_key", appKey);
                methodIntent.putExtra("app_version", DeviceUtil.getAppVersion(context));
                methodIntent.putExtra("package", packageName);
                methodIntent.putExtra("sdk_version", getSdkVersion());
                methodIntent.putExtra("record_sdk_version", PushPrefs.getRecordSdkVersion(context));
                // Only the static field is changed, so later binds reuse "channel_null" until
                // startPushWithChannel sets a new channel.
                if (TextUtils.isEmpty(channel)) {
                    channel = "channel_null";
                }
                methodIntent.putExtra("sg_push_channel", channel);
                dispatchToPushService(context, methodIntent);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends an "activity" report carrying only package, app id and key, throttled through a stored
     * next-allowed time.
     */
    public static void reportActivity(final Context context) {
        if (context == null) {
            return;
        }
        // Skip the report until the stored next-report time has passed
        final long nextReportTime = PushPrefs.getNextActivityReportTime(context);
        final long currentTimeMillis = System.currentTimeMillis();
        if (nextReportTime != 0L && currentTimeMillis < nextReportTime) {
            return;
        }
        // The next allowed time is stored before the send and whether or not it succeeds: with a
        // stored 0 and now=1000 the report goes out and 11000 is stored, a call at 5000 returns
        // early, and a call at 11000 passes because the check is strictly less-than.
        PushPrefs.setNextActivityReportTime(context, currentTimeMillis + 10000L);
        try {
            final String packageName = context.getPackageName();
            final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 128);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                final String appId = new StringBuilder().append("").append(applicationInfo.metaData.getInt("appid", 0)).toString();
                final String appKey = applicationInfo.metaData.getString("appkey");
                PushPrefs.getPrefs(context, "push_service_setting").edit().putString("appid", appId).commit();
                final Intent methodIntent = createMethodIntent(context);
                methodIntent.putExtra("method", "activity");
                methodIntent.putExtra("package", packageName);
                methodIntent.putExtra("app_id", appId);
                methodIntent.putExtra("app_key", appKey);
                dispatchToPushService(context, methodIntent);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as reportActivity but with method "in_activity" and its own stored time, so the
     * two reports throttle separately.
     */
    public static void reportInActivity(final Context context) {
        if (context == null) {
            return;
        }
        // Skip the report until the stored next-report time has passed
        final long nextReportTime = PushPrefs.getNextInActivityReportTime(context);
        final long currentTimeMillis = System.currentTimeMillis();
        if (nextReportTime != 0L && currentTimeMillis < nextReportTime) {
            return;
        }
        PushPrefs.setNextInActivityReportTime(context, currentTimeMillis + 10000L);
        try {
            final String packageName = context.getPackageName();
            final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 128);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                final String appId = new StringBuilder().append("").append(applicationInfo.metaData.getInt("appid", 0)).toString();
                final String appKey = applicationInfo.metaData.getString("appkey");
                PushPrefs.getPrefs(context, "push_service_setting").edit().putString("appid", appId).commit();
                final Intent methodIntent = createMethodIntent(context);
                methodIntent.putExtra("method", "in_activity");
                methodIntent.putExtra("package", packageName);
                methodIntent.putExtra("app_id", appId);
                methodIntent.putExtra("app_key", appKey);
                dispatchToPushService(context, methodIntent);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the CLICK_ACK action rather than the METHOD intent and sets no "method" extra;
     * dispatchToPushService keeps the action when it copies the extras, so the services can tell
     * the two apart.
     */
    public static void sendClickAck(final Context context, final String appId, final String messageId) {
        if (context == null) {
            return;
        }
        try {
            final Intent intent = new Intent("com.evrovan.pushservice.action.payload.CLICK_ACK");
            intent.putExtra("app_id", appId);
            intent.putExtra("message_id", messageId);
            dispatchToPushService(context, intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the push services to unbind targetPackage, on behalf of the calling app.
     */
    static void unbindPush(final Context context, final String targetPackage) {
        if (context == null) {
            return;
        }
        try {
            final String packageName = context.getPackageName();
            // A package never unbinds itself through this path; the call returns silently when the
            // target is the caller.
            if (packageName.equals(targetPackage)) {
                return;
            }
            final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 128);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                final String appId = new StringBuilder().append("").append(applicationInfo.metaData.getInt("appid", 0)).toString();
                final String appKey = applicationInfo.metaData.getString("appkey");
                // Unlike the other methods this uses the getPrefs overload that also takes the
                // package name.
                PushPrefs.getPrefs(context, packageName, "push_service_setting").edit().putString("appid", appId).commit();
                final Intent methodIntent = createMethodIntent(context);
                methodIntent.putExtra("method", "unbind_push");
                methodIntent.putExtra("package", targetPackage);
                methodIntent.putExtra("app_id", appId);
                methodIntent.putExtra("app_key", appKey);
                dispatchToPushService(context, methodIntent);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The channel must be set before startPush, because startPush ends in bindPush, which reads
     * it.
     */
    public static void startPushWithChannel(final Context context, final String channel) {
        PushApi.channel = channel;
        TagManager.getInstance().init(context);
        startPush(context, true, false);
    }

    /**
     * Leaves the channel and TagManager untouched, so the bind that follows uses whatever channel
     * an earlier call set, or "channel_null".
     */
    public static void startPushDirect(final Context context) {
        startPush(context, true, true);
    }

    /**
     * Sends "start_push" with direct_connect, then "bind_push" when bind is true; both public
     * entry points pass true for bind.
     */
    static void startPush(final Context context, final boolean bind, final boolean directConnect) {
        if (context == null) {
            return;
        }
        String versionName = null;
        String signature = null;
        String packageName = null;
        // Stays 0.0f when meta-data is missing, which then fails the version comparison below.
        float manifestSdkVersion = 0.0f;
        try {
            packageName = context.getPackageName();
            final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 128);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // Despite its name this variable holds the app id read from meta-data, and
                // signature holds the app key.
                versionName = new StringBuilder().append("").append(applicationInfo.metaData.getInt("appid", 0)).toString();
                signature = applicationInfo.metaData.getString("appkey");
                manifestSdkVersion = applicationInfo.metaData.getFloat("SdkVersion");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Compares the manifest's "SdkVersion" float, as text, with "4.1"; a mismatch only
            // logs a stack trace and startup continues.
            if (String.valueOf(manifestSdkVersion).equals("4.1") ^ true) {
                throw new Exception("sdkVersion_in_manifest_isn't_sdkVersion_in_jar! ");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // If meta-data could not be read, the saved app id and the extras below are null.
        PushPrefs.getPrefs(context, "push_service_setting").edit().putString("appid", versionName).commit();
        final Intent methodIntent = createMethodIntent(context);
        methodIntent.putExtra("method", "start_push");
        methodIntent.putExtra("app_id", versionName);
        methodIntent.putExtra("app_key", signature);
        methodIntent.putExtra("package", packageName);
        methodIntent.putExtra("direct_connect", directConnect);
        dispatchToPushService(context, methodIntent);
        // bind_push is sent after start_push, so the services receive the start first.
        if (bind) {
            bindPush(context);
        }
    }

    /**
     * Rebuilds the given intent's action and extras on a fresh intent for each listed package and
     * starts PushService there; every exception is caught and logged.
     */
    static void dispatchToPushService(Context context, final Intent intent) {
        boolean directConnect = false;
        PushLog.log("TAG", "startPushService");
        if (context == null) {
            return;
        }
        try {
            // A failed config check only switches push off in prefs; dispatching still goes ahead.
            if (!PushSdkUtil.checkAppConfig(context)) {
                setPushEnabled(context, false);
            }
            String method = "";
            String appId = "";
            String appKey = "";
            String packageName = "";
            String appVersion = "";
            String sdkVersion = "";
            String messageId = "";
            String data = "";
            String recordSdkVersion = "";
            String pushChannel = "";
            if (intent != null) {
                final Bundle extras = intent.getExtras();
                // Extras the caller did not set come back as null strings, and direct_connect as
                // false, and they are forwarded that way.
                method = extras.getString("method");
                appId = extras.getString("app_id");
                appKey = extras.getString("app_key");
                packageName = extras.getString("package");
                appVersion = extras.getString("app_version");
                sdkVersion = extras.getString("sdk_version");
                directConnect = extras.getBoolean("direct_connect");
                messageId = extras.getString("message_id");
                data = extras.getString("data");
                recordSdkVersion = extras.getString("record_sdk_version");
                pushChannel = extras.getString("sg_push_channel");
            }
            // A null list stops the dispatch, while an empty list simply starts no service.
            final ArrayList<String> appList = DeviceUtils2.getPushAppList(context);
            if (appList == null) {
                return;
            }
            PushLog.log("TAG", "appList size:" + appList.size());
            for (int i = 0; i < appList.size(); ++i) {
                final String appPackage = appList.get(i);
                PushLog.log("TAG", "name:" + appPackage);
                final Intent serviceIntent = new Intent();
                serviceIntent.setAction(intent.getAction());
                // The explicit component targets PushService inside each listed package, so one
                // call can reach services in several apps.
                serviceIntent.setComponent(new ComponentName(appPackage, PushService.class.getName()));
                serviceIntent.putExtra("method", method);
                serviceIntent.putExtra("app_id", appId);
                serviceIntent.putExtra("app_key", appKey);
                serviceIntent.putExtra("package", packageName);
                serviceIntent.putExtra("direct_connect", directConnect);
                serviceIntent.putExtra("app_version", appVersion);
                serviceIntent.putExtra("sdk_version", sdkVersion);
                serviceIntent.putExtra("message_id", messageId);
                serviceIntent.putExtra("data", data);
                serviceIntent.putExtra("record_sdk_version", recordSdkVersion);
                serviceIntent.putExtra("sg_push_channel", pushChannel);
                context.startService(serviceIntent);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the METHOD-action intent that all "method" calls start from; the context argument is
     * not read.
     */
    private static Intent createMethodIntent(final Context context) {
        final Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");
        if (Build.VERSION.SDK_INT >= 12) {
            // 32 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, a flag that exists from API 12, hence
            // the version check.
            intent.setFlags(32);
        }
        return intent;
    }

    /**
     * Same as createMethodIntent but with the COMMAND action, used for the "command" extras of the
     * LBS calls.
     */
    private static Intent createCommandIntent(final Context context) {
        final Intent intent = new Intent("com.evrovan.pushservice.action.COMMAND");
        if (Build.VERSION.SDK_INT >= 12) {
            intent.setFlags(32);
        }
        return intent;
    }

    /**
     * Sends raw bytes as text made by ByteUtil.encode, with only the app id and no key, and
     * without writing the app id to prefs.
     */
    public static void sendMessageToServer(final Context context, final byte[] data) {
        if (context == null) {
            return;
        }
        try {
            final String packageName = context.getPackageName();
            final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 128);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                final String appId = new StringBuilder().append("").append(applicationInfo.metaData.getInt("appid", 0)).toString();
                final String encoded = ByteUtil.encode(data);
                final Intent methodIntent = createMethodIntent(context);
                methodIntent.putExtra("method", "send_msg_to_server");
                methodIntent.putExtra("app_id", appId);
                methodIntent.putExtra("data", encoded);
                dispatchToPushService(context, methodIntent);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setReportEnabled(final Context context, final boolean enabled) {
        PushPrefs.setReportEnabled(context, enabled);
    }

    public static boolean isStatisticsEnabled(final Context context) {
        return PushPrefs.isStatisticsEnabled(context);
    }

    public static void setStatisticsEnabled(final Context context, final boolean enabled) {
        PushPrefs.setStatisticsEnabled(context, enabled);
    }

    public static boolean isLbsEnabled(final Context context) {
        return PushPrefs.isMapSdkEnabled(context);
    }

    public static String getRegistrationId(final Context context) {
        return PushPrefs.getClientId(context);
    }

    /**
     * Asks every listed PushService to start LBS, through startServicesWithIntent rather than
     * dispatchToPushService.
     */
    public static void startLbs(final Context context) {
        if (context == null) {
            return;
        }
        try {
            final Intent commandIntent = createCommandIntent(context);
            commandIntent.putExtra("command", "lbs_start");
            startServicesWithIntent(context, commandIntent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null context reports not connected instead of reaching PushPrefs.
     */
    public static boolean isConnected(final Context context) {
        return context != null && PushPrefs.isConnected(context);
    }

    public static void stopLbs(final Context context) {
        if (context == null) {
            return;
        }
        try {
            final Intent commandIntent = createCommandIntent(context);
            commandIntent.putExtra("command", "lbs_stop");
            startServicesWithIntent(context, commandIntent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike dispatchToPushService this reuses one intent, changing only its component before each
     * startService call, so every package receives the same action and extras.
     */
    static void startServicesWithIntent(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            final ArrayList<String> appList = DeviceUtils2.getPushAppList(context);
            if (appList == null) {
                return;
            }
            for (int i = 0; i < appList.size(); ++i) {
                intent.setComponent(new ComponentName(appList.get(i), PushService.class.getName()));
                context.startService(intent);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the same client id as getRegistrationId, but gives null for a null context.
     */
    public static String getToken(final Context context) {
        if (context == null) {
            return null;
        }
        return PushPrefs.getClientId(context);
    }

    /**
     * This string is the value the manifest's SdkVersion is checked against in startPush and is
     * sent as sdk_version in bind_push.
     */
    public static String getSdkVersion() {
        return "4.1";
    }

    /**
     * Each tag call goes straight to the TagManager singleton, which reports its result through
     * httpCallback.
     */
    public static void addTags(final String[] tags, final boolean flag, final HttpCallback httpCallback) {
        TagManager.getInstance().addTags(tags, flag, httpCallback);
    }

    public static void removeTags(final String[] tags, final boolean flag, final HttpCallback httpCallback) {
        TagManager.getInstance().removeTags(tags, flag, httpCallback);
    }

    public static void clearTags(final boolean flag, final HttpCallback httpCallback) {
        TagManager.getInstance().clearTags(flag, httpCallback);
    }

    public static void getTags(final boolean flag, final HttpCallback httpCallback) {
        TagManager.getInstance().getTags(flag, httpCallback);
    }

    public static void listTags(final boolean flag, final HttpCallback httpCallback) {
        TagManager.getInstance().listTags(flag, httpCallback);
    }

    public static String getAppInfo(final Context context) {
        if (context == null) {
            return null;
        }
        return DeviceUtils2.getAppInfo(context);
    }

    /**
     * Returns 0 for a null context; otherwise the value comes from PushPrefs.
     */
    public static long getLastLbsTime(final Context context) {
        if (context == null) {
            return 0L;
        }
        return PushPrefs.getLastLbsTime(context);
    }
}
