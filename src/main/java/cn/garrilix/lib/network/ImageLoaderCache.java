/*
 * Keeps one image loader per string key and builds it on first request with a fresh request queue
 * made from the application context. A miss with a null context returns null. The WeakHashMap
 * holds keys weakly, so an entry can vanish once its key string is unreachable elsewhere, and the
 * next call rebuilds it.
 */
package cn.garrilix.lib.network;

import android.content.Context;

import com.duowan.mobile.netroid.k;

import java.util.WeakHashMap;

public class ImageLoaderCache {
	
	private static WeakHashMap<String, com.duowan.mobile.netroid.d.c> imageLoaders = new WeakHashMap<String, com.duowan.mobile.netroid.d.c>();
	
	public static com.duowan.mobile.netroid.d.c getImageLoader(Context context, String key) {
		com.duowan.mobile.netroid.d.c imageLoader = imageLoaders.get(key);
		if (imageLoader == null) {
			if (context == null) {
				return null;
			}
			k requestQueue = RequestQueueFactory.newRequestQueue(context.getApplicationContext(), null);
			imageLoader = new com.duowan.mobile.netroid.d.c(requestQueue, 2) {
				@Override
				public com.duowan.mobile.netroid.b.a_2 g(String url, String cacheKey) {
					return new com.duowan.mobile.netroid.b.a_2(url, cacheKey){
						@Override
						public void prepare() {
							// Adds the identity Accept-Encoding header before the superclass
							// preparation runs.
							addHeader("Accept-Encoding", "identity");
							super.prepare();
						}
					};
				}
			};
			
			imageLoaders.put(key, imageLoader);
		}
		
		return imageLoader;
	}
}
