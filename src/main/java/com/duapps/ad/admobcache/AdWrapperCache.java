/*
 * Keeps loaded interstitial wrappers in a synchronized linked list, with the newest at the front.
 * Each multi-step operation locks on the list itself. addWrapper pushes to the front. takeWrapper
 * pops from the front, so the most recently added wrapper is handed out first. pruneExpired
 * removes stale entries and returns the count of fresh ones.
 */
package com.duapps.ad.admobcache;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdWrapperCache {

    private final List<AdmobInterstitialWrapper> wrappers = Collections.synchronizedList(new LinkedList<AdmobInterstitialWrapper>());

    public void addWrapper(AdmobInterstitialWrapper wrapper) {
        if (wrappers.contains(wrapper)) return;
        synchronized (wrappers) {
            // Inserting at index 0 pairs with takeWrapper removing index 0, so retrieval is
            // last-in, first-out.
            wrappers.add(0, wrapper);
        }
    }

    /**
     * Drops expired wrappers and returns how many fresh ones remain.
     */
    public int pruneExpired() {
        synchronized (wrappers) {
            int size = 0;
            Iterator<AdmobInterstitialWrapper> iter = wrappers.iterator();
            while (iter.hasNext()) {
                AdmobInterstitialWrapper adWrapper = iter.next();
                if (!adWrapper.isFresh()) {
                    // Removing through the iterator while holding the list lock avoids a
                    // concurrent modification error during the scan.
                    iter.remove();
                } else {
                    ++size;
                }
            }
            return size;
        }
    }

    public AdmobInterstitialWrapper takeWrapper() {
        synchronized (wrappers) {
            // An empty cache yields null rather than throwing.
            return wrappers.isEmpty()
                    ? null
                    : wrappers.remove(0);
        }
    }

    public void clear() {
        synchronized (wrappers) {
            wrappers.clear();
        }
    }
}
