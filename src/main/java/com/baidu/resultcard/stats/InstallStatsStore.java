/*
 * A singleton around one SharedPreferences file, where record overwrites the previous value and
 * time of an event and channel pair.
 */
package com.baidu.resultcard.stats;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last install statistic of each event and channel: its value and when it was recorded.
 */
public class InstallStatsStore {
    private static final String PREFS_NAME = "resultcard_install_stats";
    private static InstallStatsStore instance;

    private final SharedPreferences prefs;

    private InstallStatsStore(Context context) {
        // Keeps the application context, so the singleton does not hold the Activity that first
        // asked for it.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized InstallStatsStore getInstance(Context context) {
        if (instance == null) {
            instance = new InstallStatsStore(context);
        }
        return instance;
    }

    public void record(String event, String channel, int value) {
        // Event "install" with channel "store" writes install_store_value and install_store_time.
        String key = event + "_" + channel;
        prefs.edit()
                .putInt(key + "_value", value)
                .putLong(key + "_time", System.currentTimeMillis())
                .apply();
    }
}
