// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.stats;

import android.content.Context;

import com.duapps.ad.entity.AdData;

/** Show/click reports of the SDK; this stand-in records nothing. */
public class AdReporter {
    public static void reportShow(Context context, AdEvent event) {
    }

    public static void reportShow(Context context, int slotId, String channel, long id) {
    }

    public static void reportShow(Context context, int slotId, String channel, long id, String placementId) {
    }

    public static void reportClick(Context context, int slotId, long id) {
    }

    public static void reportClick(Context context, int slotId, long id, String placementId) {
    }

    public static void reportThirdPartyShow(AdData data) {
    }

    public static void reportThirdPartyClick(AdData data) {
    }
}
