package com.evrovan.passportsdk.prefs;

import android.content.Context;

import com.evrovan.passportsdk.PassportInternalConstant;

/**
 * The passport settings other parts read: the find-password page and the HTTP retry count. They
 * need no context, so getInstance takes a null one.
 */
public class PassportPrefs {
    private static final String RETRY_COUNT = "0";

    private static PassportPrefs instance;

    private PassportPrefs() {
    }

    public static synchronized PassportPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new PassportPrefs();
        }
        return instance;
    }

    public String getFindPasswordUrl() {
        return PassportInternalConstant.PASSPORT_URL_FINDPASSWORD;
    }

    public String getRetryCount() {
        return RETRY_COUNT;
    }
}
