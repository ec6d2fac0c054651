package com.baidu.motucommon.log;

import android.util.Log;

/**
 * Log lines of the app's common parts.
 */
public class AppLogger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
