/*
 * Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent), which no package
 * registry serves. It is not the QQ client: it opens nothing and answers from two Java system
 * properties, read at each call:
 *   -Dstub.signin.qq.installed=true   QQ counts as installed (isSupportSSOLogin); unset: not installed.
 *   -Dstub.signin.qq.openid=OPENID    login completes for this account with
 *                                     {"openid":OPENID,"access_token":"stub-qq-token-OPENID","expires_in":"7776000"},
 *                                     and shares report success; unset: login and share are cancelled.
 * Answers are posted to the main thread, as the client's reply would arrive later. The last share
 * bundle is kept in lastShareParams for tests to inspect.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static volatile Bundle lastShareParams;

    private String accessToken;
    private String openId;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Replies come straight to the listener here, never through an activity result. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static String account() {
        return System.getProperty("stub.signin.qq.openid");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openid = account();
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(openid)) {
                    listener.onCancel();
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("openid", openid);
                    result.put("access_token", "stub-qq-token-" + openid);
                    result.put("expires_in", "7776000");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(result);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }

    public void releaseResource() {
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expiresAt;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return Boolean.parseBoolean(System.getProperty("stub.signin.qq.installed"));
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    private void share(Bundle params, final IUiListener listener) {
        lastShareParams = params;
        final boolean ok = !TextUtils.isEmpty(account());
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onComplete(new JSONObject());
                } else {
                    listener.onCancel();
                }
            }
        });
    }
}
