/*
 * Wraps one loaded InterstitialAd as AdData2 and records when it was created, so the cache can
 * expire it. Its text and image getters return null. Registering a view reports a show, and
 * reportClosed notifies the listener's onAdClicked and sends a click report.
 */
package com.duapps.ad.admobcache;

import android.content.Context;
import android.view.View;

import com.duapps.ad.AdEventListener;
import com.duapps.ad.entity.ad.AdData2;
import com.duapps.ad.stats.AdReporter;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class AdmobInterstitialWrapper implements AdData2 {

    /**
     * Wall-clock creation time that isFresh measures age against, so changes to the device clock
     * shift expiry.
     */
    private long createdTime = System.currentTimeMillis();

    private InterstitialAd interstitialAd;
    private Context context;
    private AdEventListener listener;
    private int slotId;

    public AdmobInterstitialWrapper(Context context, int slotId, InterstitialAd interstitialAd) {
        this.context = context;
        this.interstitialAd = interstitialAd;
        this.slotId = slotId;
    }

    /**
     * A cached ad stays usable for two hours after creation.
     */
    public boolean isFresh() {
        // Two hours is 7,200,000 ms; at exactly that age the ad still counts as fresh, and one
        // millisecond later it is stale.
        return System.currentTimeMillis() - createdTime <= 1000 * 60 * 60 * 2;
    }

    @Override
    public Object getAdObject() {
        return interstitialAd;
    }

    @Override
    public int getAdType() {
        return 10;
    }

    @Override
    public void registerViewForInteraction(View container) {
        // Passes null for the clickable views, which the overload ignores anyway.
        registerViewForInteraction(container, null);
    }

    public void registerViewForInteraction(View container, List<View> clickableViews) {
        // Reports a show on every call; the container and views are not used.
        AdReporter.reportShow(context, slotId, "admobis", -1997L);
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getAdIconUrl() {
        return null;
    }

    @Override
    public String getAdImageUrl() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return null;
    }

    @Override
    public String getAdBody() {
        return null;
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void reportClosed() {
        // The listener stays null unless setAdListener was called, in which case only the click
        // report is sent.
        if (listener != null) {
            listener.onAdClicked();
        }
        AdReporter.reportClick(context, slotId, -1997L);
    }
}
