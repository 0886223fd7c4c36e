package com.evrovan.passportsdk;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static org.junit.Assert.assertTrue;


import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.prefs.UserInfoPreferences;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.manager.QQShareManager;
import com.evrovan.passportsdk.share.manager.WeChatShareManager;
import com.evrovan.passportsdk.share.manager.WeiboShareManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the passport and share tests share. Robolectric starts the app many times in one JVM, while on a device each
 * start is a fresh process: freshProcess() clears the SDK's process-wide singletons first.
 */
public final class PassportTesting {
    /** The app's passport client (LoginActivity2), known to the stand-in server. */
    public static final String CLIENT_ID = "1001";
    public static final String CLIENT_SECRET = "gamebox";

    private static final Class<?>[] SINGLETONS = {LoginManagerFactory.class, SogouLoginManager.class,
            PassportLoginManager.class, UserInfoManager.class, UserInfoPreferences.class, RegistManager.class,
            QQLoginManager.class, ShareManagerFactory.class, QQShareManager.class, WeChatShareManager.class,
            WeiboShareManager.class, QQWapLoginManager.class};

    private PassportTesting() {
    }

    public static void freshProcess() {
        try {
            for (Class<?> type : SINGLETONS) {
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static UserEntity userEntity() {
        UserEntity entity = new UserEntity();
        entity.setClientId(CLIENT_ID);
        entity.setClientSecret(CLIENT_SECRET);
        entity.setQqMobileAppId("100000001");
        return entity;
    }


    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A listener that keeps what the SDK reported. */
    public static class Result implements IResponseUIListener {
        public volatile JSONObject data;
        public volatile Integer errorCode;

        @Override
        public void onSuccess(JSONObject result) {
            data = result;
        }

        @Override
        public void onFail(int code, String message) {
            errorCode = code;
        }

        public boolean done() {
            return data != null || errorCode != null;
        }

        public JSONObject await(String what) {
            waitUntil(what, this::done);
            assertTrue(what + " failed with " + errorCode, data != null);
            return data;
        }
    }
}
