// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.base;

import android.content.Context;

/** The SDK's cache settings; this stand-in keeps its defaults: no automatic refills. */
public class AdConfig {
    public static long getTimeout(Context context, int slotId) {
        return 3000L;
    }

    public static boolean isAutoRefreshEnabled(Context context) {
        return false;
    }

    public static boolean isRefreshOnPoll(Context context) {
        return false;
    }

    public static boolean shouldRefreshOnPoll(Context context) {
        return false;
    }
}
