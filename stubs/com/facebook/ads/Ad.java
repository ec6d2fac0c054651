// Stand-in for Facebook Audience Network, an ad service: only the members this app calls.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
