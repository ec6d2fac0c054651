package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.BitmapFilters;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Caches a GPU-filtered copy of a bitmap, keyed by a hash of its content.
 */
public class BitmapFilterCache {

	// cache status
	private String lastHash = "";
	private Bitmap cachedBitmap = null;

	private static BitmapFilterCache instance = null;

	/** Generate a string identifier based on the bitmap content */
	private static String md5Key(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The hash covers a JPEG at quality 30, so bitmaps that differ only slightly can share a
		// key. Every call pays for this compression.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
		byte[] data = baos.toByteArray();
		String result;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data, 0, data.length);
			byte[] digest = md.digest();
			// The raw digest bytes are used only for equality with lastHash.
			result = new String(digest);
		} catch (Exception e) {
			// A random key never matches, so without MD5 every call misses the cache.
			result = UUID.randomUUID().toString();
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Synchronized so that concurrent first calls share a single instance.
	 */
	public synchronized static BitmapFilterCache getInstance() {
		if (instance == null) {
			instance = new BitmapFilterCache();
		}

		return instance;
	}

	/**
	 * Returns null on any exception or out-of-memory error.
	 */
	private static Bitmap applyGpuFilter(Context context, Bitmap bitmap) {
		Bitmap result = null;

		try {
			GPUImage gpuImage = new GPUImage(context);
			gpuImage.setFilter(new jp.co.cyberagent.android.gpuimage.h(context));
			result = gpuImage.getBitmapWithFilterApplied(bitmap);
		} catch (Exception ex) {
		} catch (OutOfMemoryError ex) {
		} 

		return result;
	}

	private BitmapFilterCache() {
	};

	/**
	 * Apply the filter and copy the filtered result into the given bitmap.
	 * 
	 * returns null if running out of memory in process
	 */
	public Bitmap filter(Context context, Bitmap bitmap) {
		return processBitmap(context, bitmap, true);
	}

	/**
	 * Apply the filter and return the cached filtered bitmap, leaving the
	 * given bitmap untouched.
	 * 
	 * returns null if running out of memory in process
	 */
	public Bitmap filterKeepCache(Context context, Bitmap bitmap) {
		return processBitmap(context, bitmap, false);
	}

	/**
	 * The lock orders prefetch threads against foreground calls. A recycled input is returned
	 * unchanged.
	 */
	private synchronized Bitmap processBitmap(Context context, Bitmap bitmap, boolean updateCache) {
		if (bitmap.isRecycled()) {
			return bitmap;
		}

		// update the cache
		updateCache(context, bitmap);

		// apply filter
		if (updateCache && cachedBitmap != null) {
			BitmapFilters.copyInto(cachedBitmap, bitmap);
		} else {
			// The caller gets the shared cached bitmap itself, and the next cache miss recycles
			// it.
			bitmap = cachedBitmap;
		}

		return bitmap;
	}

	/**
	 * Only if cache missed, filter the bitmap and update the cache.
	 */
	public void updateCache(Context context, Bitmap bitmap) {
		if (bitmap.isRecycled()) {
			return;
		}

		// check cache hit
		String currentHash = md5Key(bitmap);
		if (lastHash.equals(currentHash) && cachedBitmap != null && !cachedBitmap.isRecycled()) {
			return;
		}

		// if the cache is missing, then apply filter to the whole bitmap
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}

		// Reset on failure so the next call misses and retries the filter. Until then an
		// unfiltered copy stands in, or null if the copy runs out of memory.
		lastHash = currentHash;
		cachedBitmap = applyGpuFilter(context, bitmap);
		if (cachedBitmap == null) {
			lastHash = "";
			if (bitmap != null && !bitmap.isRecycled()) {
				try{
					cachedBitmap = bitmap.copy(bitmap.getConfig(), true);
				}
				catch(OutOfMemoryError ex){
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Prefetch the bitmap with filter and cache
	 */
	public void prefetchFilter(final Context context, final Bitmap bitmap) {
		// Runs on a new thread each time. Errors from a bitmap recycled meanwhile are only logged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (!bitmap.isRecycled()) {
						processBitmap(context, bitmap, false);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}

		}).start();
	}
}
