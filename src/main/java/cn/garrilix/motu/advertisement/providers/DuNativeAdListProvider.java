/*
 * DU native provider whose ad comes from a slot of a shared DuNativeAdsManager rather than its own
 * loader. The constructor registers it with the manager at a slot index. loadAd binds data already
 * held, or asks the manager for ads. setAdData stores the data and attaches a callback whose qf()
 * records a click through onDefaultClick.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.view.View;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.AdUnitIds;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.view.NativeAdView.Style;

public class DuNativeAdListProvider extends NativeAdProvider {

    private DuNativeAdsManager adLoader;

    @Override
    public void setAdData(com.duapps.ad.entity.a.a_2 adData) {
        adData2 = adData;
        // Of the callback's three methods, only qf does anything. The other two are empty, so
        // results reported through them are ignored here.
        adData2.b(new com.duapps.ad.b_2() {
            @Override
            public void b(com.duapps.ad.entity.a.a_2 loadedAd) {
            }

            @Override
            public void a(com.duapps.ad.a_2 error) {
            }

            @Override
            public void qf() {
                Logger2.d("DuNativeAdListProvider", "onClick : click du ad - " + placement);
                onDefaultClick();
            }
        });
    }

    @Override
    public boolean hasCachedAd() {
        // Always false, so prefetchAd never reaches onPrefetch for this provider.
        return false;
    }

    @Override
    protected void onPrefetch() {
    }

    @Override
    protected void loadAd() {
        Logger2.i("DuNativeAdListProvider", "start fetch new ad - " + placement);
        startRequest();
        // With data already delivered, the view is bound at once. Otherwise the manager is asked
        // to request ads.
        if (adData2 != null) {
            bindAdView();
        } else {
            adLoader.requestAds(true);
        }
    }

    @Override
    public String getPackageName() {
        return adData2 == null ? "" : adData2.FQ();
    }

    @Override
    protected void onRelease() {
        // Incentive placements keep their data through release, so the next showAd2 binds it again
        // without a new request.
        if (!placement.isIncentiveAd()) {
            adData2 = null;
        }
    }

    @Override
    protected void detachAdView(View view) {
    }

    protected DuNativeAdListProvider(Context context, AdPlacement placement, Style style,
            int adSlotId) {
        super(context, placement, style);
        // The manager instance is looked up by the DU ad id for this placement.
        adLoader = DuNativeAdsManager.getInstance(context, AdUnitIds.getAdId(AdType.DU, placement), 6);
        adLoader.setSlot(this, adSlotId);
    }

}
