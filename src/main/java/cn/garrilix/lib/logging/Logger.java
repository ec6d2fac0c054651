package cn.garrilix.lib.logging;

/**
 * Older name of the app's log helper; every call goes to Logger2.
 */
public final class Logger {

    private Logger() {
    }

    public static void i(String tag, String msg) {
        Logger2.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger2.e(tag, msg);
    }
}
