// Stand-in for MoPub, an ad service: only the members this app calls.
package com.mopub.network;

import android.content.Context;

import com.mopub.volley.RequestQueue;

public class Networking {
    private static RequestQueue queue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (queue == null) {
            queue = new RequestQueue();
        }
        return queue;
    }
}
