// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Native ad loader for one placement id. This stand-in never has an ad: every load ends in no fill. */
public class e_2 {
    private c_2 listener;

    public e_2(Context context, int placementId, int cacheSize) {
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Prefetch into the SDK cache; nothing is cached here. */
    public void fill() {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(e_2.this, a_2.NO_FILL);
                }
            }
        });
    }

    /** Ad source type of the loaded ad. */
    public int Kn() {
        return 0;
    }

    /** The loaded ad (none here). */
    public com.duapps.ad.entity.a.a_2 Ko() {
        return null;
    }

    public String getTitle() {
        return "";
    }
}
