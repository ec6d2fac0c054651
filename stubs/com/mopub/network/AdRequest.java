// Stand-in for MoPub, an ad service: only the members this app calls.
package com.mopub.network;

import android.content.Context;

import com.mopub.common.AdFormat;

/** One request to a tracking url. */
public class AdRequest {
    public interface Listener {
        void onSuccess(AdResponse response);
    }

    public AdRequest(String url, AdFormat format, String adUnitId, Context context, Listener listener) {
    }
}
