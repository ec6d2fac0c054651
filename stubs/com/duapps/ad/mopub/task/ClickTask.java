// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.mopub.task;

import android.content.Context;

import com.duapps.ad.mopub.model.MPData;

/** Sends a MoPub click; this stand-in sends nothing. */
public class ClickTask implements Runnable {
    public ClickTask(Context context, MPData data) {
    }

    @Override
    public void run() {
    }
}
