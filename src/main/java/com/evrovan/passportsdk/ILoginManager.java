package com.evrovan.passportsdk;

import android.app.Activity;

/**
 * A way to log in to the passport (own account, QQ, Weibo, WeChat and others).
 */
public interface ILoginManager {
    String getSgid();

    void requestUserInfo(String[] fields, IResponseUIListener listener);

    void verifySgid(String sgid, IResponseUIListener listener);

    void login(Activity activity, String extra, IResponseUIListener listener, boolean isThird);

    void logout();

    void destroy();

    void getUserInfo(IResponseUIListener listener);

    String getThirdPartOpenId();
}
