// Stand-in for Facebook Audience Network, an ad service: only the members this app calls.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Helper of these stand-ins: answers a load with AdError.NO_FILL on the main looper. */
final class NoFill {
    private NoFill() {
    }

    static void post(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, AdError.NO_FILL);
                }
            }
        });
    }
}
