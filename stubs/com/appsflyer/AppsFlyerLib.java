// Stand-in for AppsFlyer, an install attribution service: only the members this app calls.
package com.appsflyer;

import android.content.Context;

/** AppsFlyer install tracking; this stand-in records nothing. */
public class AppsFlyerLib {
    /** Sets the app's user id. */
    public static void bJ(String id) {
    }

    /** Sets the dev key. */
    public static void bK(String key) {
    }

    /** Sends the tracking event. */
    public static void cf(Context context) {
    }
}
