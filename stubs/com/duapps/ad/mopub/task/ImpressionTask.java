// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.mopub.task;

import android.content.Context;

import com.duapps.ad.mopub.model.MPData;

/** Sends a MoPub impression; this stand-in sends nothing. */
public class ImpressionTask implements Runnable {
    public ImpressionTask(Context context, MPData data) {
    }

    @Override
    public void run() {
    }
}
