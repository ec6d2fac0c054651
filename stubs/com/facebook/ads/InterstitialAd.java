// Stand-in for Facebook Audience Network, an ad service: only the members this app calls.
package com.facebook.ads;

import android.content.Context;

/** Interstitial. This stand-in never fills: every load ends in AdError.NO_FILL. */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setImpressionListener(ImpressionListener listener) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        NoFill.post(this, listener);
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
