package com.duapps.ad.entity.ad;

import android.view.View;

import com.duapps.ad.AdEventListener;

/**
 * Common view of one loaded ad. Getters a format has no value for may return null, as the
 * interstitial implementation does for every text and image getter.
 */
public interface AdData2 {

    /**
     * Registers a view for interaction with this ad.
     * @param view the View to be registered.
     */
    void registerViewForInteraction(View view);

    void unregisterView();

    public void destroy();

    public int getAdType();

    public String getAdIconUrl();

    public String getAdImageUrl();

    public String getAdCallToAction();

    public String getAdBody();

    public String getAdTitle();

    public String getAdSocialContext();

    public Object getAdObject();

    void setAdListener(AdEventListener adListener);
}
