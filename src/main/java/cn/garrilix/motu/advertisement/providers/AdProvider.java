/*
 * Base class for one ad source at one placement. It places the subclass's ad view into a container
 * the caller supplies, drives loading, and tracks an AdStatus lifecycle. Each step is reported to
 * an AdListener2 and to UmengCount analytics. Callers set a listener, and usually a container,
 * before showAd2. That call clears any earlier ad, has the subclass build its view with
 * initAdView, inserts the view hidden, then calls loadAd. Subclasses answer with startRequest and
 * the notify helpers. Fill and failure reports from other threads are posted back to the
 * constructing thread. pauseAd and resumeAd let pausable subclasses resume instead of reloading.
 */
package cn.garrilix.motu.advertisement.providers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.AdUnitIds;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.config.RecommendItem;

public abstract class AdProvider {

    /**
     * Receives each lifecycle step: onRequest comes from startRequest, onFilled from a fill,
     * onError from a failure, and so on. onResumed is sent only for an ad that had already filled
     * or gone further.
     */
    public interface AdListener2 {
        void onRequest();
        void onFilled();
        void onError(String msg);
        void onDisplayed();
        void onImpressed();
        void onClicked();
        void onResumed();
        void onDownloadStarted();
    }

    /**
     * Lets a provider hand recommend-item clicks and URL opens to the host. RecommendClickHandler
     * implements it on top of an Activity.
     */
    public interface ClickHandler {
        void onRecommendClick(AdProvider adProvider, RecommendItem item);
        void openRecommendUrl(String url, boolean is_share);
    }
    
    protected final Context mContext;
    private AdListener2 adListener;

    protected final AdType adType;
    protected final AdPlacement placement;

    /**
     * statsKey is the SDK name for this type and placement, and it is the event id of every
     * UmengCount call here. Each other string is the placement's event label, then '-', then a
     * suffix. For a label "A", requestEvent is "A-请求".
     */
    private final String statsKey, requestEvent, requestFailEvent, requestSuccessEvent, showEvent, displayEvent, clickEvent, downloadClickEvent, jumpLinkEvent;
    /**
     * Starts Idle. Only the start and notify helpers change it, and release resets it to Idle.
     */
    private AdStatus status = AdStatus.Idle;

    protected ViewGroup container;
    protected LayoutParams containerParams;
    /**
     * Set only by refreshAd. handleFilled uses it to remove and detach the replaced view once a
     * new ad fills.
     */
    private View lastAdView;

    /**
     * True only after pauseAd on a subclass whose isPausable returns true. While it is true,
     * showAd2 resumes instead of reloading.
     */
    private boolean paused = false;
    protected boolean visibleOnLoad = true;

    protected ClickHandler clickHandler;

    private final Handler mHandler;
    /**
     * Together with mHandler, this identifies the thread that built the provider, so fill and
     * failure callbacks can be moved back onto it.
     */
    private final long threadId;

    protected AdProvider(Context context, AdType adType, AdPlacement placement) {
        Logger2.i("AdProvider", "AdProvider ctr: AdType=" + adType.name() + " Placement=" + placement.getEventLabel());
        mContext = context;
        this.adType = adType;
        this.placement = placement;
        statsKey = AdUnitIds.getSdkName(adType, placement);
        String eventLabel = placement.getEventLabel() + '-';
        requestEvent = eventLabel + "请求";
        requestFailEvent = eventLabel + "请求失败";
        requestSuccessEvent = eventLabel + "请求成功";
        showEvent = eventLabel + "显示";
        displayEvent = eventLabel + "展示";
        clickEvent = eventLabel + "点击";
        downloadClickEvent = eventLabel + "下载点击";
        jumpLinkEvent = eventLabel + "获取跳转链接";
        // The no-argument Handler binds to the current thread's Looper. The constructor must
        // therefore run on a thread that has one.
        mHandler = new Handler();
        threadId = Thread.currentThread().getId();
    }

    /**
     * 同一广告的判别标志
     */
    public final boolean matches(Context context, AdPlacement placement, AdType adType) {
        // Compares context by identity, so a different Activity instance never matches. placement
        // and adType are enums, so == is exact.
        return this.mContext == context && this.placement == placement
                && this.adType == adType;
    }

    public final void setAdListener2(AdListener2 listener) {
        this.adListener = listener;
    }

    public final void setContainer(ViewGroup container, LayoutParams params) {
        this.container = container;
        this.containerParams = params;
    }

    protected Activity activity;

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isInterstitial() {
        return false;
    }

    /**
     * 准备广告。仅在 hasCachedAd() 为真时调用 onPrefetch()。
     */
    public final void prefetchAd() {
        // Does nothing unless the subclass reports a cached ad.
        Logger2.i("AdProvider", "prefetch: AdType=" + adType.name() + " Placement=" + placement.getEventLabel());
        if (hasCachedAd()) {
            onPrefetch();
        }
    }

    public final AdType getAdType() {
        return adType;
    }

    public String getTitle() {
        return null;
    }

    public final void showAd2() {
        Logger2.i("AdProvider", "showAd: AdType=" + adType.name() + " Placement=" + placement.getEventLabel());
        // Without a listener nothing loads. With assertions disabled, the call just returns.
        if (adListener == null) {
            assert false : "Must call setAdListener() before showAd()";
        } else if (this.paused) {
            resumeAd();
        } else {
            // Any state other than Idle means an earlier ad may still be attached. release removes
            // its view and resets the state before the fresh load.
            if (status != AdStatus.Idle) {
                release();
            }
            // The order matters. initAdView creates the view that getAdView returns. The view must
            // be in the container before loadAd, because handleFilled only flips its visibility.
            initAdView();
            addAdViewToContainer(getAdView());
            loadAd();
        }
    }

    public void refreshAd() {
        Logger2.i("AdProvider", "refreshAd: AdType=" + adType.name() + " Placement=" + placement.getEventLabel());
        // No release happens here. The current view is remembered, and if initAdView yields a
        // different view, the old one is detached once the new ad fills. A subclass that reuses
        // one view makes lastAdView equal the new view, and nothing is detached.
        lastAdView = getAdView();
        initAdView();
        addAdViewToContainer(getAdView());
        loadAd();
    }
    
    public final void release() {
        Logger2.i("AdProvider", "release: AdType=" + adType.name() + " Placement=" + placement.getEventLabel());
        // The view is removed before onRelease. Clearing paused makes the next showAd2 do a full
        // load rather than a resume.
        removeAdViewFromContainer2(getAdView());
        onRelease();
        paused = false;
        status = AdStatus.Idle;
    }

    public final void pauseAd() {
        Logger2.i("AdProvider", "pauseAd: AdType=" + adType.name() + " Placement=" + placement.getEventLabel());
        // On a subclass that is not pausable, this leaves paused false, so a later showAd2
        // reloads.
        paused = isPausable();
    }

    public final void resumeAd() {
        Logger2.i("AdProvider", "resumeAd: AdType=" + adType.name() + " Placement=" + placement.getEventLabel());
        if (paused) {
            onResume();
            paused = false;
            // Idle, Requesting and Failed have no shown ad, so no onResumed is sent for them.
            if (adListener != null && status != AdStatus.Idle && status != AdStatus.Requesting && status != AdStatus.Failed) {
                adListener.onResumed();
            }
        }
    }

    public void setVisibleOnLoad(boolean visibleOnLoad) {
        this.visibleOnLoad = visibleOnLoad;
    }

    public final boolean isPaused() {
        return paused;
    }

    public void setClickHandler(ClickHandler clickHandler) {
        Logger2.i("AdProvider", "setClickHandler");
        this.clickHandler = clickHandler;
    }

    protected final AdStatus getStatus() {
        return status;
    }

    // -------------------------------------------------------------------- Abstract methods

    public abstract boolean hasCachedAd();
    /**
     * After initAdView, getAdView must return the view to show. The helpers tolerate a null view.
     * detachAdView receives a view that refreshAd replaced.
     */
    protected abstract void initAdView();
    public abstract View getAdView();
    protected abstract void loadAd();
    protected abstract void onRelease();
    protected abstract void detachAdView(View adView);

    // -------------------------------------------------------------------- Template methods

    protected void onPrefetch() {}

    protected boolean isPausable() { return false; }

    protected void onResume() {}

    public CharSequence getCallToAction() {
        return null;
    }

    public String getPackageName() {
        return null;
    }

    // -------------------------------------------------------------------- Helper methods

    private final void addAdViewToContainer(View adView) {
        // With no container or no view, nothing is inserted, but loading still continues in
        // showAd2.
        if (container != null && adView != null) {
            ViewGroup parent = (ViewGroup)adView.getParent();
            if (parent != null) {
                // If the view is already in this container, the method returns before the
                // INVISIBLE step, so its visibility stays as it was.
                if (parent == container) {
                    // Already in the parent container
                    return;
                }
                parent.removeView(adView);
            }
            // The container holds only this ad view. Anything else in it is removed.
            container.removeAllViews();
            Logger2.i("AdProvider", "addAdViewToContainer: " + adView);
            if (containerParams == null) {
                container.addView(adView);
            } else {
                container.addView(adView, containerParams);
            }
            // The view stays hidden until handleFilled makes it visible.
            adView.setVisibility(View.INVISIBLE);
        }
    }
    
    private final void removeAdViewFromContainer2(View adView) {
        if (container != null && adView != null) {
            Logger2.i("AdProvider", "removeAdViewFromContainer: " + adView);
            container.removeView(adView);
        }
    }

    protected final void startRequest() {
        if (adListener != null) {
            adListener.onRequest();
        }
        status = AdStatus.Requesting;
        UmengCount.onEvent(mContext, statsKey, requestEvent);
    }

    protected final void notifyFailed(final boolean statistics, final String message) {
        // When called off the constructing thread, the whole call is reposted through mHandler.
        // The listener call and the status change then happen on that thread.
        if(Thread.currentThread().getId() != threadId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailed(statistics, message);
                }
            });
        } else {
            if (adListener != null) {
                adListener.onError(message);
            }
            // With statistics false, only the listener and the status are updated. Otherwise two
            // events are sent: the bare failure name, and the name with the message appended. For
            // message "x", the second is "<label>-请求失败-x". An empty message sends the bare name
            // twice.
            if (statistics) {
                String bareEvent = requestFailEvent;
                UmengCount.onEventStatOnly(mContext, statsKey, bareEvent);
                String completeEvent;
                if (TextUtils.isEmpty(message)) {
                    completeEvent = bareEvent;
                } else {
                    completeEvent = bareEvent + "-" +  message;
                }
                UmengCount.trackEvent(mContext, statsKey, completeEvent);
            }
            status = AdStatus.Failed;
        }
    }

    protected final void notifyFilled() {
        // Same thread hop as notifyFailed. Only handleFilled runs on the constructing thread.
        if(Thread.currentThread().getId() != threadId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleFilled();
                }
            });
        } else {
            handleFilled();
        }
    }
    
    private final void handleFilled() {
        View adView = getAdView();
        // This applies only after refreshAd produced a different view. The old view is removed
        // from the container, and the subclass is told to detach it.
        if (lastAdView != null && adView != lastAdView) {
            removeAdViewFromContainer2(lastAdView);
            detachAdView(lastAdView);
            lastAdView = null;
            Logger2.i("AdProvider", "removeAdViewFromContainer(mLastAdView)");
        }
        // When AppConfig.isGooglePlayAndMc() is true, a fill is dropped. release removes the view
        // and returns the status to Idle, with no onFilled call and no success event.
        if (AppConfig.isGooglePlayAndMc()) {
            release();
        } else {
            if (adListener != null) {
                adListener.onFilled();
            }
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
            status = AdStatus.Filled;
            UmengCount.onEvent(mContext, statsKey, requestSuccessEvent);
        }
    }

    protected final void notifyDisplayed() {
        if (adListener != null) {
            adListener.onDisplayed();
        }
        // notifyDisplayed records showEvent. notifyImpressed below records displayEvent.
        status = AdStatus.Displayed;
        UmengCount.onEvent(mContext, statsKey, showEvent);
    }

    protected final void notifyImpressed() {
        if (adListener != null) {
            adListener.onImpressed();
        }
        status = AdStatus.Impressed;
        UmengCount.onEvent(mContext, statsKey, displayEvent);
    }

    protected final void notifyClicked(String target) {
        if (adListener != null) {
            adListener.onClicked();
        }
        status = AdStatus.Clicked;
        String event = clickEvent;
        // For MOTU ads, "-" and target are appended to the click event. The null target from
        // onDefaultClick becomes the text "null". A second, shared "点击广告" event is counted for
        // every click, whatever the ad type.
        if (adType == AdType.MOTU) {
            event += '-' + target;
        }
        UmengCount.onEvent(mContext, statsKey, event);
        UmengCount.onEvent(mContext, "点击广告", "点击广告");
    }

    protected final void onDefaultClick() {
        notifyClicked(null);
    }

    /**
     * Only the listener is told. The status stays the same and no analytics event is sent.
     */
    protected final void notifyDownloadStarted() {
        if (adListener != null) {
            adListener.onDownloadStarted();
        }
    }

    /**
     * Public so a ClickHandler such as RecommendClickHandler can record a download click. It sends
     * only the analytics event, with no listener call or status change.
     */
    public void notifyAdDownloadClicked()  {
        Logger2.i("AdProvider", "notifyAdDownloadClicked");
        UmengCount.onEvent(mContext, statsKey, downloadClickEvent);
    }
    
}
