// Stand-in for MoPub (not served by any registry): only the members this app calls.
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
