package com.baidu.resultcard.stats;

import android.content.Context;
import android.util.Log;

/**
 * Reports the result-card install statistic. No analytics service is wired in, so the report goes
 * to the log.
 */
public class InstallStatsLogger {
    private static final String TAG = "InstallStats";

    public static void reportInstall(Context context, String channel, int value) {
        Log.i(TAG, "install channel=" + channel + " value=" + value);
    }
}
