/*
 * Stand-in for the WeChat SDK internal that sends a request straight to a WeChat activity
 * (com.tencent.mm.sdk.a.a_2, a shrunk name kept as WechatPayManager calls it), which no package
 * registry serves. There is no WeChat here, so nothing is sent: a() always answers false and the
 * caller falls back to IWXAPI.sendReq (see openapi/WXApiStandIn.java).
 */
package com.tencent.mm.sdk.a;

import android.content.Context;
import android.os.Bundle;

public final class a_2 {

    private a_2() {
    }

    /** The target of a direct send: WeChat's package (W), activity (X), extras (Z) and flags. */
    public static class a_3 {
        public String W;
        public String X;
        public Bundle Z;
        public int flags;
    }

    public static boolean a(Context context, a_3 target) {
        return false;
    }
}
