/*
 * Fragment activity base with the same lifecycle hooks as BaseWonderActivity: the update receiver
 * is registered from onResume to onPause, and analytics, channel and splash ads run on resume. It
 * also offers two image loaders, each created on first use with its own placeholder bitmap and a
 * 0.04f memory cache setting. Both are attached to the support fragment manager and released in
 * onDestroy. Subclasses reach them only through the getters.
 */
package cn.garrilix.motu.photowonder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.channel.ChannelUtils;
import cn.garrilix.lib.donwload.AppUpdateApkDownloadedReceiver;
import cn.garrilix.motu.image.cache.ImageCache;
import cn.garrilix.motu.image.cache.ImageLoader;

import com.baidu.mobstat.StatService;
import com.baidu.photowonder.R;

public class BaseWonderFragmentActivity extends FragmentActivity {
	protected String logTag = "BaseWonderFragmentActivity";
	private Context mContext = null;

	/**
	 * Stays null until getImageCache is first called. releaseImageCaches relies on that null to
	 * skip loaders that were never built.
	 */
	private ImageLoader imageCache = null;
	private ImageLoader secondaryImageCache = null;

	/**
	 * Protected so a subclass can swap the placeholder. The value is read only when the loader is
	 * first created, so a change must come before the first getImageCache call.
	 */
	protected int placeholderResId = R.drawable.sd;
	protected int secondaryPlaceholderResId = R.drawable.se;

	private BroadcastReceiver updateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		updateReceiver = new AppUpdateApkDownloadedReceiver(BaseWonderFragmentActivity.this);
		com.dianxinos.dxservice.core.a_2.dY(BaseWonderFragmentActivity.this).Gt();
		// The same a_2 calls as in BaseWonderActivity.onCreate.
		com.dianxinos.dxservice.core.a_2
				.dY(BaseWonderFragmentActivity.this)
				.a("act2", Integer.valueOf(1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengCount.onResume(this);

		// 注册广播接收器
		IntentFilter filter = new IntentFilter("cn.garrilix.motu.download.downloaded_update_apk");
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);

		StatService.setAppChannel(this,
				ChannelUtils.getChannel(BaseWonderFragmentActivity.this), true);

		PhotoWonderApplication.requestSplashAds(this, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengCount.onPause(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so the loaders are detached from the fragment manager while
		// the activity is still being torn down.
		releaseImageCaches();
		super.onDestroy();
	}

	/**
	 * Creates the loader on first call and returns the same instance on later calls.
	 */
	public ImageLoader getImageCache() {
		initImageCache();
		return imageCache;
	}

	public ImageLoader getSecondaryImageCache() {
		initSecondaryImageCache();
		return secondaryImageCache;
	}

	private void initImageCache() {
		if (imageCache == null) {
			imageCache = new ImageLoader(this, 0);
			ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(this, "");
			cacheParams.setMemCacheSizePercent(0.04f);
			Bitmap placeholderBitmap = null;
			// A decode failure, including running out of memory, is printed and leaves the
			// placeholder null. The loader is still set up, just without a loading image.
			try {
				placeholderBitmap = BitmapFactory.decodeResource(getResources(), placeholderResId);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			imageCache.setLoadingImage(placeholderBitmap);
			imageCache.addImageCache(getSupportFragmentManager(), cacheParams);
		}
	}

	/**
	 * Same steps as initImageCache, but with the secondary placeholder and field, so the two
	 * loaders keep separate caches.
	 */
	private void initSecondaryImageCache() {
		if (secondaryImageCache == null) {
			secondaryImageCache = new ImageLoader(this, 0);
			ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(this, "");
			cacheParams.setMemCacheSizePercent(0.04f);
			Bitmap placeholderBitmap = null;
			try {
				placeholderBitmap = BitmapFactory.decodeResource(getResources(), secondaryPlaceholderResId);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			secondaryImageCache.setLoadingImage(placeholderBitmap);
			secondaryImageCache.addImageCache(getSupportFragmentManager(), cacheParams);
		}
	}

	/**
	 * Only loaders that were actually created are detached and closed.
	 */
	protected void releaseImageCaches() {
		if (imageCache != null) {
			imageCache.removeImageCache(getSupportFragmentManager());
			imageCache.closeCache();
		}
		if (secondaryImageCache != null) {
			secondaryImageCache.removeImageCache(getSupportFragmentManager());
			secondaryImageCache.closeCache();
		}
	}
}
