package com.evrovan.passportsdk.prefs;

import android.content.Context;

/**
 * Keeps the Weibo token a share authorization returned, for the next share.
 */
public class SharePrefs {
    private static final String FILE_NAME = "pp_share";
    private static final String KEY_TOKEN = "weibo_token";

    private static SharePrefs instance;
    private Context context;

    private SharePrefs(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SharePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SharePrefs(context);
        }
        return instance;
    }

    public String getToken() {
        return PrefsUtil.getString(context, FILE_NAME, KEY_TOKEN, null);
    }

    public void saveToken(String token) {
        PrefsUtil.saveString(context, FILE_NAME, KEY_TOKEN, token);
    }

    public void clear() {
        PrefsUtil.saveString(context, FILE_NAME, KEY_TOKEN, null);
    }
}
