package com.evrovan.passportsdk;

import android.app.Activity;

/**
 * Asks whether a third-party login's client app is there and supports single sign-on.
 */
public interface IOtherSettingManager {
    boolean isInstalled(Activity activity);

    boolean isSupportSSOLogin(Activity activity);
}
