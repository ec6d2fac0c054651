// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.entity;

/** One ad from the SDK's own server. */
public class AdData {
    public String title;
    public String body;
    public String iconUrl;
    public String imageUrl;
    public String callToAction;
    public String packageName;
    public String[] impressionTrackers;
    public String[] clickTrackers;

    public boolean isValid() {
        return true;
    }
}
