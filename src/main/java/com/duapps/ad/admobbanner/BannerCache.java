/*
 * Stores loaded banner wrappers in a synchronized linked list with the newest at the head. The
 * loader adds each loaded result, takes banners from the head, and calls countValid both to count
 * valid entries and to evict expired ones.
 */
package com.duapps.ad.admobbanner;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 管理AdmobBanner的缓存
 */
public class BannerCache {

    private final List<AdmobBannerWrapper> banners = Collections.synchronizedList(new LinkedList<AdmobBannerWrapper>());

    /**
     * 缓存一条广告
     *
     * @param bannerWrapper Admob Banner广告Wrapper
     */
    public void add(AdmobBannerWrapper bannerWrapper) {
        // The same wrapper instance is not stored twice.
        if (!banners.contains(bannerWrapper)) {
            synchronized (banners) {
                // Inserting at the head while poll removes from the head means the most recently
                // loaded banner is handed out first.
                banners.add(0, bannerWrapper);
            }
        }
    }

    /**
     * 获取当前还有效的缓存广告个数，同时移除已过期的广告
     */
    public int countValid() {
        int count = 0;
        // Iterating a synchronized list requires holding its lock by hand; the lock also covers
        // removing expired entries.
        synchronized (banners) {
            Iterator<AdmobBannerWrapper> iterator = banners.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isValid()) {
                    count++;
                } else {
                    iterator.remove();
                }
            }
        }
        return count;
    }

    /**
     * 取出一条广告
     */
    public AdmobBannerWrapper poll() {
        synchronized (banners) {
            // Returns null on an empty cache; it does not check validity, so callers filter
            // expired entries.
            return banners.isEmpty() ? null : banners.remove(0);
        }
    }

    /**
     * 清空缓存
     */
    public void clear() {
        synchronized (banners) {
            banners.clear();
        }
    }

}
