package com.evrovan.plus.report;

import android.content.Context;

/**
 * Where RealTimeReporter's non-session events go: the same reporter as sessions.
 */
public class EventStore {
    public static DeviceIdProvider getStore(Context context) {
        return DeviceIdProvider.getInstance(context);
    }
}
