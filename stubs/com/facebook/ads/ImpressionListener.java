// Stand-in for Facebook Audience Network, an ad service: only the members this app calls.
package com.facebook.ads;

public interface ImpressionListener {
    void onLoggingImpression(Ad ad);
}
