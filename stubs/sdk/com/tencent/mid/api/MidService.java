// Stand-in for Tencent MID's com.tencent.mid.api.MidService (not served by Maven Central): answers
// a stable device id, made once per install and kept in the app's preferences.
package com.tencent.mid.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class MidService {

    private static final String PREFS = "mid_stand_in";
    private static final String KEY_MID = "mid";

    private MidService() {
    }

    public static synchronized String getMid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String mid = prefs.getString(KEY_MID, null);
        if (mid == null) {
            mid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_MID, mid).commit();
        }
        return mid;
    }
}
