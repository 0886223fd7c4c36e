/*
 * Stand-in for the Xiaomi account SDK's sign-in (com.xiaomi.account.openauth.XiaomiOAuthorize),
 * which no package registry serves. It is not the Xiaomi account app: it opens nothing and answers
 * from a Java system property, read when the result is asked for:
 *   -Dstub.signin.xiaomi.openid=OPENID  the authorization code is "stub-mi-code-OPENID" (to be
 *                                       swapped for a token at account.xiaomi.com/oauth2/token);
 *                                       unset: the user cancels (OperationCanceledException).
 */
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

public class XiaomiOAuthorize {

    public XiaomiOAuthorize setAppId(long appId) {
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        return this;
    }

    public XiaomiOAuthorize setKeepCookies(boolean keepCookies) {
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        return new XiaomiOAuthFuture<XiaomiOAuthResults>() {
            @Override
            public XiaomiOAuthResults getResult(long timeout, TimeUnit unit) throws OperationCanceledException {
                String openid = System.getProperty("stub.signin.xiaomi.openid");
                if (TextUtils.isEmpty(openid)) {
                    throw new OperationCanceledException("cancelled");
                }
                return new XiaomiOAuthResults("stub-mi-code-" + openid, 0, null);
            }
        };
    }
}
