/*
 * Wraps one loaded MoPubView for a slot as AdData2. The banner stays valid for four minutes from
 * construction, registering a view reports a show, onClick forwards to the set listener and
 * reports a click, and destroy releases the view. The text and image getters all return null; the
 * ad content is the view returned by getAdObject.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.view.View;

import com.duapps.ad.AdEventListener;
import com.duapps.ad.entity.ad.AdData2;
import com.duapps.ad.stats.AdReporter;
import com.mopub.mobileads.MoPubView;

import java.util.List;

public class MopubBannerWrapper implements AdData2 {

    private long createdTime = System.currentTimeMillis();

    private AdEventListener adListener = null;

    private Context context = null;
    private MoPubView mopubView = null;
    private int slotId;

    public MopubBannerWrapper(Context context, int slotId, MoPubView nativeAd) {
        this.context = context;
        this.mopubView = nativeAd;
        this.slotId = slotId;
    }

    //********************************************************
    //       Mopub banner缓存4分钟内有效
    //********************************************************
    public boolean isValid() {
        // 4 * 60 * 1000 is 240000 ms, inclusive: a wrapper created at time 0 is still valid at
        // 240000 ms and invalid from 240001 ms.
        return System.currentTimeMillis() - createdTime <= (4 * 60 * 1000);
    }

    //********************************************************
    //       广告注册、解除注册、销毁方法
    //********************************************************
    @Override
    public void registerViewForInteraction(View adView) {
        registerViewForInteraction(adView, null);
    }

    public void registerViewForInteraction(View containerView, List<View> clickableViews) {

        // A show is reported on every call, whatever views are passed.
        AdReporter.reportShow(context, slotId, "mopubb", -1998L);
    }

    @Override
    public void unregisterView() {
        //不支持
    }

    @Override
    public void destroy() {
        //自定义Mopub BannerAdWrapper销毁
        if (mopubView != null) {
            mopubView.destroy();
            // Nulling the field makes a second destroy do nothing and makes getAdObject return
            // null, so the cache's own destroy steps skip this view.
            mopubView = null;
        }
    }

    @Override
    public int getAdType() {
        return 8;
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
        adListener = listener;
    }

    public void onClick() {
        if (adListener != null)
            adListener.onAdClicked();
        // The click is reported even when no listener is set.
        AdReporter.reportClick(context, slotId, -1998L);
    }

    @Override
    public Object getAdObject() {
        return mopubView;
    }
}
