/*
 * Wraps one loaded AdMob AdView as an AdData2 entry. It keeps its creation time so the cache can
 * expire it after two hours, and it reports shows and clicks for its slot through AdReporter.
 * Clicks are also forwarded to a listener if one is set. All text and image getters return null;
 * the view itself comes back from getAdObject.
 */
package com.duapps.ad.admobbanner;

import android.content.Context;
import android.view.View;

import com.duapps.ad.AdEventListener;
import com.duapps.ad.entity.ad.AdData2;
import com.duapps.ad.stats.AdReporter;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Admob Banner广告数据
 */
public class AdmobBannerWrapper implements AdData2 {
    private Context context;

    private AdView adView;

    private long createTime;

    private int slotId;

    private AdEventListener listener;

    public AdmobBannerWrapper(Context c, int slotId, AdView adView) {
        // Wall-clock creation time; isValid measures age from it.
        createTime = System.currentTimeMillis();
        this.context = c;
        this.adView = adView;
        this.slotId = slotId;
    }


    /**
     * 判断缓存的数据是否有效(两小时内)
     */
    public boolean isValid() {
        // Example: created at T, the entry stays valid up to and including T + 7,200,000 ms.
        return System.currentTimeMillis() - this.createTime <= 7200000L;
    }


    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view,null);
    }

    /**
     * Reports one show for this slot under the admobb type each time it is called.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        AdReporter.reportShow(context, slotId, "admobb", -1996L);
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {
        // Destroys the AdView and clears the reference, so a second call does nothing and
        // getAdObject then returns null.
        if (this.adView != null) {
            this.adView.destroy();
            this.adView = null;
        }
    }

    @Override
    public int getAdType() {
        return 11;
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

    /**
     * Called from the loader's onAdOpened; it notifies the listener if one is set and always
     * reports the click.
     */
    public void onAdClicked() {
        if(this.listener!=null){
            this.listener.onAdClicked();
        }
        AdReporter.reportClick(context, slotId, -1996L);
    }

    @Override
    public Object getAdObject() {
        return adView;
    }

}
