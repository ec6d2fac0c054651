/*
 * Drives one ad placement through an ordered list of providers built from its AdPlacementConfig.
 * showAd asks the current provider for an ad. When the provider errors, ProviderListener releases
 * it and moves to the next provider, and it reports onAdFailed to the MediatorListener once the
 * list is exhausted. ActivityListener, handed out by getActivityListener, turns activity resume,
 * pause and exit events into showAd, pauseCurrentAd and reset calls. A config change only sets a
 * flag, and the list is then rebuilt on the next showAd, reusing providers that still match. init
 * must supply a listener before showAd does anything, because every request is gated on
 * listener.canShowAd().
 */
package cn.garrilix.motu.advertisement.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.config.AdConfigManager;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdPlacementConfig;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.providers.AbstractAdProvider;
import cn.garrilix.motu.advertisement.providers.AdProvider;
import cn.garrilix.motu.advertisement.providers.AdProviderFactory;
import cn.garrilix.motu.advertisement.providers.AdStatus;
import cn.garrilix.motu.advertisement.providers.NativeAdProvider2;
import cn.garrilix.motu.advertisement.providers.RecommendClickHandler;

import java.util.ArrayList;
import java.util.List;

public class AdMediator {

    /**
     * Filled in by onFilled from the provider that just filled. title is set only for
     * AbstractAdProvider and extraData only for NativeAdProvider2, and both stay null otherwise.
     */
    public class AdInfo {
        public AdType adType;
        public View adView;
        public String title;
        public CharSequence body;
        public String packageName;
        public Object extraData;
    }

    public interface MediatorListener {
        void onAdLoaded(AdInfo info);

        void onProviderFailed(AdProvider provider);

        void onAdFailed();

        void onAdResumed();

        void onAdFinished();

        boolean canShowAd();

        void onAdClicked();
    }

    /**
     * A single instance is attached to whichever provider is selected. releaseProvider detaches
     * it, and selectFirstProvider and selectNextProvider reattach it.
     */
    private class ProviderListener implements AdProvider.AdListener2 {

        @Override
        public void onRequest() {
            Logger2.v("AdMediator", "onRequested - " + mPlacement.getEventLabel() + ' ' +
                    ((currentProvider != null) ? currentProvider.getAdType() : ""));
            status = AdStatus.Requesting;
        }

        @Override
        public void onError(String error) {
            Logger2.e("AdMediator", "onError - " + mPlacement.getEventLabel() + ' ' +
                    ((currentProvider != null) ? currentProvider.getAdType() : "") + ' ' +
                    ((error != null) ? error : ""));
            // This is the fallback chain. With providers [A, B], an error from A releases A,
            // selectNextProvider moves to B and showAd(false) requests from B. A later error from
            // B leaves currentProvider null, which reports onAdFailed.
            status = AdStatus.Failed;

            if (currentProvider != null) {
                if (listener != null) {
                    listener.onProviderFailed(currentProvider);
                }
                releaseProvider(currentProvider);
                selectNextProvider();

                if (currentProvider == null) {
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                    UmengCount.onEvent(mContext, eventTag, "请求失败");
                } else {
                    // 选择下一个provider进行请求
                    showAd(false);
                }
            }
        }

        @Override
        public void onFilled() {
            Logger2.v("AdMediator", "onFilled - " + mPlacement.getEventLabel() + ' ' +
                    ((currentProvider != null) ? currentProvider.getAdType() : ""));
            status = AdStatus.Filled;
            UmengCount.onEvent(mContext, eventTag, "请求成功");
            if (currentProvider != null && listener != null) {
                // The previously displayed provider is released only when a different provider has
                // filled, so a refill by the same provider keeps its view.
                if (shownProvider != null && shownProvider != currentProvider) {
                    releaseProvider(shownProvider);
                }
                shownProvider = currentProvider;

                AdInfo adInfo = new AdInfo();
                adInfo.adType = currentProvider.getAdType();
                adInfo.adView = currentProvider.getAdView();
                adInfo.body = currentProvider.getCallToAction();
                adInfo.packageName = currentProvider.getPackageName();
                if (currentProvider instanceof AbstractAdProvider) {
                    adInfo.title = ((AbstractAdProvider) currentProvider).getTitle();
                } else if (currentProvider instanceof NativeAdProvider2) {
                    adInfo.extraData = ((NativeAdProvider2) currentProvider).getAdData();
                }
                listener.onAdLoaded(adInfo);
            }
        }

        @Override
        public void onDisplayed() {
            Logger2.v("AdMediator", "onDisplayed - " + mPlacement.getEventLabel() + ' ' +
                    ((currentProvider != null) ? currentProvider.getAdType() : ""));
            status = AdStatus.Displayed;

        }

        @Override
        public void onImpressed() {
            Logger2.v("AdMediator", "onImpressed - " + mPlacement.getEventLabel() + ' ' +
                    ((currentProvider != null) ? currentProvider.getAdType() : ""));
            status = AdStatus.Impressed;
            UmengCount.onEvent(mContext, eventTag, "展示");

        }

        @Override
        public void onClicked() {
            Logger2.v("AdMediator", "onClicked - " + mPlacement.getEventLabel() + ' ' +
                    ((currentProvider != null) ? currentProvider.getAdType() : ""));
            status = AdStatus.Clicked;
            if (listener != null) {
                listener.onAdClicked();
            }

            UmengCount.onEvent(mContext, eventTag, "点击");
        }

        @Override
        public void onResumed() {
            if (currentProvider != null && listener != null) {
                // When AppConfig.isGooglePlayAndMc() holds, the listener gets onAdFailed just
                // before onAdResumed.
                if (listener != null && AppConfig.isGooglePlayAndMc()) {
                    listener.onAdFailed();
                }
                listener.onAdResumed();
            }
        }

        @Override
        public void onDownloadStarted() {
            // A started download is reported to the listener as onAdFinished.
            Logger2.v("AdMediator", "onAdFinished - " + mPlacement.getEventLabel() + ' ' +
                    ((currentProvider != null) ? currentProvider.getAdType() : ""));
            if (listener != null) {
                listener.onAdFinished();
            }
        }
    }

    private class ActivityListener implements AdTrigger.AdLifecycleListener {

        @Override
        public void onNetworkChanged(boolean isConnected, boolean isMobileOnly) {
            // These fields are static, so the network state received by any mediator applies to
            // every mediator.
            networkConnected = isConnected;
            mobileDataOnly = isMobileOnly;
        }

        @Override
        public void onActivityRefresh(Activity a) {
            // While lifecycleDisabled is set, activity events are ignored and the owner must call
            // showAd itself.
            if (!lifecycleDisabled) {
                activityVisible = true;
                providerContext.setActivity(a);
                // showAd(true) restarts from the first provider and refreshes rather than
                // continuing a fallback chain.
                showAd(true);
            }
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (!lifecycleDisabled) {
                activityVisible = true;
                providerContext.setActivity(a);
                showAd(true);
            }
        }

        @Override
        public void onAdPaused() {
            Logger2.v("AdMediator", "onActivityPaused - " + mPlacement.getEventLabel());
            if (!lifecycleDisabled) {
                activityVisible = false;
                providerContext.setActivity(null);
                pauseCurrentAd();
            }
        }

        @Override
        public void refreshAd() {
            Logger2.v("AdMediator", "onActivityExit - " + mPlacement.getEventLabel());
            if (!lifecycleDisabled) {
                // Despite its name, this event tears the mediator down through reset, after which
                // init must be called again.
                reset();
            }
        }
    }

    private static boolean networkConnected;
    private static boolean mobileDataOnly;

    private final Context mContext;
    private final AdPlacement mPlacement;
    private final String eventTag;

    private ViewGroup.LayoutParams mAdLayoutParams;

    /**
     * configChanged defers the provider rebuild to the next showAd. noAvailableProvider is true
     * when the config lists ad types but none produced an enabled provider.
     */
    private boolean lifecycleDisabled;
    private boolean configChanged;
    private boolean noAvailableProvider;

    private MediatorListener listener;
    private AdPlacementConfig config;

    private Activity activity;
    private boolean activityVisible;

    private ViewGroup mAdCtn;
    private ProviderListener providerListener = new ProviderListener();
    private ArrayList<AdProvider> providers = new ArrayList<AdProvider>();
    /**
     * currentIndex -1 together with a null currentProvider marks an empty or exhausted provider
     * list.
     */
    private int currentIndex = -1;
    private AdProvider currentProvider = null;
    /**
     * The provider whose ad last filled. It is kept until another provider fills or reset releases
     * it.
     */
    private AdProvider shownProvider = null;
    private AdStatus status = AdStatus.Idle;
    private AdTrigger.AdLifecycleListener activityListener = new ActivityListener();
    private RecommendClickHandler providerContext = new RecommendClickHandler();

    private boolean adVisible = true;

    /**
     * Instances are created by AdMediatorFactory, which keeps one mediator per placement.
     */
    protected AdMediator(Context context, AdPlacement placement) {
        Logger2.v("AdMediator", "AdMediator - " + placement.getEventLabel());
        mContext = context;
        mPlacement = placement;
        rebuildProviders();
        eventTag = placement.getEventLabel() + "-填充";
    }

    public void attachActivity(Activity a) {
        activity = a;
        // Only providers already in the list get the activity here; addProvider passes the stored
        // activity to providers added later.
        for (AdProvider provider : providers) {
            provider.setActivity(activity);
        }
    }

    public final void preFetch() {
        Logger2.v("AdMediator", "preFetch - " + mPlacement.getEventLabel());
        for (AdProvider provider : providers) {
            // Only providers whose hasCachedAd() is true are asked to prefetch.
            if (provider.hasCachedAd()) {
                provider.prefetchAd();
            }
        }
    }

    public final void init(ViewGroup adContainer, ViewGroup.LayoutParams lp, MediatorListener l) {
        Logger2.v("AdMediator", "init - " + mPlacement.getEventLabel());
        listener = l;
        mAdCtn = adContainer;
        mAdLayoutParams = lp;
    }

    public final void notifyConfigChanged() {
        Logger2.v("AdMediator", "notifyCofigChanged - " + mPlacement.getEventLabel());
        configChanged = true;
        // When AppConfig.isGooglePlayAndMc() holds, the list is emptied and failure is reported at
        // once. The rebuild on the next showAd then adds no providers.
        if (AppConfig.isGooglePlayAndMc()) {
            providers.clear();
            if (currentProvider != null) {
                currentProvider.release();
            }
            if (listener != null) {
                listener.onAdFailed();
                return;
            }
        }
        // An immediate retry happens only if the activity is visible and the last attempt failed
        // or found no provider. Otherwise the flag waits for the next showAd.
        if (activityVisible && (noAvailableProvider || status == AdStatus.Failed)) {
            showAd(false);
        }


    }

    public AdTrigger.AdLifecycleListener getActivityListener() {
        return activityListener;
    }

    protected AdPlacement getPlacement() {
        return mPlacement;
    }

    private AdProvider findExistingProvider(List<AdProvider> providers, Context context, AdPlacement placement, AdType type) {
        for (AdProvider c : providers) {
            if (c.matches(context, placement, type)) {
                Logger2.i("AdMediator", "use existing provider - " + type + " - " + placement);
                return c;
            }
        }
        return null;
    }

    private void rebuildProviders() {
        // The old list is kept aside so that providers still matching the new config are reused,
        // and only the rest are released at the end.
        ArrayList<AdProvider> oldProviders = new ArrayList<AdProvider>(providers.size());
        for (AdProvider c : providers) {
            oldProviders.add(c);
        }
        providers.clear();

        if (!AppConfig.isGooglePlayAndMc()) {
            config = AdConfigManager.getInstance().getConfig(mPlacement);
            if (config != null) {
                // Ad types are taken in config order, and that order becomes the fallback order
                // used by selectNextProvider.
                do {
                    final AdType adType = config.getCurrentAdType();
                    // 1.保存分享页的广告只使用 Facebook、Motu 或 DU
                    if (!mPlacement.isSaveShareBanner() || (adType == AdType.FACEBOOK || adType == AdType.MOTU || adType == AdType.DU)) {

                        Logger2.i("AdMediator", "type = " + adType);
                        AdProvider p = findExistingProvider(oldProviders, mContext, mPlacement, adType);
                        if (p == null) {
                            p = AdProviderFactory.createProvider(mContext, mPlacement, adType);
                        }
                        addProvider(p);
                    }
                    // 2.非保存分享页的广告保持不变
                } while (config.advanceAdType());

                // 为保存分享页的广告，创建一个默认的广告提供器，防止没有广告源的情况出现
                if (providers.size() == 0 && mPlacement.isSaveShareBanner()) {
                    addProvider(AdProviderFactory.createProvider(mContext, mPlacement, AppConfig.IS_GOOGLE_PLAY ? AdType.FACEBOOK : AdType.DU));
                }

                // An empty config leaves this false. In that case showAd finds no current provider
                // and reports onAdFailed without the no-SDK event.
                noAvailableProvider = !config.hasNoAdTypes() && providers.size() == 0;
                selectFirstProvider();
            }
        }

        for (AdProvider c : oldProviders) {
            // Old providers not picked again are released and detached from this mediator.
            if (!providers.contains(c)) {
                releaseProvider(c);
            }
        }
    }

    private void addProvider(AdProvider provider) {
        if (provider != null) {
            // Only the first provider of each ad type is kept, and disabled providers are never
            // added.
            for (AdProvider p : providers) {
                if (provider.getAdType() == p.getAdType()) {
                    return;
                }
            }

            if (provider.isEnabled()) {
                provider.setActivity(activity);
                provider.setClickHandler(providerContext);
                providers.add(provider);
            }
        }
    }

    private void selectFirstProvider() {
        if (providers.size() > 0) {
            currentIndex = 0;
            currentProvider = providers.get(0);
            currentProvider.setAdListener2(providerListener);
        }
    }

    private void selectNextProvider() {
        int count = providers.size();
        // The pre-decrement turns the size into the last index. For example, with 3 providers,
        // index 1 advances to 2, while index 2 resets to -1 and null.
        if (count > 0 && (currentIndex < --count)) {
            currentProvider = providers.get(++currentIndex);
            currentProvider.setAdListener2(providerListener);
        } else {
            currentIndex = -1;
            currentProvider = null;
        }
    }

    private void releaseProvider(AdProvider provider) {
        if (provider != null) {
            // After this the provider no longer reports to providerListener unless it is selected
            // again.
            provider.setAdListener2(null);
            provider.release();
            provider.setContainer(null, null);
        }
    }

    public final void setLifecycleDisabled(boolean disable) {
        lifecycleDisabled = disable;
    }

    public final void showAd(boolean fromLifecycle) {
        Logger2.v("AdMediator", "showAd - " + mPlacement.getEventLabel());
        // A lifecycle call is skipped while the current provider is still requesting, so resuming
        // does not start a duplicate request.
        if (listener != null && listener.canShowAd() && !(fromLifecycle && currentProvider != null && status == AdStatus.Requesting)) {
            if (configChanged) {
                Logger2.v("AdMediator", "Config changed.");
                rebuildProviders();
                selectFirstProvider();
                configChanged = false;
            }

            if (noAvailableProvider) {
                if (listener != null) {
                    listener.onAdFailed();
                }
                UmengCount.onEvent(mContext, eventTag, "无可用SDK");
            } else if (currentProvider != null && currentProvider.isPaused()) {
                currentProvider.resumeAd();
            } else {
                // Lifecycle calls always restart from the first provider, while error retries
                // (false) continue from the provider that selectNextProvider chose.
                if (fromLifecycle || currentProvider == null) {
                    selectFirstProvider();
                }

                if (currentProvider == null) {
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                } else if (networkConnected) {
                    if (advanceToAvailableProvider()) {
                        if (mAdCtn != null) {
                            currentProvider.setContainer(mAdCtn, mAdLayoutParams);
                        }
                        // Lifecycle calls, or a provider that already has a view, use refreshAd. A
                        // first request uses showAd2.
                        if (fromLifecycle || currentProvider.getAdView() != null) {
                            currentProvider.refreshAd();
                        } else {
                            currentProvider.showAd2();
                        }
                        UmengCount.onEvent(mContext, eventTag, "请求");
                    } else if (listener != null){
                        listener.onAdFailed();
                    }
                } else {
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                    UmengCount.onEvent(mContext, eventTag, "无网络");
                }
            }
        }
    }

    /**
     * The flag is pushed only to the providers currently in the list.
     */
    public final void setAdVisibility(boolean visible) {
        Logger2.v("AdMediator", "setAdVisibility: " + visible + " - " + mPlacement);
        adVisible = visible;
        for (AdProvider provider : providers) {
            provider.setVisibleOnLoad(visible);
        }
    }

    public AdProvider getCurrentProvider() {
        return currentProvider;
    }

    private final void pauseCurrentAd() {
        Logger2.v("AdMediator", "pauseAd");
        if (currentProvider != null) {
            currentProvider.pauseAd();
        }
    }

    private final void reset() {
        Logger2.v("AdMediator", "reset - " + mPlacement.getEventLabel());
        releaseProvider(shownProvider);
        shownProvider = null;
        releaseProvider(currentProvider);
        selectFirstProvider();

        // With the listener cleared, later showAd calls do nothing until init sets a new one.
        listener = null;
        mAdCtn = null;
        mAdLayoutParams = null;

        status = AdStatus.Idle;
    }

    private boolean advanceToAvailableProvider() {
        // Interstitial providers are skipped unless the connection is mobile-data-only. For
        // example, with [interstitial A, banner B] on a non-mobile-only connection, A is passed
        // over and B is used, while [A] alone yields false and onAdFailed.
        if (!mobileDataOnly && currentProvider.isInterstitial()) {
            do {
                selectNextProvider();
            } while (currentProvider != null && currentProvider.isInterstitial());
        }
        return currentProvider != null;
    }

}
