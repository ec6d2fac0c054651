/*
 * Shares one native ad batch per placement id among list slots. getInstance caches one manager per
 * id, setSlot registers a provider at a position, and requestAds starts a load. When the success
 * callback delivers ads, they are stored on the main thread, every slot is bound round-robin and
 * asked to bind its view. On error, every slot is told it failed. The loading flag blocks
 * overlapping requests until the posted task of either callback runs.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garrilix.lib.logging.Logger2;
import com.duapps.ad.h.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuNativeAdsManager {

    private List<DuNativeAdListProvider> slots;
    private List<com.duapps.ad.entity.a.a_2> ads;
    private b nativeAdManager;
    private String placementId;
    private boolean loading;

    /**
     * Keyed by placement id alone, so the context and positions passed by later getInstance calls
     * with the same id are ignored.
     */
    private static Map<String, DuNativeAdsManager> managers = new HashMap<String, DuNativeAdsManager>();

    private DuNativeAdsManager(Context context, String placementId, int positions) {
        init(context, placementId, positions);
    }

    private void init(Context context, String placementId, int positions) {
        slots = new ArrayList<DuNativeAdListProvider>();
        this.placementId = placementId;
        // parseInt throws NumberFormatException for a non-numeric placement id, so getInstance
        // throws as well.
        nativeAdManager = new b(context, Integer.parseInt(this.placementId), positions);
        nativeAdManager.b(new com.duapps.ad.h.a_2() {
            @Override
            public void j(final List<com.duapps.ad.entity.a.a_2> adDatas) {
                Logger2.d("DuNativeAdsManagerWrapper", "NativeAdManager:onAdLoaded : " + adDatas.size());
                // Results are applied on the main thread, so ads and loading are written there
                // rather than on the callback's thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        ads = adDatas;
                        bindAllSlots();
                        loading = false;
                    }
                });
            }

            @Override
            public void a(final com.duapps.ad.a_2 error) {
                Logger2.d("DuNativeAdsManagerWrapper", "NativeAdManager:onError : " + error.getErrorCode());
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        for (DuNativeAdListProvider slot : slots) {
                            slot.notifyFailed(true, error != null ? error.getErrorMessage() : "");
                        }
                        loading = false;
                    }
                });
            }
        });
    }

    private void bindAllSlots() {
        for (int i = 0; i < slots.size(); ++i) {
            bindAd(i);
            slots.get(i).bindAdView();
        }
    }

    public void setSlot(DuNativeAdListProvider adProvider, int position) {
        int index;
        // A position beyond the current size appends instead, so the stored index can be lower
        // than requested; for example, position 5 with 2 slots stores at index 2.
        if (slots.size() > position) {
            slots.set(position, adProvider);
            index = position;
        } else {
            slots.add(adProvider);
            index = slots.size() - 1;
        }

        bindAd(index);
    }

    private void bindAd(int index) {
        if (ads != null && ads.size() > 0) {
            // Slots beyond the batch size reuse ads cyclically: with 3 ads, slot 4 gets the ad at
            // index 1.
            int adIndex = index % ads.size();
            com.duapps.ad.entity.a.a_2 adData = ads.get(adIndex);
            slots.get(index).setAdData(adData);
        }
    }

    public void requestAds(boolean force) {
        if (loading) {
            return;
        }

        // Without force, a load starts only when no ads are held yet.
        if (force || ads == null || ads.size() == 0) {
            loading = true;
            nativeAdManager.load();
        }
    }

    public static DuNativeAdsManager getInstance(Context context, String placementId, int positions) {
        DuNativeAdsManager ret = managers.get(placementId);
        if (ret == null) {
            ret = new DuNativeAdsManager(context, placementId, positions);
            managers.put(placementId, ret);
        }
        return ret;
    }

}
