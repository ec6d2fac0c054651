// Stand-in for MoPub (not served by any registry): only the members this app calls.
package com.mopub.common;

public enum AdFormat {
    BANNER, INTERSTITIAL, NATIVE
}
