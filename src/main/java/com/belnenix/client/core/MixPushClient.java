package com.belnenix.client.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belnenix.client.huawei.HuaweiPushManager;
import com.belnenix.client.mipush.MiPushManager;
import com.belnenix.client.pojo.MixPushMessage;
import com.belnenix.client.sogopush.SogoPushManager;
import com.belnenix.client.umeng.UmengPushManager;
import com.cjz.clog.CLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picks the push vendor for this phone (Huawei, Xiaomi, otherwise the own push SDK "sogo"; Umeng
 * only by name) and hands every vendor's messages to the app's MixPushIntentService.
 */
public class MixPushClient {
    private static final String tag = "MixPushClient";

    private static final Map<String, IMixPushManager> pushManagers = new LinkedHashMap<>();
    private static IMixPushManager usePushManager;
    private static Class<? extends MixPushIntentService> pushIntentServiceClass;
    private static boolean debug;
    private static String defaultPushName;

    static {
        addManager(new SogoPushManager());
        addManager(new HuaweiPushManager());
        addManager(new MiPushManager());
        addManager(new UmengPushManager());
    }

    public static IMixMessageProvider defaultProvider = new IMixMessageProvider() {
        @Override
        public void onReceivePassThroughMessage(Context context, MixPushMessage message) {
            startPushIntentService(context, MixPushIntentService.ACTION_PASS_THROUGH, message);
        }

        @Override
        public void onNotificationMessageClicked(Context context, MixPushMessage message) {
            startPushIntentService(context, MixPushIntentService.ACTION_CLICKED, message);
        }
    };

    private static void addManager(IMixPushManager manager) {
        pushManagers.put(manager.getName(), manager);
    }

    /**
     * @param pushName the vendor to use; null picks one for the phone
     */
    public static void init(boolean debug, String pushName) {
        MixPushClient.debug = debug;
        MixPushClient.defaultPushName = pushName;
    }

    public static void setPushIntentService(Class<? extends MixPushIntentService> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }

    private static void startPushIntentService(Context context, String action, MixPushMessage message) {
        if (pushIntentServiceClass == null) {
            return;
        }
        Intent intent = new Intent(context, pushIntentServiceClass);
        intent.setAction(action);
        intent.putExtra("message", message);
        context.startService(intent);
    }

    private static IMixPushManager pickManager() {
        if (defaultPushName != null && pushManagers.containsKey(defaultPushName)) {
            return pushManagers.get(defaultPushName);
        }
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return pushManagers.get(HuaweiPushManager.NAME);
        }
        if (manufacturer.contains("xiaomi")) {
            return pushManagers.get(MiPushManager.NAME);
        }
        return pushManagers.get(SogoPushManager.NAME);
    }

    private static void register(Context context, IMixPushManager manager, ITokenListener listener) {
        usePushManager = manager;
        if (debug) {
            CLog.e(tag, "use push: " + manager.getName());
        }
        manager.setMessageProvider(defaultProvider);
        manager.registerPush(context, listener);
    }

    public static void registerPush(Context context, ITokenListener listener) {
        register(context, pickManager(), listener);
    }

    public static void registerPushByName(Context context, String name, ITokenListener listener) {
        IMixPushManager manager = pushManagers.get(name);
        if (manager != null) {
            register(context, manager, listener);
        }
    }

    public static void unRegisterPush(Context context) {
        for (IMixPushManager manager : pushManagers.values()) {
            if (!manager.isDisable()) {
                manager.unRegisterPush(context);
            }
        }
    }

    public static void activityCreate(Context context) {
        if (usePushManager != null) {
            usePushManager.activityCreate(context);
        }
    }

    public static String getUsePushName() {
        return usePushManager == null ? null : usePushManager.getName();
    }

    public static HashMap<String, String> platformsToken(Context context) {
        HashMap<String, String> tokens = new HashMap<>();
        for (IMixPushManager manager : pushManagers.values()) {
            tokens.put(manager.getName(), manager.getToken(context));
        }
        return tokens;
    }
}
