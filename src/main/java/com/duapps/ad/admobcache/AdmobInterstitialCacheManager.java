/*
 * Keeps up to cacheSize loaded AdMob interstitials ready for a slot. refresh works out the
 * shortfall after pruning stale entries, stores it in pendingCount and posts message 1001 to a
 * main-looper handler. The handler then starts that many loads, cycling through the configured ad
 * unit ids. Each load posts a delayed message 3 tagged with its own InterstitialAd. The listener
 * result or that timeout reports to loadCallback, which caches successes and counts completions;
 * once completions reach pendingCount, loading is cleared so a later refresh can start a new
 * batch. takeAdFromCache pops the next fresh wrapper and may trigger a refresh.
 */
package com.duapps.ad.admobcache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.AdErrors;
import com.duapps.ad.base.AdConfig;
import com.duapps.ad.base.AdHelper;
import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.LoadCallback;
import com.duapps.ad.base.Logger2;
import com.duapps.ad.entity.ad.AdData2;
import com.duapps.ad.entity.ad.AdEntity;
import com.duapps.ad.stats.AdReporter;
import com.duapps.ad.stats.AdStats;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdmobInterstitialCacheManager extends AdEntity {

    private static final String TAG = AdmobInterstitialCacheManager.class.getSimpleName() ;
    private AdWrapperCache wrapperCache = null;
    /**
     * Shared by all loads and overwritten by each new request, so a reported load duration is
     * measured from the most recently started request.
     */
    private long lastLoadTime;
    /**
     * sourceIndex grows by one per load and picks ids round-robin; pendingCount is the size of the
     * current batch, with zero meaning no batch is running.
     */
    private int sourceIndex = 0, pendingCount = 0;
    // 缓存广告数量的配置
    private int cacheSize;
    /**
     * Counts loads of the current batch that ended in success, failure or timeout; it is reset
     * together with pendingCount under countLock.
     */
    private AtomicInteger completedCount = new AtomicInteger(0);
    /**
     * Guards the pendingCount and completedCount pair, so refresh and the callbacks see a
     * consistent batch state.
     */
    private final Lock countLock = new ReentrantLock();
    /**
     * Holds only the latest created ad; each listener keeps its own ad in requestedAd.
     */
    private InterstitialAd interstitialAd;
    private LoadCallback<AdmobInterstitialWrapper> loadCallback = new LoadCallback() {
        @Override
        public void onStart() {
            Logger2.d(TAG, "onStart");
        }

        // A non-null wrapper goes to the front of the cache, clears failed and counts as one
        // completion of the batch.
        public void onSuccess(int status, AdmobInterstitialWrapper wrapper) {
            if (wrapper == null) {
                Logger2.d(TAG, "onSuccess status: " + status + ", AdmobInterstitialWrapper is null!");
                return;
            }
            Logger2.d(TAG, "onSuccess status: " + status + ", AdmobInterstitialWrapper: " + wrapper);
            wrapperCache.addWrapper(wrapper);
            failed = false;
            Lock lock = countLock;//上锁
            try {
                lock.lock();
                // With pendingCount 3, the third completion returns 3, so loading goes false and
                // both counters reset, letting refresh start another batch.
                if (completedCount.incrementAndGet() == pendingCount) {
                    loading = false;
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onFail(int status, String msg) {
            Logger2.i(TAG, "onFail status:" + status + ", msg: " + msg);
            // A failure still counts toward batch completion, so failed loads do not keep refresh
            // blocked.
            failed = true;
            Lock lock = countLock;//上锁
            try {
                lock.lock();
                if (completedCount.incrementAndGet() == pendingCount) {
                    loading = false;
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onLoaded(int errorCode, Object data) {
            // Routes a loaded result through onSuccess after casting data to the wrapper type.
            onSuccess(errorCode, (AdmobInterstitialWrapper) data);
        }
    };


    @Override
    public Object pollAd() {
        return takeAdFromCache();
    }

    public AdmobInterstitialCacheManager(Context context, int slotId, long timeout, int cacheSize) {
        super(context, slotId, timeout);
        this.cacheSize = cacheSize;
        wrapperCache = new AdWrapperCache();
    }

    public AdmobInterstitialCacheManager(Context context, int slotId, long timeout) {
        // Defaults to keeping a single ad cached.
        this(context, slotId, timeout, 1);
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }


    /**
     * Runs on the main looper, so batch start-up, ad loading and timeout handling all happen on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: {
                    // Set before the loop so refresh calls arriving mid-batch return early.
                    loading = true;
                    for (int i = 0; i < pendingCount; i++) {
                        List<String> sources = AdConfigManager.getInstance(context).getAdmobInterstitialIds(slotId);
                        // With no ids configured, the batch is abandoned: counters reset, failed
                        // is set and the channel gets an error; this break leaves only the for
                        // loop.
                        if (sources == null || sources.size() == 0) {
                            pendingCount = 0;
                            loading = false;
                            failed = true;
                            completedCount.set(0);
                            Logger2.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                            if (channelCallback != null) {
                                channelCallback.loadAdError("admobis", notifyChannel);
                                Logger2.d(TAG, "mChannelCallBack: loadAdError ...");
                            }
                            break;
                        }
                        Logger2.d(TAG, "开始拉取AdmobInterstitial广告数据 SID = " + slotId);
                        // For ids [a, b] and sourceIndex 5, 5 % 2 = 1 picks b and sourceIndex
                        // becomes 6.
                        String amisId = sources.get(sourceIndex++ % sources.size());
                        Logger2.d(TAG, "AdmobInterstitial  DataSource  AdmobInterstitialId = " + amisId);
                        loadAd(amisId);
                    }
                    break;
                }
                // This fires unless its load finishes first. A load result removes only its own
                // timeout message, and a load still without a result counts as failed here.
                case 3:
                    // Passing through onFail makes the timed-out load count as one completion, the
                    // same as a load error.
                    loadCallback.onFail(3, "load timeout");
                    Logger2.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("admobis", notifyChannel);
                        Logger2.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void refresh() {
        // A cache size of zero disables loading entirely.
        if (cacheSize == 0) {
            Logger2.d(TAG, "refresh: cacheSize is zero");
            return;
        }
        if (loading || !AdHelper.isNetworkAvailable(context)) {
            Logger2.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }
        Lock lock = countLock;//上锁
        try {
            lock.lock();
            // A batch that is still counting blocks a new one even if loading has been cleared.
            if (pendingCount != 0 || completedCount.intValue() != 0) {
                return;
            }
            // pruneExpired also drops stale wrappers; for cacheSize 3 with 1 fresh wrapper left,
            // restCount is 2 and two loads start.
            int restCount = cacheSize - wrapperCache.pruneExpired();
            if (restCount <= 0) {
                return;
            }
            pendingCount = restCount;
            // Posting the message moves load start-up onto the handler thread; countLock is
            // released before handleMessage runs.
            Message message = handler.obtainMessage();
            message.what = 1001 ;
            handler.sendMessage(message);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getCachedCount() {
        // Counting prunes stale wrappers as a side effect.
        return wrapperCache.pruneExpired();
    }


    @Override
    public void clearCache() {
        wrapperCache.clear();
    }

    public AdData2 takeAdFromCache() {
        AdmobInterstitialWrapper wrapper;
        // Each taken wrapper is removed, so stale ones are discarded until a fresh one appears or
        // the cache is empty.
        do {
            wrapper = wrapperCache.takeWrapper();
        } while (wrapper != null && !wrapper.isFresh());
        Logger2.d(TAG, "上报获取admob插屏广告数据结果 SID = " + slotId);
        // FAIL is reported when the loop ends with no fresh wrapper.
        AdStats.reportAdmobInterstitialFetch(context, wrapper == null ? "FAIL" : "OK", slotId);
        // With auto refresh enabled, every take, including one that found nothing, tries to top
        // the cache back up.
        if (AdConfig.isAutoRefreshEnabled(context)) {
            refresh();
        }
        return wrapper;
    }

    /**
     * SDK拉取admob插屏广告视频数据，并提供广告数据异常回调
     *
     * @param amisId admob插屏广告视频的渠道Id
     */
    private void loadAd(String amisId) {
        loadCallback.onStart();
        // An offline check counts the load as failed immediately, and no timeout message is posted
        // for it.
        if (!AdHelper.isNetworkAvailable(context)) {
            loadCallback.onFail(1000, AdErrors.NETWORK_ERROR.getErrorMessage());
            Logger2.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }
        Logger2.d(TAG, "amisId:" + amisId);
        // Captured by the listener and used as the timeout message token, so each load's timeout
        // is matched to its own ad even after the field moves on.
        final InterstitialAd requestedAd = new InterstitialAd(context);
        interstitialAd = requestedAd;
        interstitialAd.setAdUnitId(amisId);
        interstitialAd.setAdListener(new AdListener() {
            // Remembered so that leaving the application can be reported through this load's
            // wrapper.
            private AdmobInterstitialWrapper loadedWrapper = null;

            @Override
            public void onAdClosed() {
                Logger2.d(TAG, "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger2.d(TAG, "拉取AdmobInterstitial广告数据失败!, mSID = " + slotId + ",errorCode:" + errorCode);
                // The load report is sent even when the timeout has already handled this load.
                AdStats.reportAdmobInterstitialLoad(context, slotId, errorCode, SystemClock.elapsedRealtime() - lastLoadTime);
                // A load its timeout already counted is not counted again.
                if (!handler.hasMessages(3, requestedAd)) {
                    return;
                }
                loadCallback.onFail(1001, String.valueOf(errorCode));
                // Cancels this load's own timeout so that it is not counted a second time.
                handler.removeMessages(3, requestedAd);
                Logger2.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                if (channelCallback != null) {
                    channelCallback.loadAdError("admobis", notifyChannel);
                    Logger2.d(TAG, "mChannelCallBack: loadAdError ...");
                }
            }

            @Override
            public void onAdLoaded() {
                // A load its timeout already counted is not counted again.
                if (!handler.hasMessages(3, requestedAd)) {
                    return;
                }
                if (interstitialAd == null) {
                    Logger2.d(TAG, "拉取AdmobInterstitial广告数据失败, mInterstitialAd is NULL!, mSID = " + slotId);
                    AdStats.reportAdmobInterstitialLoad(context, slotId, 2001, SystemClock.elapsedRealtime() - lastLoadTime);
                    loadCallback.onFail(3001, AdErrors.INTERNAL_ERROR.getErrorMessage());
                } else {
                    // Wraps requestedAd rather than the shared field, so each wrapper keeps the ad
                    // that actually loaded.
                    loadedWrapper = new AdmobInterstitialWrapper(context, slotId, requestedAd);
                    // Gives the wrapper the inherited adListener, which reportClosed later
                    // notifies.
                    loadedWrapper.setAdListener(adListener);
                    loadCallback.onLoaded(200, loadedWrapper);
                    Logger2.d(TAG, "拉取AdmobInterstitial广告数据成功!, mSID = " + slotId);
                    AdStats.reportAdmobInterstitialLoad(context, slotId, 200, SystemClock.elapsedRealtime() - lastLoadTime);
                    handler.removeMessages(3, requestedAd);
                    Logger2.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdSuccess("admobis", notifyChannel);
                        Logger2.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                    }
                }


            }

            @Override
            public void onAdOpened() {
                Logger2.d(TAG, "onAdmobInterstitialClicked: AdmobInterstitialCacheManager onAdmobInterstitialClicked()");
                // Opening the interstitial is reported as a show for this slot.
                AdReporter.reportShow(context, slotId, "admobis", -1997L);
            }

            @Override
            public void onAdLeftApplication() {
                Logger2.d(TAG, "onAdLeftApplication");
                if (loadedWrapper != null) {
                    // Delegates to the wrapper, which notifies its listener's onAdClicked and
                    // sends a click report.
                    loadedWrapper.reportClosed();
                }
            }
        });
        // timeout notification, cancelled once the load has finished
        Message message = handler.obtainMessage();
        message.what = 3;
        // The object tag lets hasMessages and removeMessages match only this load's timeout.
        message.obj = requestedAd;
        // The message is handled after timeout milliseconds unless a load result removes it first.
        handler.sendMessageDelayed(message, timeout);
        AdRequest.Builder builder = new AdRequest.Builder();
        interstitialAd.loadAd(builder.build());
        // Recorded after loadAd is called; the listener reports durations against this value.
        lastLoadTime = SystemClock.elapsedRealtime();
        loadCallback.onStart();
    }

    @Override
    public void setCacheSize(int cacheSize) {
        // Only stores the value; a smaller size does not trim the cache, it just makes the next
        // refresh request fewer loads or none.
        this.cacheSize = cacheSize;
    }
}
