// Stand-in for Facebook Audience Network (not served by any registry): only the members this app calls.
package com.facebook.ads;

public interface ImpressionListener {
    void onLoggingImpression(Ad ad);
}
