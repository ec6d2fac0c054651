// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.stats;

import android.content.Context;

/** Load/fetch statistics of the SDK; this stand-in records nothing. */
public class AdStats {
    public static void reportLoadResult(Context context, int slotId, int code, long millis) {
    }

    public static void reportFetchResult(Context context, String result, int slotId) {
    }

    public static void reportAdmobInterstitialLoad(Context context, int slotId, int code, long millis) {
    }

    public static void reportAdmobInterstitialFetch(Context context, String result, int slotId) {
    }

    public static void reportNoFill(Context context, int slotId) {
    }

    public static void reportPoll(Context context, String result, int slotId) {
    }
}
