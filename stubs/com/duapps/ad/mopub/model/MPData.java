// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.mopub.model;

/** One MoPub native ad as the SDK parses it. */
public class MPData {
    public String title;
    public String body;
    public String iconUrl;
    public String imageUrl;
    public String callToAction;

    public boolean isValid() {
        return true;
    }
}
