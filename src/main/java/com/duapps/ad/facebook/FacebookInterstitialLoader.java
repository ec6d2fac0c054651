/*
 * Keeps a pool of Facebook interstitial ads for one slot filled up to cacheSize. refresh works out
 * how many valid ads are missing and posts a message to a main-looper Handler, which starts that
 * many SDK loads, rotating over the slot's configured placement ids. Each load posts its own
 * timeout message keyed by its SDK object. A success, an error or a timeout each count as one
 * completion, and the completion that reaches pendingLoads ends the batch and clears loading.
 * Successful loads are wrapped and pooled, and takeCachedAd hands out the newest valid one and may
 * trigger another refresh.
 */
package com.duapps.ad.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.AdErrors;
import com.duapps.ad.base.AdHelper;
import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.LoadCallback;
import com.duapps.ad.base.Logger2;
import com.duapps.ad.entity.ad.AdData2;
import com.duapps.ad.entity.ad.AdEntity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * 类用途：Facebook插屏广告 Loader 对象。<br/>
 */
public class FacebookInterstitialLoader extends AdEntity {
    private static final String TAG = FacebookInterstitialLoader.class.getSimpleName();
    private InterstitialAd interstitialAd;
    /**
     * Shared by all loads; each loadFacebookAd call overwrites it, and the latency the listener
     * reports is measured from its latest value.
     */
    private long requestStartTime;
    private AdPool adPool = null;
    /**
     * idIndex keeps counting across batches so placement ids keep rotating; pendingLoads is the
     * batch size that refresh sets, and it is zero when no batch is running.
     */
    private int idIndex = 0, pendingLoads = 0;
    /**
     * Counts the results collected in the current batch. It is reset together with pendingLoads
     * once the two match, so both being zero means the loader is idle.
     */
    private AtomicInteger completedLoads = new AtomicInteger(0);
    /**
     * Guards the compare-and-reset of pendingLoads and completedLoads, both in the result
     * callbacks and in refresh.
     */
    private final Lock countLock = new ReentrantLock();
    private int cacheSize;
    /**
     * Shared sink for the outcome of every load. Each counted result advances completedLoads, and
     * only the result that makes it equal pendingLoads closes the batch.
     */
    private LoadCallback<FacebookInterstitialAd> loadCallback = new LoadCallback<FacebookInterstitialAd>() {
        @Override
        public void onStart() {
            Logger2.d(TAG, "onStart");
        }

        @Override
        public void onSuccess(final int code, final FacebookInterstitialAd result) {
            // A null result is only logged and does not count toward the batch.
            if (result == null) {
                Logger2.d(TAG, "onSuccess status: " + code + ", FacebookInterstitialWrapper is null!");
            } else {
                Logger2.d(TAG, "onSuccess status: " + code + ", FacebookInterstitialWrapper: " + result);
                adPool.add(result);
                // failed reflects the latest outcome, not the batch as a whole.
                failed = false;
                try {
                    countLock.lock();
                    // Example: with pendingLoads 2, the first result makes the count 1; the second
                    // makes it 2 and resets both counters to 0.
                    if (completedLoads.incrementAndGet() == pendingLoads) {
                        loading = false;
                        pendingLoads = 0;
                        completedLoads.set(0);
                    }
                } finally {
                    countLock.unlock();
                }
            }
        }

        @Override
        public void onFail(final int code, final String msg) {
            Logger2.i(TAG, "onFail status:" + code + ", msg: " + msg);
            failed = true;
            try {
                countLock.lock();
                if (completedLoads.incrementAndGet() == pendingLoads) {
                    loading = false;
                    pendingLoads = 0;
                    completedLoads.set(0);
                }
            } finally {
                countLock.unlock();
            }
        }
    };

    /**
     * Bound to the main looper, so batch starts, timeouts and the loads that handleMessage starts
     * all run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted for each load and removed by that load's result. A load still without a
                // result counts as failed here, so the batch can end.
                case 3: { // load timeout
                    // A timeout goes through onFail like an error, so it also sets failed.
                    loadCallback.onFail(3, "load timeout");
                    Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("fbis", notifyChannel);
                        Logger2.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                }
                case 1001: { // start loading the missing ads
                    // Checked by refresh, so a second refresh during the batch returns early.
                    loading = true;
                    // refresh set pendingLoads under countLock; the placement ids are read again
                    // on each pass.
                    for (int i = 0; i < pendingLoads; i++) {
                        AdConfigManager mFacebookInterstitialConfigManager = AdConfigManager.getInstance(context);
                        List<String> mUniqueFacebookIds = mFacebookInterstitialConfigManager.getFacebookInterstitialIds(slotId);
                        // With no placement ids the batch is dropped: the counters go back to zero
                        // and the break leaves the for loop, so no further load starts.
                        if (mUniqueFacebookIds == null || mUniqueFacebookIds.size() == 0) {
                            pendingLoads = 0;

                            loading = false;
                            failed = true;
                            completedLoads.set(0);
                            Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
                            if (channelCallback != null) {
                                channelCallback.loadAdError("fbis", notifyChannel);
                                Logger2.d(TAG, "mChannelCallBack: loadAdError ...");
                            }
                            break;
                        }
                        Logger2.d(TAG, "开始拉取FacebookInterstitial广告数据 SID = " + slotId);
                        // Round-robin over the ids: with ids [a, b] and idIndex 0, three loads use
                        // a, b, a and leave idIndex at 3.
                        int index = idIndex++ % mUniqueFacebookIds.size();
                        String fbisId = mUniqueFacebookIds.get(index);
                        Logger2.d(TAG, "FacebookInterstitial  DataSource  FacebookInterstitialId = " + fbisId);
                        loadFacebookAd(fbisId);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Defaults to caching one ad.
     */
    public FacebookInterstitialLoader(Context context, int slotId, long timeout) {
        this(context, slotId, timeout, 1);
    }

    public FacebookInterstitialLoader(Context context, int slotId, long timeout, int cacheSize) {
        super(context, slotId, timeout);
        this.cacheSize = cacheSize;
        adPool = new AdPool();
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    @Override
    public void refresh() {
        // A cache size of zero turns loading off entirely.
        if (cacheSize == 0) {
            Logger2.d(TAG, "refresh: cacheSize is zero");
            return;
        }
        if (loading || !AdHelper.checkNetWork(context)) {
            Logger2.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }
        Lock numberLock = countLock;
        try {
            numberLock.lock();
            // If either counter is non-zero, a batch is still collecting results, even when the
            // handler has not yet set loading.
            if (pendingLoads != 0 || completedLoads.intValue() != 0) {
                return;
            }
            // purgeExpired drops stale ads and returns the valid count. Example: cacheSize 3 with
            // one valid ad gives needed 2.
            int needed = cacheSize - adPool.purgeExpired();
            if (needed <= 0) return;
            pendingLoads = needed;
            // Loads start on the handler's thread, not the caller's.
            Message msg = handler.obtainMessage();
            msg.what = 1001;
            handler.sendMessage(msg);
        } finally {
            numberLock.unlock();
        }
    }

    @Override
    public Object pollAd() {
        return takeCachedAd();
    }

    /**
     * 获取一条已经缓存的广告数据。
     *
     * @return 广告对象实例
     */
    public AdData2 takeCachedAd() {
        FacebookInterstitialAd validAd = null;
        // Expired ads taken from the head are dropped until a valid ad turns up or the pool is
        // empty; in the latter case the result is null.
        while (true) {
            validAd = adPool.poll();
            if (validAd == null || validAd.isValid()) {
                break;
            }
        }
        Logger2.d(TAG, "上报获取facebook插屏广告数据结果 SID = " + slotId);
        // Sent on every call, as OK or FAIL, before any refill.
        com.duapps.ad.stats.AdStats.reportFetchResult(context, validAd == null ? "FAIL" : "OK", slotId);
        // Refills the slot just taken; refresh itself returns early while a batch is running.
        if (com.duapps.ad.base.AdConfig.isAutoRefreshEnabled(context)) {
            refresh();
        }
        return validAd;
    }

    @Override
    public int getCachedCount() {
        // Counting also removes expired ads from the pool.
        return adPool.purgeExpired();
    }

    @Override
    public void clearCache() {
        adPool.clear();
    }

    private void loadFacebookAd(String fbInterstitialId) {
        loadCallback.onStart();
        // Without a network the load fails at once with code 1000. It still counts toward the
        // batch, because no timeout has been posted for it.
        if (!AdHelper.checkNetWork(context)) {
            loadCallback.onFail(1000, AdErrors.NETWORK_NOT_AVAILABLE_ERROR.getErrorMessage());
            Logger2.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }
        Logger2.d(TAG, "fbisId:" + fbInterstitialId);
        // The field holds the latest SDK InterstitialAd. Each load keeps its own object.
        final InterstitialAd loadingAd = new InterstitialAd(context, fbInterstitialId);
        interstitialAd = loadingAd;
        // The listener captures loadingAd, so its checks and removeMessages calls refer to this
        // load even after the field moves on to a newer one.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            // Set only in onAdLoaded; clicks that arrive before that are not reported.
            private FacebookInterstitialAd currentAd = null;

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Logger2.d(TAG, "onInterstitialDisplayed");
                com.duapps.ad.stats.AdReporter.reportShow(context, slotId, "fbis", -1994L, encodePlacementId(ad));
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Logger2.d(TAG, "onInterstitialDismissed");
                // Clears the shared field when it still holds this ad. A later onAdLoaded from
                // this listener then finds null and reports failure 3001.
                loadingAd.destroy();
                if (interstitialAd == loadingAd) {
                    interstitialAd = null;
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger2.d(TAG, "拉取FacebookInterstitial广告数据失败,adError:" + adError.getErrorCode()
                        + ",adErrorMessage:" + adError.getErrorMessage() + ",mSID:" + slotId);

                // The load result is reported before the timeout check, so it is sent even when
                // the timeout has already counted this load.
                com.duapps.ad.stats.AdStats.reportLoadResult(context, slotId, adError.getErrorCode(), SystemClock.elapsedRealtime() - requestStartTime);
                loadingAd.destroy();
                // A load its timeout already counted is not counted again.
                if (!handler.hasMessages(3, loadingAd)) {
                    return;
                }
                loadCallback.onFail(1001, String.valueOf(adError.getErrorCode()));
                handler.removeMessages(3, loadingAd);
                Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
                if (channelCallback != null) {
                    channelCallback.loadAdError("fbis", notifyChannel);
                    Logger2.d(TAG, "mChannelCallBack: loadAdError ...");
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger2.d(TAG, "onAdLoaded");
                // A load its timeout already counted is not counted again.
                if (!handler.hasMessages(3, loadingAd)) {
                    return;
                }
                // The ad may already have been dismissed and released
                if (interstitialAd == null) {
                    Logger2.d(TAG, "拉取FacebookInterstitial广告数据失败, mInterstitialAd is NULL!, mSID = " + slotId);
                    com.duapps.ad.stats.AdStats.reportLoadResult(context, slotId, 2001, SystemClock.elapsedRealtime() - requestStartTime);
                    loadCallback.onFail(3001, AdErrors.FACEBOOK_INVALIDE_INTERTITIAL_BANNER.getErrorMessage());
                    handler.removeMessages(3, loadingAd);
                    return;
                }
                // The wrapper keeps the listener that is current at load time; a later
                // setAdListener on the loader does not reach it.
                currentAd = new FacebookInterstitialAd(context, slotId, loadingAd);
                currentAd.setAdListener(adListener);
                // onSuccess pools the wrapper and counts the load before this load's timeout
                // message is removed.
                loadCallback.onSuccess(200, currentAd);
                Logger2.d(TAG, "拉取FacebookInterstitial广告数据成功!, mSID = " + slotId);

                com.duapps.ad.stats.AdStats.reportLoadResult(context, slotId, 200, SystemClock.elapsedRealtime() - requestStartTime);
                // Removes only this load's timeout message; those of other loads in the batch stay.
                handler.removeMessages(3, loadingAd);
                Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
                if (channelCallback != null) {
                    channelCallback.loadAdSuccess("fbis", notifyChannel);
                    Logger2.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger2.d(TAG, "onAdClicked");
                if (currentAd != null) {
                    currentAd.reportClick(ad);
                }
            }

        });

        // Queued before loadAd so the listener's hasMessages(3, loadingAd) finds this load
        // pending. Setting obj ties the message to this load alone.
        Message msg = handler.obtainMessage();
        msg.what = 3;
        msg.obj = loadingAd;
        handler.sendMessageDelayed(msg, timeout);
        interstitialAd.loadAd();
        requestStartTime = SystemClock.elapsedRealtime();
        loadCallback.onStart();
    }

    /**
     * A null or empty placement id becomes an empty string; any other id goes through
     * AdHelper.encode.
     */
    private String encodePlacementId(Ad ad) {
        String placementId = ad.getPlacementId();
        if (!TextUtils.isEmpty(placementId)) {
            return AdHelper.encode(placementId);
        } else {
            return "";
        }
    }

}
