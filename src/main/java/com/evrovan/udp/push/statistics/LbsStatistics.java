package com.evrovan.udp.push.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.evrovan.mobile.android.tools.location.LocationHelper;
import com.evrovan.udp.push.config.AppInfo2;
import com.evrovan.udp.push.config.PreferenceKeys;
import com.evrovan.udp.push.config.PushConstants;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.util.ByteUtil;
import com.evrovan.udp.push.util.PushPrefs;

import org.json.JSONObject;

/**
 * Location collection switched by the server (collect_map_lbs start/stop): while on, each report
 * sends the current location to the push server (command 21), at most every three minutes, and
 * counts it for the consumption report.
 */
public class LbsStatistics {

    private static LbsStatistics instance;
    private Context context;

    public static synchronized LbsStatistics getInstance() {
        if (instance == null) {
            instance = new LbsStatistics();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void start() {
        PushPrefs.setMapSdkEnabled(context, true);
        report();
    }

    /**
     * @param persist also switch collection off in the settings (false when only the service stops)
     */
    public void stop(boolean persist) {
        if (persist && context != null) {
            PushPrefs.setMapSdkEnabled(context, false);
        }
    }

    public void report() {
        if (context == null || !PushPrefs.isMapSdkEnabled(context)) {
            return;
        }
        long now = System.currentTimeMillis();
        long last = PushPrefs.getLastLbsTime(context);
        if (last <= now && now - last < PushConstants.TransportKeys.SchedulerSettings.INTERVAL_SHORT) {
            return;
        }
        Location location = LocationHelper.queryLocation(context);
        if (location == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("lat", location.getLatitude());
            json.put("lng", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("time", location.getTime());
            byte[] data = json.toString().getBytes("UTF-8");
            ConnectionManager.getInstance(context).sendKeyValue(AppInfo2.getInstance().getAppId(), ByteUtil.encode(data));
            PushPrefs.setLastLbsTime(context, now);
            SharedPreferences prefs = PushPrefs.getPrefs(context, PreferenceKeys.PUSH_SERVICE_SETTING);
            prefs.edit()
                    .putInt(PreferenceKeys.COLLECT_COUNTER, prefs.getInt(PreferenceKeys.COLLECT_COUNTER, 0) + 1)
                    .putInt(PreferenceKeys.COLLECT_DATA_SUM, prefs.getInt(PreferenceKeys.COLLECT_DATA_SUM, 0) + data.length)
                    .putInt(PreferenceKeys.UPLOAD_COUNTER, prefs.getInt(PreferenceKeys.UPLOAD_COUNTER, 0) + 1)
                    .putInt(PreferenceKeys.UPLOAD_DATA_SUM, prefs.getInt(PreferenceKeys.UPLOAD_DATA_SUM, 0) + data.length)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
