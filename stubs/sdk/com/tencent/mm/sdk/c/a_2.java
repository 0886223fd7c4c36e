/*
 * Stand-in for the WeChat SDK internals that read WeChat's shared settings through its content
 * provider (com.tencent.mm.sdk.c.a_2, with b_2 = the provider's address and a_3 = the typed-value
 * reader; shrunk names kept as WechatPayManager calls them), which no package registry serves.
 * No WeChat provider is installed here, so queries on CONTENT_URI find nothing.
 */
package com.tencent.mm.sdk.c;

import android.net.Uri;

public final class a_2 {

    private a_2() {
    }

    public static final class b_2 {
        public static final Uri CONTENT_URI = Uri.parse("content://com.tencent.mm.sdk.comm.provider/sharedpref");

        private b_2() {
        }
    }

    /** Turns a stored value back into its type: 1 int, 2 long, 3 string, 4 boolean, 5 float, 6 double. */
    public static final class a_3 {

        private a_3() {
        }

        public static Object a(int type, String value) {
            try {
                switch (type) {
                    case 1:
                        return Integer.valueOf(value);
                    case 2:
                        return Long.valueOf(value);
                    case 3:
                        return value;
                    case 4:
                        return Boolean.valueOf(value);
                    case 5:
                        return Float.valueOf(value);
                    case 6:
                        return Double.valueOf(value);
                    default:
                        return null;
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
