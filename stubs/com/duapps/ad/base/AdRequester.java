// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.base;

import android.content.Context;

/** Requests ads from the SDK's server; this stand-in answers every request with no fill. */
public class AdRequester {
    private static AdRequester instance;

    public static synchronized AdRequester getInstance(Context context) {
        if (instance == null) {
            instance = new AdRequester();
        }
        return instance;
    }

    public void requestAds(Integer slotId, int page, LoadCallback callback, int count) {
        callback.onStart();
        callback.onFail(com.duapps.ad.AdErrors.NO_FILL.getErrorCode(), com.duapps.ad.AdErrors.NO_FILL.getErrorMessage());
    }
}
