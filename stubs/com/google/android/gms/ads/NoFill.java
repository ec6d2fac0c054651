// Stand-in for Google Play services ads, an ad service: only the members this app calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Helper of these stand-ins: answers a load with ERROR_CODE_NO_FILL on the main looper. */
final class NoFill {
    private NoFill() {
    }

    static void post(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
