package com.baidu.scenery.storage;

import android.util.Log;

import com.baidu.scenery.SceneryConfig;

/**
 * Log output of the scenery module; callers check isDebug() first.
 */
public class SceneryLogger {

    public static boolean isDebug() {
        return SceneryConfig.isDebug();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
