package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.AdUnitIds;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdConfigManager;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.view.NativeAdView;

import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e_2;

/**
 * Native provider that can keep a loaded ad and reuse it for a limited time, but only on a few
 * placements.
 */
public class DuNativeAdProvider extends NativeAdProvider {

    private e_2 duLoader;
    private boolean cacheValid;
    private boolean prefetching;
    private Handler handler = new Handler(Looper.getMainLooper());

    private AdPlacement placement2;

    protected DuNativeAdProvider(Context context, AdPlacement placement, NativeAdView.Style style) {
        super(context, placement, style);
        setupLoader();
    }

    private void setupLoader() {
        // The ad unit id for this placement must parse as an int, or the constructor throws
        // NumberFormatException.
        duLoader = new e_2(mContext, Integer.parseInt(AdUnitIds.getAdId(AdType.DU, placement)), 2);
        duLoader.a(new c_2() {
            @Override
            public void a(final e_2 loader, final a_2 error) {
                Logger2.d("DuNativeAdProvider", "onError : " + error.getErrorCode() + " - " + placement);
                notifyFailed(true, error != null ? error.getErrorMessage() : "");
            }

            @Override
            public void a(final e_2 loader) {
                Logger2.d("DuNativeAdProvider", "onAdLoaded : loaded du ad - " + placement + " (" + loader.Kn() + ")");
                // Posts to the main looper so the title check, the cache flags and view binding
                // all run on the UI thread, as the expiry runnable does.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        boolean ret = false;
                        if (placement2 != null) {
                            AdProvider provider = AdMediatorFactory.getAdMediator(mContext, placement2).getCurrentProvider();
                            if (provider != null) {
                                // If placement2's mediator is already showing an ad with the same
                                // title (ignoring case), this ad is reported as failed rather than
                                // shown twice.
                                if (loader.getTitle().equalsIgnoreCase(provider.getTitle())) {
                                    ret = true;
                                }
                            }
                        }
                        if (ret) {
                            Logger2.e("DuNativeAdProvider", "save ad as - " + placement2);
                            notifyFailed(true, "same ad");
                        } else {
                            // Only these four placements cache; elsewhere cacheValid stays false,
                            // so every loadAd asks for a new ad.
                            if (placement == AdPlacement.HOME_BANNER || placement == AdPlacement.EXIT_APP
                                        || placement == AdPlacement.WELCOME_PAGE_POP_UP
                                        || placement == AdPlacement.WELCOME_FILTER_POP_UP) {
                                cacheValid = true;
                                // The cache expires after the configured effective time; until
                                // then loadAd rebinds the stored ad without a request.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Logger2.i("DuNativeAdProvider", "cache ad becomes invalid - " + placement);
                                        cacheValid = false;
                                    }
                                }, AdConfigManager.getInstance().getEffectiveTimeMillis());
                            }

                            // Marks the prefetch as done so onPrefetch can start another fill once
                            // the cache expires.
                            prefetching = false;
                            adData2 = loader.Ko();
                            bindAdView();
                        }
                    }
                });
            }

            @Override
            public void b(final e_2 loader) {
                Logger2.d("DuNativeAdProvider", "onClick : click du ad - " + placement);
                onDefaultClick();
            }
        });
    }

    @Override
    public boolean hasCachedAd() {
        return true;
    }

    @Override
    protected void onRelease() {
    }

    @Override
    protected void onPrefetch() {
        // Skips a fill while a cached ad is still valid or a prefetch is already running.
        if (!cacheValid && !prefetching) {
            Logger2.i("DuNativeAdProvider", "startPrefetch - " + this.placement);
            prefetching = true;
            duLoader.fill();
        }
    }

    @Override
    protected void loadAd() {
        if (cacheValid) {
            Logger2.i("DuNativeAdProvider", "use cached ad - " + this.placement);
            bindAdView();
        } else {
            Logger2.i("DuNativeAdProvider", "start fetch new ad - " + this.placement);
            startRequest();

            duLoader.load();
        }
    }

    @Override
    protected void detachAdView(View view) {
    }

    /**
     * Sets the placement whose current ad is compared by title on each load; null turns the
     * duplicate check off.
     */
    public void setPlacement(AdPlacement placement2) {
        this.placement2 = placement2;
    }

}
