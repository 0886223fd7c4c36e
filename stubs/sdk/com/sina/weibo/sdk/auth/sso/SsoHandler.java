/*
 * Stand-in for the Weibo SDK's sign-in (com.sina.weibo.sdk.auth.sso.SsoHandler), which no package
 * registry serves. It is not the Weibo client: it opens nothing and answers from Java system
 * properties, read at each call:
 *   -Dstub.signin.weibo.installed=true  Weibo counts as installed; unset: not installed.
 *   -Dstub.signin.weibo.uid=UID         authorize() completes for this account with uid=UID,
 *                                       access_token="stub-weibo-token-UID", expires_in=7776000,
 *                                       refresh_token="stub-weibo-refresh-UID"; unset: cancelled.
 * The answer is posted to the main thread. The fields mAuthListener, REQUEST_CODE_SSO_AUTH and
 * mSSOAuthRequestCode are kept because WeiboAssistActivity sets them by reflection.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static final int REQUEST_CODE_SSO_AUTH = 32973;

    private WeiboAuthListener mAuthListener;
    private int mSSOAuthRequestCode;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        mAuthListener = listener;
        mSSOAuthRequestCode = REQUEST_CODE_SSO_AUTH;
        final String uid = System.getProperty("stub.signin.weibo.uid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WeiboAuthListener l = mAuthListener;
                if (l == null) {
                    return;
                }
                if (TextUtils.isEmpty(uid)) {
                    l.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", "stub-weibo-token-" + uid);
                values.putString("expires_in", "7776000");
                values.putString("refresh_token", "stub-weibo-refresh-" + uid);
                l.onComplete(values);
            }
        });
    }

    /** Replies come straight to the listener here, never through an activity result. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    public boolean isWeiboAppInstalled() {
        return Boolean.parseBoolean(System.getProperty("stub.signin.weibo.installed"));
    }
}
