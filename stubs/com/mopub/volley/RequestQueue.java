// Stand-in for MoPub, an ad service: only the members this app calls.
package com.mopub.volley;

import com.mopub.network.AdRequest;

/** MoPub's request queue; this stand-in sends nothing. */
public class RequestQueue {
    public AdRequest add(AdRequest request) {
        return request;
    }
}
