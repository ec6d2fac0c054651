/*
 * Holds loaded interstitial wrappers newest first. add pushes to the head unless the same ad is
 * already present, poll takes from the head, and purgeExpired drops ads past their validity and
 * counts the rest.
 */
package com.duapps.ad.facebook;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdPool {
    private final List<FacebookInterstitialAd> ads = Collections.synchronizedList(new LinkedList<FacebookInterstitialAd>());

    public void add(FacebookInterstitialAd ad) {
        if (!ads.contains(ad)) {
            synchronized (ads) {
                ads.add(0, ad);
            }
        }
    }

    public int purgeExpired() {
        int ctr = 0;
        // Iterating a synchronized list needs the list's own lock; holding it also makes each
        // removal through the iterator atomic with the count.
        synchronized (ads) {
            Iterator<FacebookInterstitialAd> iterator = ads.iterator();
            while (iterator.hasNext()) {
                FacebookInterstitialAd fbAd = iterator.next();
                if (fbAd.isValid()) {
                    ctr++;
                } else {
                    iterator.remove();
                }
            }
        }

        return ctr;
    }

    public FacebookInterstitialAd poll() {
        synchronized (ads) {
            return ads.isEmpty() ? null : ads.remove(0);
        }
    }

    public void clear() {
        synchronized (ads) {
            ads.clear();
        }
    }
}
