/*
 * Keeps a cache of AdMob banner ads filled up to cacheSize and hands them out one at a time.
 * refresh works out how many valid entries are missing and stores that as pendingCount under
 * countLock, then posts message 1001 to a main-looper handler, which starts one AdView load per
 * missing entry and rotates through the slot's configured ad unit IDs. Each load also posts a
 * delayed timeout message keyed on its AdView, and whichever comes first, the AdMob listener
 * result or that timeout, goes through loadCallback. loadCallback caches successes and counts
 * every finished load; when finishedCount reaches pendingCount the counters and the loading flag
 * reset, so a new batch can start. getAdFromCache skips expired entries, reports the fetch result
 * and may call refresh again.
 */
package com.duapps.ad.admobbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.AdErrors;
import com.duapps.ad.base.AdConfig;
import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.AdHelper;
import com.duapps.ad.base.LoadCallback;
import com.duapps.ad.base.Logger2;
import com.duapps.ad.entity.ad.AdData2;
import com.duapps.ad.entity.ad.AdEntity;
import com.duapps.ad.stats.AdStats;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * AdmobBanner数据源,负责拉取和缓存数据
 */
public class AdmobBannerLoader extends AdEntity {

    private static final String TAG = AdmobBannerLoader.class.getSimpleName();

    /**
     * Holds loaded wrappers; it is filled by loadCallback and drained by getAdFromCache.
     */
    private BannerCache cache = null;

    /**
     * 拉取数据的起始时间，用于上报
     */
    private long loadStartTime;

    /**
     * 当前拉取AdmobBanner广告数据的索引,这里的是交替拉取的
     */
    private int admobIndex = 0;

    // 以下临时变量用于多线程拉取时候的同步控制
    private int pendingCount = 0; // 需要加载的数量
    /**
     * Counts the loads of the current batch that ended in success, failure or timeout; it is
     * compared with pendingCount under countLock to find the end of the batch.
     */
    private AtomicInteger finishedCount = new AtomicInteger(0); // 已经加载完毕(含失败)
    /**
     * Guards pendingCount and the increment-compare-reset of finishedCount, because loads can
     * finish from several listener and timeout callbacks.
     */
    private final Lock countLock = new ReentrantLock();

    /**
     * Target number of valid cached banners; zero turns refresh into a no-op.
     */
    private int cacheSize;


    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public void setCacheSize(int size) {
        this.cacheSize = size;
    }

    public AdmobBannerLoader(Context context, int sid, long timeout, int cacheSize) {
        super(context, sid, timeout);
        this.cacheSize = cacheSize;
        cache = new BannerCache();
    }

    @Override
    public void refresh() {
        // With a target of zero this source never loads anything.
        if (cacheSize == 0) {
            Logger2.d(TAG, "refresh: cacheSize is zero");
            return;
        }
        if (loading || !AdHelper.isNetworkAvailable(context)) {
            Logger2.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }
        Lock lock = countLock;
        try {
            lock.lock();
            // Either counter being nonzero means a batch is still in flight, so a second refresh
            // returns and does not start duplicate loads.
            if (pendingCount != 0 || finishedCount.intValue() != 0) {
                return;
            }
            // 需要加载的数量
            int needCount = cacheSize - cache.countValid();
            if (needCount > 0) {
                pendingCount = needCount;
                // 发起请求
                Message msg = handler.obtainMessage();
                msg.what = 1001;
                handler.sendMessage(msg);
            }
        } finally {
            lock.unlock();
        }
    }

    public AdData2 getAdFromCache() {
        // 跳过过期了的Admob广告数据
        AdmobBannerWrapper b;
        // Drops expired wrappers from the head until it finds a valid one or the cache is empty,
        // so b is either valid or null.
        do {
            b = cache.poll();
        } while (b != null && !b.isValid());

        Logger2.d(TAG, "上报获取AdmobBanner广告数据结果 SID = " + slotId);
        // FAIL is reported when no valid banner was left in the cache.
        AdStats.reportFetchResult(context, b == null ? "FAIL" : "OK", slotId);
        // 填充一下缓存
        if (AdConfig.isAutoRefreshEnabled(context)) {
            // Taking one banner can leave the cache below cacheSize, so refresh starts loading a
            // replacement if no batch is running.
            refresh();
        }
        return b;
    }

    @Override
    public Object pollAd() {
        return getAdFromCache();
    }

    @Override
    public int getCachedCount() {
        return cache.countValid();
    }

    @Override
    public void clearCache() {
        cache.clear();
    }

    /**
     * Shared by every load of a batch; both success and failure advance finishedCount, so each
     * load must reach this callback exactly once for the batch to close.
     */
    private LoadCallback<AdmobBannerWrapper> loadCallback = new LoadCallback<AdmobBannerWrapper>() {

        @Override
        public void onSuccess(int code, AdmobBannerWrapper wrapper) {
            handleSuccess(code, wrapper);
        }

        @Override
        public void onStart() {
            Logger2.d(TAG, "onStart");
        }

        public void handleSuccess(int code, AdmobBannerWrapper bannerWrapper) {
            if (bannerWrapper == null) {
                Logger2.d(TAG, "onSuccess status: " + code + ", AdmobBannerWrapper is null!");
                return;
            }
            Logger2.d(TAG, "onSuccess status: " + code + ", AdmobBannerWrapper: " + bannerWrapper);
            cache.add(bannerWrapper);
            // Any success clears the failure flag set by an earlier failure.
            failed = false;

            Lock lock = countLock;
            try {
                lock.lock();
                // Example: pendingCount 2; the first result makes finishedCount 1, the second
                // makes it 2, which matches, and the batch resets.
                if (finishedCount.incrementAndGet() == pendingCount) {
                    // 重置计数
                    loading = false;
                    pendingCount = 0;
                    finishedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onFail(int code, String errorMsg) {
            Logger2.i(TAG, "onFail status:" + code + ", msg: " + errorMsg);
            // A failure or timeout counts toward batch completion exactly like a success.
            failed = true;

            Lock lock = countLock;
            try {
                lock.lock();
                if (finishedCount.incrementAndGet() == pendingCount) {
                    //  重置计数
                    loading = false;
                    pendingCount = 0;
                    finishedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }
    };

    /**
     * Bound to the main looper, so batch starts and timeouts are handled on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    loading = true;
                    // Issues pendingCount loads, one per missing cache entry.
                    for (int i = 0; i < pendingCount; i++) {
                        List<String> adIdlist = AdConfigManager.getInstance(context).getAdmobBannerIds(slotId);
                        // Without any configured ID the whole batch is abandoned: the counters
                        // reset so a later refresh can retry, and the break leaves the for loop.
                        if (adIdlist == null || adIdlist.size() == 0) {
                            // 异常, jump
                            pendingCount = 0;
                            loading = false;
                            failed = true;
                            finishedCount.set(0);
                            Logger2.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                            if (channelCallback != null) {
                                channelCallback.loadAdError("admobb", notifyChannel);
                                Logger2.d(TAG, "mChannelCallBack: loadAdError ...");
                            }
                            break;
                        }
                        Logger2.d(TAG, "开始拉取AdmobBanner 广告数据 SID = " + slotId);
                        // admobIndex carries over between batches, so IDs rotate; with two IDs,
                        // successive loads use index 0, 1, 0, 1.
                        String adUnitId = adIdlist.get(admobIndex++ % adIdlist.size());    // 广告源唯一ID
                        Logger2.d(TAG, "AdmobBanner DataSource  admobId = " + adUnitId);
                        loadAdmobBanner(adUnitId);
                    }
                    break;
                // Message 3 is a load's timeout: that load, still without a result, counts as
                // failed and is reported to the channel callback. A result that comes first
                // removes it.
                case 3:
                    // Code 3 marks a timeout, and it advances finishedCount like any other
                    // failure.
                    loadCallback.onFail(3, "load timeout");
                    Logger2.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("admobb", notifyChannel);
                        Logger2.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
            }
        }
    };

    /**
     * Starts one banner load for adUnitId; with no network it fails at once through onFail with
     * code 1000, and no timeout is scheduled.
     */
    private void loadAdmobBanner(final String adUnitId) {
        loadCallback.onStart();
        if (!AdHelper.isNetworkAvailable(context)) {
            loadCallback.onFail(1000, AdErrors.NETWORK_ERROR.getErrorMessage());
            Logger2.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }

        // A fresh AdView per load; its identity later keys this load's timeout message.
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.bGr);
        adView.setAdListener(new AdListener() {

            // Set only after a successful load, so clicks are forwarded only for wrapped views.
            private AdmobBannerWrapper wrapper = null;

            @Override
            public void onAdLoaded() {
                Logger2.d(TAG, "admobb onAdloaded");
                // A load its timeout already counted is not counted again.
                if (!handler.hasMessages(3, adView)) {
                    return;
                }
                if (adView == null) {
                    Logger2.d(TAG, "拉取AdmobBanner广告数据失败, AdmobbView is NULL!, mSID = " + slotId);
                    AdStats.reportLoadResult(context, slotId, 2001,
                            SystemClock.elapsedRealtime() - loadStartTime);
                    loadCallback.onFail(3001, AdErrors.INTERNAL_ERROR.getErrorMessage());
                } else {
                    // Only a view with no parent is wrapped; an attached view gets no callback
                    // here, and its still pending timeout later counts the load as failed.
                    if (adView.getParent() == null) {
                        wrapper = new AdmobBannerWrapper(context, slotId, adView);
                        // The wrapper receives the inherited adListener, which its onAdClicked
                        // notifies.
                        wrapper.setAdListener(adListener);
                        loadCallback.onSuccess(200, wrapper);
                        Logger2.d(TAG, "拉取AdmobBanner广告数据成功!, mSID = " + slotId);
                        AdStats.reportLoadResult(context, slotId, 200,
                                SystemClock.elapsedRealtime() - loadStartTime);
                        // Removes only this load's timeout; those of other loads in the batch stay.
                        handler.removeMessages(3, adView);
                        Logger2.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                        if (channelCallback != null) {
                            channelCallback.loadAdSuccess("admobb", notifyChannel);
                            Logger2.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                        }
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger2.d(TAG, "admobb onAdFailedToLoad , errorCode:" + String.valueOf(errorCode));
                Logger2.d(TAG, "拉取AdmobBanner广告数据失败!, mSID = " + slotId);
                // The load result is reported before the timeout check, so a late failure is still
                // reported but not counted again.
                AdStats.reportLoadResult(context, slotId, errorCode,
                        SystemClock.elapsedRealtime() - loadStartTime);
                // A load its timeout already counted is not counted again.
                if (!handler.hasMessages(3, adView)) {
                    return;
                }
                loadCallback.onFail(1001, String.valueOf(errorCode));
                // Clearing this load's own timeout keeps the timeout from counting it a second
                // time.
                handler.removeMessages(3, adView);

                Logger2.d(TAG, "mChannelCallBack: " + String.valueOf(channelCallback));
                if (channelCallback != null) {
                    channelCallback.loadAdError("admobb", notifyChannel);
                    Logger2.d(TAG, "mChannelCallBack: loadAdError ...");
                }
            }

            @Override
            public void onAdOpened() {
                Logger2.d(TAG, "admobb onAdOpened");

                // Opening the banner is treated as a click, but only once the load produced a
                // wrapper.
                if (wrapper != null) {
                    wrapper.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                Logger2.d(TAG, "admobb onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                Logger2.d(TAG, "onAdLeftApplication");
            }
        });
        Message msg = handler.obtainMessage();
        msg.what = 3;
        // Using the AdView as obj lets hasMessages and removeMessages act on this load's timeout
        // alone.
        msg.obj = adView;
        // The timeout fires after the configured timeout in milliseconds unless this load's result
        // removes it first.
        handler.sendMessageDelayed(msg, this.timeout);

        AdRequest mAdRequest = new AdRequest.Builder().build();
        adView.loadAd(mAdRequest);
        // loadStartTime is a single field, so with several loads in a batch each reported duration
        // runs from the most recent loadAd call.
        loadStartTime = SystemClock.elapsedRealtime();
        loadCallback.onStart();
    }
}
