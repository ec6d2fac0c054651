// Stand-in for Google Play services ads, an ad service: only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/** Interstitial. This stand-in never fills. */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.post(listener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
