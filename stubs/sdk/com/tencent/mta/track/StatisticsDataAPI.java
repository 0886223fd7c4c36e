// Stand-in for Tencent MTA's visual tracking entry com.tencent.mta.track.StatisticsDataAPI (not
// served by Maven Central): one instance, which does nothing.
package com.tencent.mta.track;

import android.content.Context;

public final class StatisticsDataAPI {

    private static StatisticsDataAPI instance;

    private StatisticsDataAPI() {
    }

    public static synchronized StatisticsDataAPI instance(Context context) {
        if (instance == null) {
            instance = new StatisticsDataAPI();
        }
        return instance;
    }
}
