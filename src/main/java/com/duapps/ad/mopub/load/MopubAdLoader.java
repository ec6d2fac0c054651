/*
 * Keeps a cache of MPData topped up to cacheSize by running batches of requests. refresh works
 * under the lock and starts a batch only when none is in flight: it stores the shortfall in
 * pendingCount and posts a start message to a handler on the main looper. The handler loops
 * pendingCount times, picking unit ids round-robin and starting a request with a timeout message
 * for each. Each callback, success or failure, increments completedCount, and when that count
 * reaches pendingCount the counters reset and loading clears. pollAd4 hands out the next valid
 * cached record wrapped in a MopubNativeAd.
 */
package com.duapps.ad.mopub.load;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.AdErrors;
import com.duapps.ad.base.AdConfig;
import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.AdHelper;
import com.duapps.ad.base.LoadCallback;
import com.duapps.ad.base.Logger2;
import com.duapps.ad.entity.ad.AdData2;
import com.duapps.ad.entity.ad.AdEntity;
import com.duapps.ad.mopub.MopubNativeAd;
import com.duapps.ad.mopub.cache.MopubDataCache;
import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.mopub.task.RequestTask;
import com.duapps.ad.stats.AdStats;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MopubAdLoader extends AdEntity {

    private static final String TAG = MopubAdLoader.class.getSimpleName();
    /**
     * 广告缓存数量
     */
    private int cacheSize;

    /**
     * 内容缓存器
     */
    private MopubDataCache cache = null;

    /**
     * 管理id扫描位置
     */
    private int requestIndex = 0;

    /**
     * 待完成请求
     */
    private int pendingCount = 0;

    /**
     * 已经完成的请求
     */
    private AtomicInteger completedCount = new AtomicInteger(0);

    /**
     * Guards pendingCount and completedCount across threads.
     */
    private final Lock lock = new ReentrantLock();

    public MopubAdLoader(Context context, int slotId,
                         long timeout, int cacheSize) {
        super(context, slotId, timeout);
        this.cacheSize = cacheSize;
        cache = new MopubDataCache();
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public void refresh() {
        // A cache size of zero disables loading entirely.
        if (cacheSize == 0) {
            Logger2.d(TAG, "refresh: cacheSize is zero");
        } else if (!loading && AdHelper.isNetworkAvailable(context)) {
            try {
                lock.lock();
                // Both counters at zero means no batch is in flight. Otherwise refresh does
                // nothing, so calls cannot overlap.
                if (pendingCount == 0 && completedCount.intValue() == 0) {
                    // For example, with cacheSize 5 and two valid records this gives 3 requests.
                    // countValid also discards expired records first.
                    final int diff = cacheSize
                            - cache.countValid();
                    if (diff > 0) {
                        pendingCount = diff;
                        // The batch starts on the main thread through the handler, not on the
                        // caller's thread.
                        Message m = handler.obtainMessage();
                        m.what = MSG_START_REQUEST_AD;
                        handler.sendMessage(m);
                    }
                }

            } finally {
                lock.unlock();
            }


        } else {
            Logger2.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
        }
    }

    @Override
    public Object pollAd() {
        return pollAd4();
    }

    /**
     * 获得广告数据
     */
    public AdData2 pollAd4() {
        // Discards invalid records until it finds a valid one or the cache is empty.
        MPData mpData = null;

        do {
            mpData = cache.poll();

        } while (mpData != null && !mpData.isValid());

        Logger2.d(TAG, "上报获取Mopub广告数据结果");

        // Each poll reports OK or FAIL for the slot, whether or not a record was found.
        AdStats.reportFetchResult(context, mpData == null ? "FAIL" : "OK", slotId);

        if (AdConfig.shouldRefreshOnPoll(context)) {
            refresh();
        }

        MopubNativeAd mopubNativeAd = null;
        // Returns null when the cache yielded no valid record.
        if (mpData != null) {
            mopubNativeAd = new MopubNativeAd(context, mpData);
            mopubNativeAd.setAdListener(adListener);
        }

        return mopubNativeAd;

    }

    @Override
    public int getCachedCount() {
        // Counting also prunes invalid records from the cache.
        return cache.countValid();
    }

    @Override
    public void clearCache() {
        cache.clear();
    }

    /**
     * mopub数据回调
     */
    private LoadCallback<MPData> loadCallback = new LoadCallback<MPData>() {
        @Override
        public void onStart() {
            Logger2.d(TAG, "onStart");
        }

        // A failure counts toward batch completion just as a success does, so one bad request
        // cannot stall the batch.
        @Override
        public void onFail(int status, final String msg) {
            Logger2.i(TAG, "onFail status:" + status + ", msg: " + msg);
            failed = true;
            handler.removeMessages(MSG_LOAD_TIMEOUT);
            Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
            if (channelCallback != null) {
                channelCallback.loadAdError("mopub", notifyChannel);
                Logger2.d(TAG, "mChannelCallBack: loadAdError ...");
            }
            try {
                lock.lock();
                // With pendingCount 3, the third callback resets the counters and lets refresh
                // start a new batch.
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
        public void onSuccess(int status, final MPData mpData) {
            // A null result counts as a failed request, so the batch can still complete.
            if (mpData == null) {
                Logger2.d(TAG, "onSuccess status: " + status + ", MPData is null!");
                onFail(status, "MPData is null");
                return;
            }

            // Clears every queued timeout message, since all requests share the same what code.
            handler.removeMessages(MSG_LOAD_TIMEOUT);

            Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
            if (channelCallback != null) {
                channelCallback.loadAdSuccess("mopub", notifyChannel);
                Logger2.d(TAG, "mChannelCallBack: loadAdSuccess ...");
            }

            Logger2.d(TAG, "onSuccess status: " + status + ", MPData:" + mpData);
            cache.add(mpData);
            // A successful record is added to the cache before the batch counter advances.
            failed = false;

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
     * 请求广告数据
     */
    private void requestAd(String requestId) {
        // Without network the failure callback runs at once, inside the handler loop, and still
        // advances completedCount.
        loadCallback.onStart();

        if (!AdHelper.isNetworkAvailable(context)) {
            loadCallback.onFail(1000,
                    AdErrors.NETWORK_ERROR.getErrorMessage());
            Logger2.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }


        Message m = handler.obtainMessage();
        m.what = MSG_LOAD_TIMEOUT;
        // The timeout only reports to channelCallback; it neither cancels the request nor changes
        // the counters.
        handler.sendMessageDelayed(m, timeout);

        RequestTask requestTask = new RequestTask(context, requestId, slotId, loadCallback);
        // run() is called directly, so the request starts on the handler's main thread.
        requestTask.run();
    }

    /**
     * 开始一轮mopub的数据拉取
     */
    private final int MSG_START_REQUEST_AD = 1001;

    /**
     * 超时
     */
    private final int MSG_LOAD_TIMEOUT = 0x0003;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_REQUEST_AD: {
                    loading = true;
                    Logger2.d(TAG, "开始拉取MoPub广告数据");
                    // The id list is fetched again on each iteration of the batch.
                    for (int i = 0; i < pendingCount; i++) {
                        List<String> mopubItems = AdConfigManager
                                .getInstance(context).getMopubIds(slotId);
                        // With no ids configured the whole batch is abandoned and the counters
                        // reset, so a later refresh can try again.
                        if (mopubItems == null || mopubItems.size() == 0) {
                            pendingCount = 0;
                            loading = false;
                            failed = true;
                            completedCount.set(0);
                            Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
                            if (channelCallback != null) {
                                channelCallback.loadAdError("mopub", notifyChannel);
                                Logger2.d(TAG, "mChannelCallBack: loadAdError ...");
                            }
                            return;
                        }

                        // requestIndex persists across batches. With 3 ids and requestIndex 4,
                        // index 1 is used and then 2, cycling through the ids.
                        final int i1 = requestIndex++ % mopubItems.size();
                        String mopubId = mopubItems.get(i1);
                        Logger2.d(TAG, "MoPubDataSource  mopubId = " + mopubId);
                        requestAd(mopubId);
                    }
                    break;
                }
                // Only notifies channelCallback; the batch finishes only through the callbacks.
                case MSG_LOAD_TIMEOUT: {
                    Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("mopub", notifyChannel);
                        Logger2.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Takes effect at the next refresh; records already cached are kept.
     */
    @Override
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }
}
