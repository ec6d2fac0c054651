/*
 * Keeps one AdMediator per placement in a static map. Each mediator is created on first request
 * with the application context and registered with a shared AdTrigger that is built on the first
 * call. The first call also installs a context-change listener that refreshes AdConfigManager and
 * tells every existing mediator its config changed. The preload helpers prefetch the home and
 * save-share placements whose config lists ad types.
 */
package cn.garrilix.motu.advertisement.banner;

import android.content.Context;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.config.AdConfigManager;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdPlacementConfig;
import cn.garrilix.motu.incentiveadvertisment.AdShowStrategy;

import java.util.HashMap;
import java.util.Map;

public class AdMediatorFactory {

    private static final Object lock = new Object();

    private static AdTrigger registry;
    private static HashMap<AdPlacement, AdMediator> mediators = new HashMap<AdPlacement, AdMediator>();

    public static AdMediator getAdMediator(Context context, AdPlacement placement) {
        synchronized (lock) {
            if (registry == null) {
                registry = new AdTrigger(context.getApplicationContext());
                // This is installed only once, together with registry, because both sit inside the
                // registry == null check.
                AppSettings.setListener(new AppSettings.ContextChangeListener() {
                    @Override
                    public void onContextChanged() {
                        AdConfigManager.getInstance().refresh();
                        HashMap<AdPlacement, AdMediator> snapshot;
                        synchronized (lock) {
                            // Copying under the lock lets notifyConfigChanged run without holding
                            // it, while getAdMediator can still add mediators.
                            snapshot = new HashMap<AdPlacement, AdMediator>(mediators);
                        }
                        for (Map.Entry<AdPlacement, AdMediator> c : snapshot.entrySet()) {
                            c.getValue().notifyConfigChanged();
                        }
                    }
                });
            }
            AdMediator mediator;
            if (mediators.containsKey(placement)) {
                mediator = mediators.get(placement);
            } else {
                Logger2.v("AdMediatorFactory", "getAdMediator Create Mediator for Placement: " + placement.getEventLabel());
                // The mediator stays in the static map for the life of the process, so it is given
                // the application context instead of the caller's context.
                context = context.getApplicationContext();
                mediator = new AdMediator(context, placement);
                mediators.put(placement, mediator);
                registry.registerAd(mediator);
            }
            return mediator;
        }
    }

    //预加载保存分享页的三张广告
    public static void preloadSaveShareAds(Context context) {
        preFetchIfNeeded(context, AdPlacement.SAVESHARE_BANNER_1);
        preFetchIfNeeded(context, AdPlacement.SAVESHARE_BANNER_2);
        // The save-share pop-up is prefetched only when AppSettings.isSaveSharePopAdShown() is
        // true.
        if (AppSettings.isSaveSharePopAdShown()) {
            preFetchIfNeeded(context, AdPlacement.SAVESHARE_POP_UP);
        }
    }

    public static void preloadHomeAds(Context context) {
        preFetchIfNeeded(context, AdPlacement.HOME_ICON);
        preFetchIfNeeded(context, AdPlacement.HOME_BANNER);
        if (AppSettings.isWelcomePagePopAdShown()) {
            preFetchIfNeeded(context, AdPlacement.WELCOME_PAGE_POP_UP);
        }

        // 先加载一次混合过滤广告
        if (!AdShowStrategy.isAdDisabled()) {
            preFetchIfNeeded(context, AdPlacement.WELCOME_FILTER_POP_UP);
        }
    }

    private static void preFetchIfNeeded(Context context, AdPlacement placement) {
        AdPlacementConfig mSaveShareBanner1AdConfig = AdConfigManager.getInstance().getConfig(placement);
        // A placement whose config lists no ad types is skipped, so no mediator is created for it.
        if (!mSaveShareBanner1AdConfig.hasNoAdTypes()) {
            getAdMediator(context, placement).preFetch();
        }
    }
}
