package com.evrovan.passportsdk.util;

import android.content.Context;

/**
 * The running application, for code that has no context handed to it; null when none can be had.
 */
public class ContextUtil {

    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
