// Stand-in for MoPub (not served by any registry): only the members this app calls.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, NETWORK_TIMEOUT, INTERNAL_ERROR
}
