/*
 * Keeps a pool of up to cacheSize loaded MoPub banner views for one slot and hands them out one at
 * a time. refresh, under batchLock and only when no batch is open, purges expired banners, records
 * the shortfall in pendingCount and posts message 1001. The main-looper handler then starts that
 * many loads, rotating through the slot's configured ad unit ids. Each load posts a timeout
 * message 3 keyed by its view, and a listener result is counted through callback only while that
 * message is still queued. Once pendingCount results are counted, callback ends the batch, and
 * fetchBanner hands out the newest valid banner.
 */
package com.duapps.ad.cache;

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
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Mopub Banner 广告缓存池，负责缓存Mopub SDK返回的广告对象
 */
public class MopubBannerCacheManager extends AdEntity {

    private static final String logTag = MopubBannerCacheManager.class.getSimpleName();

    /**
     * Shared by refresh, the load callback and fetchBanner; the queue locks itself, so adding from
     * callback needs no batchLock.
     */
    private BannerCacheQueue cache = null;

    //拉取数据的渠道计数
    private int sourceIndex = 0;
    //pendingCount 异步拉取数据的Mopub Banner广告数量
    private int pendingCount = 0;
    //MopubBanner 广告完成拉取的计数
    private AtomicInteger completedCount = new AtomicInteger(0);
    //批次计数共用的锁
    private final Lock batchLock = new ReentrantLock();

    //广告缓存池大小
    private int cacheSize;
    //**************************************
    //       Mopub异步拉取广告返回回调
    //**************************************
    private LoadCallback<MopubBannerWrapper> callback = new LoadCallback<MopubBannerWrapper>() {
        @Override
        public void onStart() {
            Logger2.d(logTag, "onStart");
        }

        @Override
        public void onSuccess(int what, MopubBannerWrapper obj) {
            OnSuccess(what, obj);
        }

        // The banner joins the pool before it is counted, so it can be polled while the rest of
        // the batch is still loading; a null wrapper returns before the count.
        private void OnSuccess(int what, MopubBannerWrapper obj) {
            MopubBannerWrapper mopubBannerWrapper = obj;
            if (mopubBannerWrapper == null) {
                Logger2.d(logTag, "onSuccess status: " + what + ", MopubBannerWrapper is null!");
                return;
            }

            Logger2.d(logTag, "onSuccess status: " + what + ", MopubBannerWrapper: " + mopubBannerWrapper);
            cache.addWrapper(mopubBannerWrapper);
            failed = false;

            Lock lock = batchLock;

            try {
                lock.lock();

                // The batch ends on the result that brings completedCount up to pendingCount: with
                // pendingCount 2, the second result clears loading and resets both counters to 0,
                // letting refresh open a new batch.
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
        public void onFail(int what, String msg) {
            Logger2.i(logTag, "onFail status:" + what + ", msg: " + msg);
            // failed reflects only the latest result; a later success sets it back to false.
            failed = true;

            Lock lock = batchLock;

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
    };

    /**
     * Overwritten as each load starts, so the duration reported for any result is measured from
     * the most recently started load.
     */
    private long lastLoadTime;


    /**
     * Runs on the main looper. Message 1001 starts loads, 4 purges expired banners, and 3 counts a
     * load still without a result as failed and reports its timeout.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                //加载Mopub Banner广告
                case 1001:
                    // loading is set here on the main looper, not in refresh; until then, a
                    // nonzero pendingCount is what stops refresh from opening a second batch.
                    loading = true;

                    //异步拉取 Mopub Banner广告数据
                    for (int i = 0; i < pendingCount; i++) {
                        List<String> mopubIds = AdConfigManager.getInstance(context).getMopubBannerIds(slotId);
                        // With no ids the batch is dropped: counters reset and loading cleared so
                        // a later refresh can try again, and the channel callback hears an error.
                        if (mopubIds == null || mopubIds.size() == 0) {
                            pendingCount = 0;
                            loading = false;
                            failed = true;
                            completedCount.set(0);

                            Logger2.d(logTag, "mChannelCallBack: " + String.valueOf(channelCallback));
                            if (channelCallback != null) {
                                channelCallback.loadAdError("mopubb", notifyChannel);
                                Logger2.d(logTag, "mChannelCallBack: loadAdError ...");
                            }
                            // This break leaves only the for loop; the break after the loop leaves
                            // the switch.
                            break;
                        }

                        Logger2.d(logTag, "开始拉取MoPubBanner 广告数据 SID = " + slotId);
                        // sourceIndex keeps counting across batches and rotates through the ids:
                        // with three ids and sourceIndex 4, the id at index 1 is used and
                        // sourceIndex becomes 5.
                        String mopubId = mopubIds.get(sourceIndex++ % mopubIds.size());
                        Logger2.d(logTag, "MoPubBanner DataSource  mopubId = " + mopubId);
                        loadBanner(mopubId);

                    }
                    break;
                //清理过期的mopubView
                case 4:
                    Logger2.d(logTag, "mopub banner receive removing destroy message.");
                    // Destroys banners that expired while waiting in the pool; one such message is
                    // posted five minutes after each successful load.
                    cache.purgeExpired();
                    break;

                //加载超时
                case 3:
                    // Handling this message dequeues it, so this load's later listener call finds
                    // no message 3 and is not counted again; this count can end the batch like any
                    // other result.
                    callback.onFail(3, "load timeout");
                    Logger2.d(logTag, "mChannelCallBack: " + String.valueOf(channelCallback));
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("mopubb", notifyChannel);
                        Logger2.d(logTag, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
            }// end switch
        }// end handleMessage
    };

    @Override
    public Object pollAd() {
        // Same path as fetchBanner, including the fetch report and the optional refresh.
        return fetchBanner();
    }

    public MopubBannerCacheManager(Context context, int slotId, long timeoutMillis, int cacheSize) {
        super(context, slotId, timeoutMillis);
        // cacheSize is the pool size refresh fills up to; 0 turns refresh off.
        this.cacheSize = cacheSize;
        cache = new BannerCacheQueue();
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public void setCacheSize(int cacheSize) {
        // Takes effect at the next refresh; banners pooled beyond a smaller size stay until polled
        // or expired, since refresh only loads when needLoadCount is positive.
        this.cacheSize = cacheSize;
    }

    //********************************************************
    //       缓存数据相关操作方法
    //********************************************************

    @Override
    public void refresh() {
        if (cacheSize == 0) {
            Logger2.d(logTag, "refresh: cacheSize is zero");
            return;
        }

        // Skipped while a batch is running or while offline; nothing is queued to retry later.
        if (loading || !AdHelper.isNetworkAvailable(context)) {
            Logger2.d(logTag, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }

        Lock lock = batchLock;

        try {
            lock.lock();

            // Opens a batch only after the previous one has fully ended; both counters are 0 only
            // between batches.
            if (pendingCount == 0 && completedCount.intValue() == 0) {

                // Purging first means only valid banners count: with cacheSize 3 and one valid
                // banner left, needLoadCount is 2 and two loads are started.
                int availableCache = cache.purgeExpired();

                int needLoadCount = cacheSize - availableCache;
                if (needLoadCount > 0) {
                    pendingCount = needLoadCount;

                    // Loads start from the main-looper handler, not from the thread that called
                    // refresh.
                    Message msg = handler.obtainMessage();
                    msg.what = 1001;
                    handler.sendMessage(msg);
                }

            }

        } finally {
            lock.unlock();
        }
    }


    public AdData2 fetchBanner() {

        MopubBannerWrapper wrapper = null;
        // Loops until a valid banner or an empty pool: each expired banner taken from the head is
        // destroyed and the next one is tried, and none is put back.
        while (true) {
            wrapper = cache.poll();
            //在Poll函数里销毁mopubView
            if (wrapper != null && !wrapper.isValid()) {
                Logger2.d(logTag, "mopubview destroy in poll function.");
                MoPubView mView = (MoPubView) wrapper.getAdObject();
                if (mView != null) {
                    mView.destroy();
                }
            } else {
                break;
            }
        }

        Logger2.d(logTag, "上报获取MopubBanner广告数据结果 SID = " + slotId);
        // The fetch is reported as FAIL when the pool held no valid banner and as OK otherwise.
        AdStats.reportFetchResult(context, wrapper == null ? "FAIL" : "OK", slotId);
        // Refreshing after the poll lets the slot just taken be refilled; refresh itself returns
        // early while a batch is open.
        if (AdConfig.shouldRefreshOnPoll(context)) {
            refresh();
        }
        // The returned wrapper is out of the pool, so no later purge destroys its view.
        return wrapper;
    }

    /**
     * Counting also purges: expired banners are destroyed and removed, and the count covers valid
     * ones only.
     */
    @Override
    public int getCachedCount() {
        //Mopub BannerAd 在poll方法中销毁
        return cache.purgeExpired();
    }

    @Override
    public void clearCache() {
        cache.clear();
    }


    //********************************************************
    //       拉取MopubBanner广告方法
    //********************************************************

    private void loadBanner(final String mopub_id) {
        callback.onStart();

        // Offline, the load is counted as failed at once with code 1000; no view or timeout
        // message is created for it.
        if (!AdHelper.isNetworkAvailable(context)) {
            callback.onFail(1000, AdErrors.NETWORK_ERROR.getErrorMessage());
            Logger2.d(logTag, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }

        final MoPubView mopubView = new MoPubView(context);
        // Autorefresh is off so a pooled view does not reload by itself; each view loads once.
        mopubView.setAutorefreshEnabled(false);
        //设置Mopub Banner广告回调，判断是否拉取数据成功
        mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            // Set only on a successful load so clicks reach the wrapper's onClick; before that, a
            // click is only logged.
            private MopubBannerWrapper mopubBannerWrapper = null;

            //Mopub拉取数据成功
            @Override
            public void onBannerLoaded(MoPubView mopubView) {
                // A load its timeout already counted is not counted again; the banner handed back
                // is the view this load started.
                if (!handler.hasMessages(3, mopubView)) {
                    return;
                }
                if (mopubView == null) {
                    Logger2.d(logTag, "拉取MopubBanner广告数据失败, MopubView is NULL!, mSID = " + slotId);
                    AdStats.reportLoadResult(context, slotId, 2001, SystemClock.elapsedRealtime() - lastLoadTime);
                    callback.onFail(3001, AdErrors.NO_FILL.getErrorMessage());
                } else {
                    // A view that already has a parent is not wrapped and nothing is counted here;
                    // its still-queued timeout message later counts the load as failed.
                    if (mopubView.getParent() == null) {
                        //创建BannerWrapper并添加到缓存池
                        mopubBannerWrapper = new MopubBannerWrapper(context, slotId, mopubView);
                        mopubBannerWrapper.setAdListener(adListener);

                        callback.onSuccess(200, mopubBannerWrapper);

                        Logger2.d(logTag, "拉取MopubBanner广告数据成功!, mSID = " + slotId);
                        //统计成功信息
                        AdStats.reportLoadResult(context, slotId, 200, SystemClock.elapsedRealtime() - lastLoadTime);
                        //取消超时Handler
                        handler.removeMessages(3, mopubView);
                        // Only this load's timeout is cancelled; those of other loads in the batch
                        // stay.
                        Logger2.d(logTag, "mChannelCallBack: " + String.valueOf(channelCallback));
                        if (channelCallback != null) {
                            channelCallback.loadAdSuccess("mopubb", notifyChannel);
                            Logger2.d(logTag, "mChannelCallBack: loadAdSuccess ...");
                        }

                        Logger2.d(logTag, "mopub banner send removing destroy message.");

                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        // Five minutes is past the wrapper's four-minute validity, so this purge
                        // destroys the banner if it is still pooled: loaded at 0 s, invalid after
                        // 240 s, purged at 300 s.
                        handler.sendMessageDelayed(msg, 5 * 60 * 1000);
                    }//end  if
                }//end else if
            }

            //Mopub 拉取数据失败
            @Override
            public void onBannerFailed(MoPubView arg0, MoPubErrorCode errCode) {
                //拉取失败
                Logger2.d(logTag, "拉取MopubBanner广告数据失败!, mSID = " + slotId);
                // The reported code is the hash of the error's string form, or 2001 when no code
                // was given; it is reported before the timeout check, so a load already timed out
                // still reports its failure.
                AdStats.reportLoadResult(context, slotId, errCode == null ? 2001 : errCode.toString().hashCode(), SystemClock.elapsedRealtime() - lastLoadTime);
                // A load its timeout already counted is only released, not counted again.
                if (!handler.hasMessages(3, mopubView)) {
                    mopubView.destroy();
                    return;
                }
                handler.removeMessages(3, mopubView);
                // Message 3 is removed first so the timeout cannot count this load a second time.
                callback.onFail(1001, errCode == null ? AdErrors.NO_FILL.getErrorMessage() : errCode.toString());
                mopubView.destroy();
                Logger2.d(logTag, "mChannelCallBack: " + String.valueOf(channelCallback));
                if (channelCallback != null) {
                    channelCallback.loadAdError("mopubb", notifyChannel);
                    Logger2.d(logTag, "mChannelCallBack: loadAdError ...");
                }
            }

            @Override
            public void onBannerClicked(MoPubView mopubView) {
                Logger2.d(logTag, "##### onBannerClicked: MopubBannerCacheManager onBannerClicked()");
                if (mopubBannerWrapper != null)
                    mopubBannerWrapper.onClick();
            }

            @Override
            public void onBannerCollapsed(MoPubView mopubView) {
                Logger2.d(logTag, "##### onBannerExpanded: MopubBannerCacheManager onBannerCollapsed()");
            }

            @Override
            public void onBannerExpanded(MoPubView mopubView) {
                Logger2.d(logTag, "##### onBannerExpanded: MopubBannerCacheManager onBannerExpanded()");
            }
        });
        // end mopubView setListener()

        //设置Handler超时
        Message msg = handler.obtainMessage();
        msg.what = 3;
        // The view is the message's obj, so hasMessages and removeMessages with this view touch
        // only this load's timeout.
        msg.obj = mopubView;
        // Message 3 fires after timeout ms unless this load's result removes it first.
        handler.sendMessageDelayed(msg, timeout);
        //加载广告数据
        mopubView.setAdUnitId(mopub_id);
        mopubView.loadAd();
        //记录拉取广告开始时间
        lastLoadTime = SystemClock.elapsedRealtime();

        callback.onStart();
    }//end loadBanner
}
