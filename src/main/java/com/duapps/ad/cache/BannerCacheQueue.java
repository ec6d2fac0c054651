/*
 * Keeps loaded banner wrappers in a synchronized list ordered newest first. addWrapper inserts at
 * the head and poll removes from the head. purgeExpired walks the list, destroys and removes each
 * wrapper whose isValid is false, and returns how many valid ones remain.
 */
package com.duapps.ad.cache;

import com.duapps.ad.base.Logger2;
import com.mopub.mobileads.MoPubView;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 自定义Mopub Banner广告缓存池
 */
public class BannerCacheQueue {

    private static final String logTag = BannerCacheQueue.class.getSimpleName();

    private final List<MopubBannerWrapper> banners;

    public BannerCacheQueue() {
        banners = Collections.synchronizedList(new LinkedList<MopubBannerWrapper>());
    }

    public void addWrapper(MopubBannerWrapper ad) {
        // Duplicates are found by equals, so adding the same wrapper twice leaves one entry.
        if (!banners.contains(ad)) {
            synchronized (banners) {
                banners.add(0, ad);
            }
        }
    }

    public int purgeExpired() {
        int numberLeft = 0;
        synchronized (banners) {
            // Iterating a synchronizedList needs the list's own lock held, and removing through
            // the iterator keeps the walk valid.
            Iterator<MopubBannerWrapper> iterator = banners.iterator();
            MopubBannerWrapper wrapper;
            while (iterator.hasNext()) {
                wrapper = iterator.next();
                if (wrapper.isValid()) {
                    numberLeft++;
                } else {
                    iterator.remove();

                    //销毁过期的mopubView
                    Logger2.d(logTag, "mopubview destroy in poll function.");
                    // The view comes from getAdObject, which is null once the wrapper itself has
                    // been destroyed.
                    MoPubView mView = (MoPubView) wrapper.getAdObject();
                    if (mView != null) {
                        mView.destroy();
                    }
                }
            }
        }
        return numberLeft;
    }

    public MopubBannerWrapper poll() {
        synchronized (banners) {
            return banners.isEmpty() ? null : banners.remove(0);
        }
    }


    public void clear() {
        synchronized (banners) {
            banners.clear();
        }
    }

}
