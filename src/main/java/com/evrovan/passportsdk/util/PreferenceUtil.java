package com.evrovan.passportsdk.util;

import android.content.Context;

import com.evrovan.passportsdk.prefs.PrefsUtil;

/**
 * The logged-in state the login managers keep: sgid, the user-info JSON, the third-party open id
 * and the login type ("1" after a QQ login).
 */
public class PreferenceUtil {
    private static final String FILE_NAME = "pp_login_state";
    private static final String KEY_SGID = "sgid";
    private static final String KEY_USERINFO = "userinfo";
    private static final String KEY_OPENID = "third_part_openid";
    private static final String KEY_LOGIN_TYPE = "login_type";

    public static String getSgid(Context context) {
        return PrefsUtil.getString(context, FILE_NAME, KEY_SGID, null);
    }

    public static void setSgid(Context context, String sgid) {
        PrefsUtil.saveString(context, FILE_NAME, KEY_SGID, sgid);
    }

    public static void removeSgid(Context context) {
        PrefsUtil.saveString(context, FILE_NAME, KEY_SGID, null);
    }

    public static String getUserinfo(Context context) {
        return PrefsUtil.getString(context, FILE_NAME, KEY_USERINFO, null);
    }

    public static void setUserinfo(Context context, String userinfo) {
        PrefsUtil.saveString(context, FILE_NAME, KEY_USERINFO, userinfo);
    }

    public static void removeUserinfo(Context context) {
        PrefsUtil.saveString(context, FILE_NAME, KEY_USERINFO, null);
    }

    public static String getThirdPartOpenId(Context context) {
        return PrefsUtil.getString(context, FILE_NAME, KEY_OPENID, null);
    }

    public static void setThirdPartOpenId(Context context, String openId) {
        PrefsUtil.saveString(context, FILE_NAME, KEY_OPENID, openId);
    }

    public static void removeThirdPartOpenId(Context context) {
        PrefsUtil.saveString(context, FILE_NAME, KEY_OPENID, null);
    }

    public static String getLoginType(Context context) {
        return PrefsUtil.getString(context, FILE_NAME, KEY_LOGIN_TYPE, null);
    }

    public static void setLoginType(Context context, String type) {
        PrefsUtil.saveString(context, FILE_NAME, KEY_LOGIN_TYPE, type);
    }

    public static void removeLoginType(Context context) {
        PrefsUtil.saveString(context, FILE_NAME, KEY_LOGIN_TYPE, null);
    }
}
