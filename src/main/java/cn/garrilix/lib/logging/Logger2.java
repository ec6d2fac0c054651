package cn.garrilix.lib.logging;

import android.util.Log;

/**
 * The app's log helper: forwards to android.util.Log while logging is on. Logging is off in the
 * shipped build; callers that build costly messages or switch on debug features ask isEnabled().
 */
public final class Logger2 {

    private static final boolean sEnabled = false;

    private Logger2() {
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void v(String tag, String msg) {
        if (sEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /** Same as i(). */
    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    /** Same as w(). */
    public static void warn(String tag, String msg) {
        w(tag, msg);
    }
}
