package com.evrovan.passportsdk.prefs;

import android.content.Context;

/**
 * Remembers the WeChat app this SDK last sent a request for, and what the request was (1 login,
 * 2 share) under one key, so WXEntryActivity can route WeChat's reply to the right manager.
 */
public class LoginPreferences {
    private static final String FILE_NAME = "pp_login";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_CLIENT_SECRET = "client_secret";
    private static final String KEY_ACTION_TYPE = "action_type";

    private Context context;

    public LoginPreferences(Context context) {
        this.context = context.getApplicationContext();
    }

    public void saveAppInfo(String appId, String clientId, String clientSecret) {
        saveAppId(appId);
        PrefsUtil.saveString(context, FILE_NAME, KEY_CLIENT_ID, clientId);
        PrefsUtil.saveString(context, FILE_NAME, KEY_CLIENT_SECRET, clientSecret);
    }

    public void saveAppId(String appId) {
        PrefsUtil.saveString(context, FILE_NAME, KEY_APP_ID, appId);
    }

    public String getAppId() {
        return PrefsUtil.getString(context, FILE_NAME, KEY_APP_ID, null);
    }

    public String getClientId() {
        return PrefsUtil.getString(context, FILE_NAME, KEY_CLIENT_ID, null);
    }

    public String getClientSecret() {
        return PrefsUtil.getString(context, FILE_NAME, KEY_CLIENT_SECRET, null);
    }

    public void setLoginType(int type) {
        setActionType(type);
    }

    public void setAuthType(int type) {
        setActionType(type);
    }

    public int getActionType() {
        return Integer.parseInt(PrefsUtil.getString(context, FILE_NAME, KEY_ACTION_TYPE, "0"));
    }

    public void clearLoginResultInfo() {
        setActionType(0);
    }

    public void clearAuthType() {
        setActionType(0);
    }

    private void setActionType(int type) {
        PrefsUtil.saveString(context, FILE_NAME, KEY_ACTION_TYPE, String.valueOf(type));
    }
}
