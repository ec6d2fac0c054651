// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.base;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/** Ad unit ids per slot from the SDK's server config; this stand-in has none. */
public class AdConfigManager {
    private static AdConfigManager instance;

    public static synchronized AdConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        return instance;
    }

    public List<String> getAdmobBannerIds(int slotId) {
        return Collections.emptyList();
    }

    public List<String> getAdmobInterstitialIds(int slotId) {
        return Collections.emptyList();
    }

    public List<String> getMopubBannerIds(int slotId) {
        return Collections.emptyList();
    }

    public List<String> getMopubIds(int slotId) {
        return Collections.emptyList();
    }

    public List<String> getFacebookInterstitialIds(int slotId) {
        return Collections.emptyList();
    }
}
