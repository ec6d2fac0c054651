// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.h;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Loads a list of native ads for one placement id. This stand-in answers every load with no fill. */
public class b {
    private a_2 listener;

    public b(Context context, int placementId, int count) {
    }

    public void b(a_2 listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(com.duapps.ad.a_2.NO_FILL);
                }
            }
        });
    }
}
