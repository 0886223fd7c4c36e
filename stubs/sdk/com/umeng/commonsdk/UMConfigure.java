// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (Umeng push is not served by Maven
// Central): accepts the configuration and does nothing with it.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    private UMConfigure() {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
