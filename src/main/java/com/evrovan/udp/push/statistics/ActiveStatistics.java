package com.evrovan.udp.push.statistics;

import android.content.Context;

import com.evrovan.udp.push.config.AppInfo2;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.util.PushPrefs;

/**
 * Activity reports switched by the server (active_start/active_stop): while on, this app is
 * reported active (command 13) at most once a day.
 */
public class ActiveStatistics {

    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000L;

    private static ActiveStatistics instance;
    private final Context context;
    private long nextReportTime;

    private ActiveStatistics(Context context) {
        this.context = context;
    }

    public static synchronized ActiveStatistics getInstance(Context context) {
        if (instance == null) {
            instance = new ActiveStatistics(context);
        }
        return instance;
    }

    public void start() {
        PushPrefs.setActiveEnabled(context, true);
        report();
    }

    /**
     * @param persist also switch the reports off in the settings (false when only the service stops)
     */
    public void stop(boolean persist) {
        if (persist) {
            PushPrefs.setActiveEnabled(context, false);
        }
        nextReportTime = 0;
    }

    public void report() {
        long now = System.currentTimeMillis();
        if (!PushPrefs.isActiveEnabled(context) || now < nextReportTime) {
            return;
        }
        nextReportTime = now + ONE_DAY_MS;
        AppInfo2 info = AppInfo2.getInstance();
        ConnectionManager.getInstance(context).sendActive(info.getAppId(), info.getAppKey(), info.getPackageName());
    }
}
