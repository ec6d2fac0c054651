// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.a;

/** The AdMob native ad held by com.duapps.ad.a.b: app install (bkO) or content (bkN). */
public class a {
    public com.google.android.gms.ads.formats.c bkO;
    public com.google.android.gms.ads.formats.d bkN;

    /** Is an app install ad. */
    public boolean Kp() {
        return bkO != null;
    }

    /** Is a content ad. */
    public boolean Kq() {
        return bkN != null;
    }
}
