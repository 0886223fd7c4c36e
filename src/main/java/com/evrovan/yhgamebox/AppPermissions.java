/*
 * Holds the string name of the app's custom push-receive permission as a constant.
 */
package com.evrovan.yhgamebox;

public final class AppPermissions {

    public static final class PushPermissions {

        public static final String MIPUSH_RECEIVE = "com.evrovan.yhgamebox.permission.MIPUSH_RECEIVE";
    }
}
