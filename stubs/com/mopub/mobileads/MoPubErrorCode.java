// Stand-in for MoPub, an ad service: only the members this app calls.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, NETWORK_TIMEOUT, INTERNAL_ERROR
}
