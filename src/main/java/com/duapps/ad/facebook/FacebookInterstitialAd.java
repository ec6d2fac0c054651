/*
 * Wraps one loaded Facebook SDK InterstitialAd with its creation time, so the pool can expire it
 * after two hours, and adapts it to the AdData2 interface. It carries no native text or images, so
 * those getters return null. Registering a view only sends a show report, and clicks arrive
 * through reportClick, which the loader's SDK listener calls.
 */
package com.duapps.ad.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.duapps.ad.AdEventListener;
import com.duapps.ad.base.AdHelper;
import com.duapps.ad.stats.AdReporter;
import com.duapps.ad.entity.ad.AdData2;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;

import java.util.List;

public class FacebookInterstitialAd implements AdData2 {
    private long createdAt;
    private Context context;
    private InterstitialAd interstitialAd;
    private int slotId;
    private AdEventListener adListener;

    public FacebookInterstitialAd(Context context, int slotId, InterstitialAd ad) {
        this.createdAt = System.currentTimeMillis();
        this.context = context;
        this.interstitialAd = ad;
        this.slotId = slotId;
    }

    /**
     * Returns true if the ad was created no more than two hours ago.
     */
    public boolean isValid() {
        // The bound is inclusive: an ad exactly 7,200,000 ms old still counts as valid.
        return System.currentTimeMillis() - createdAt <= 2 * 60 * 60 * 1000L; // 2 hours
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, null);
    }

    /**
     * Neither view argument is used; each call sends one show report with an empty placement id.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        AdReporter.reportShow(context, slotId, "fbis", -1994L, "");
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {
        // Nulls the field after destroying it, so a repeated call does nothing and getAdObject
        // then returns null.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public int getAdType() {
        return 14;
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
    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Notifies the listener before reporting; a null or empty placement id is sent as an empty
     * string.
     */
    public void reportClick(Ad ad) {
        if (adListener != null) {
            adListener.onAdClicked();
        }
        String placeMentId = null;
        String placementId = ad.getPlacementId();
        if (!TextUtils.isEmpty(placementId)) {
            placeMentId = AdHelper.encode(placementId);
        } else {
            placeMentId = "";
        }
        AdReporter.reportClick(context, slotId, -1994L, placeMentId);
    }


    @Override
    public Object getAdObject() {
        return interstitialAd;
    }
}
