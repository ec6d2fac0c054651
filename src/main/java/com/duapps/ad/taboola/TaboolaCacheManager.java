package com.duapps.ad.taboola;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.base.AdConfig;
import com.duapps.ad.base.AdFilter;
import com.duapps.ad.base.AdHelper;
import com.duapps.ad.base.AdRequester;
import com.duapps.ad.base.LoadCallback;
import com.duapps.ad.base.Logger2;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdModel;
import com.duapps.ad.entity.ad.AdData2;
import com.duapps.ad.entity.ad.AdEntity;
import com.duapps.ad.stats.AdStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * taboola ads cache manager
 */
public class TaboolaCacheManager extends AdEntity {

	private static final String TAG = TaboolaCacheManager.class.getSimpleName();

	/**
	 * Compound operations and iteration lock the list itself, because the synchronized wrapper
	 * guards only single calls.
	 */
	private final List<AdData> cachedAds = Collections
			.synchronizedList(new LinkedList<AdData>());

	/**
	 * cache size expect.
	 */
	private int cacheSize;

	@Override
	public Object pollAd() {
		return pollAd3();
	}

	public TaboolaCacheManager(Context context, int slotId, long timeoutDuration, int cacheSize) {
		super(context, slotId, timeoutDuration);
		this.cacheSize = cacheSize;
	}

	public AdData2 pollAd3() {
		AdData ad = null;
		synchronized (cachedAds) {
			// Null or invalid entries at the head are discarded while searching; an empty cache
			// yields null.
			while (cachedAds.size() > 0) {
				ad = cachedAds.remove(0);
				if (ad != null && ad.isValid()) {
					break;
				}
			}
		}
		Logger2.d(TAG, "TaboolaCacheManager poll title-> " + (ad != null ? ad.title : "null"));
		// Polling may top up the cache, depending on configuration.
		if (AdConfig.isRefreshOnPoll(context)) {
			refresh();
		}
		// 如果没有获取到广告，那么FAIL
		AdStats.reportPoll(context, ad == null ? "FAIL" : "OK", slotId);
		return ad == null ? null : new TaboolaNativeAd(context, ad, adListener);
	}

	@Override
	public int getCacheSize() {
		return cacheSize;
	}

	@Override
	public void refresh() {
		if (!AdHelper.isNetworkAvailable(context)) {
			Logger2.d(TAG, "no net");
			return;
		}
		// The count also prunes stale entries. For example, with cacheSize 5 and 2 usable ads, 3
		// are requested.
		int cachedCount = getCachedCount();
		int needCount = cacheSize - cachedCount;
		if (needCount <= 0) {
			Logger2.d(TAG, "TaboolaCacheManager no need refresh");
			return;
		}
		// loading is set in onStart, so a second refresh during a request returns early.
		if (loading) {
			Logger2.d(TAG, "TaboolaCacheManager is refreshing!");
			return;
		}
		// add timeout handler
		Message msg = timeoutHandler.obtainMessage();
		msg.what = 3;
		timeoutHandler.sendMessageDelayed(msg, timeout);

		AdRequester.getInstance(context).requestAds(Integer.valueOf(slotId), 1, cacheLoadCallback,
				needCount);
	}

	@Override
	public int getCachedCount() {
		synchronized (cachedAds) {
			int count = 0;
			for (Iterator<AdData> iterator = cachedAds.iterator(); iterator.hasNext();) {
				AdData adData = iterator.next();
				if (adData == null || !adData.isValid()) {
					iterator.remove();
					continue;
				}
				String adKey = adData.packageName;
				if (AdHelper.isAppInstalled(this.context, adKey)) {
					iterator.remove();
					continue;
				}
				++count;
			}
			return count;
		}
	}

	/**
	 * Ads whose package is already installed are dropped.
	 */
	private List<AdData> filterUnseenAds(List<AdData> list) {
		List<AdData> result = new ArrayList<AdData>();
		for (AdData ad : list) {
			if (!AdHelper.isAppInstalled(this.context, ad.packageName)) {
				result.add(ad);
			}
		}
		return result;
	}

	@Override
	public void clearCache() {
		synchronized (cachedAds) {
			cachedAds.clear();
		}
	}

	@Override
	public void setCacheSize(int cacheSize) {
		// Negative sizes are ignored; a valid size also reloads the timeout from configuration.
		if (cacheSize >= 0) {
			this.cacheSize = cacheSize;
			this.timeout = AdConfig.getTimeout(context, slotId);
		}
	}

	/**
	 * Bound to the main looper, so timeout callbacks run on the main thread.
	 */
	private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: // load timeout
				// A request still without a result counts as failed, so refresh can run again.
				failed = true;
				loading = false;
				Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
				if (channelCallback != null) {
					channelCallback.loadAdTimeout("taboola", notifyChannel);
					Logger2.d(TAG, "mChannelCallBack: loadAdTimeout ...");
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 广告请求成功或者失败后，会以回调的形式通知该接口
	 */
	LoadCallback<AdModel> cacheLoadCallback = new LoadCallback() {

		@Override
		public void onStart() {
			Logger2.i(TAG, "start load cache data--");
			loading = true;
			ready = true;
		}

		public void onModelLoaded(int rcode, AdModel model) {
			// Loading is cleared before any early return, so the next refresh can proceed.
			loading = false;
			timeoutHandler.removeMessages(3);
			if (rcode != 200 || model == null) {
				Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
				if (channelCallback != null) {
					channelCallback.loadAdError("taboola", notifyChannel);
					Logger2.d(TAG, "mChannelCallBack: loadAdError ...");
				}
				return;
			}
			List<AdData> newAds = AdFilter.filter(context, filterUnseenAds(model.ads));
			synchronized (cachedAds) {
				// An empty result after filtering counts as no-fill and an error, and nothing is
				// added.
				if (newAds.size() <= 0) {
					AdStats.reportNoFill(context, slotId);
					Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
					if (channelCallback != null) {
						channelCallback.loadAdError("taboola", notifyChannel);
						Logger2.d(TAG, "mChannelCallBack: loadAdError ...");
					}
					return;
				}
				cachedAds.addAll(newAds);
				Logger2.i(TAG, "store data into cache list -- list.size = " + cachedAds.size());
			}
			Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
			if (channelCallback != null) {
				channelCallback.loadAdSuccess("taboola", notifyChannel);
				Logger2.d(TAG, "mChannelCallBack: loadAdSuccess ...");
			}
		}

		@Override
		public void onLoaded(int rcode, Object o) {
			onModelLoaded(rcode, (AdModel) o);
		}

		@Override
		public void onFail(int code, String msg) {
			Logger2.i(TAG, "fail to get cache -" + msg);
			failed = true;
			loading = false;
			timeoutHandler.removeMessages(3);
			Logger2.d(TAG, "mChannelCallBack: " + channelCallback);
			if (channelCallback != null) {
				channelCallback.loadAdError("taboola", notifyChannel);
				Logger2.d(TAG, "mChannelCallBack: loadAdError ...");
			}
		}
	};

}
