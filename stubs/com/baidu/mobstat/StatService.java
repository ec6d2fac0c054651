// Stand-in for Baidu Mobile Stat (not served by any registry): only the members this app calls.
package com.baidu.mobstat;

import android.content.Context;

/** Event statistics; this stand-in records nothing. */
public class StatService {
    public static void onEvent(Context context, String id, String label) {
    }

    public static void onEventEnd(Context context, String id, String label) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAppChannel(Context context, String channel, boolean save) {
    }
}
