// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.mopub.task;

import android.content.Context;

import com.duapps.ad.AdErrors;
import com.duapps.ad.base.LoadCallback;
import com.duapps.ad.mopub.model.MPData;

/** Fetches one MoPub native ad; this stand-in answers with no fill. */
public class RequestTask implements Runnable {
    private final LoadCallback<MPData> callback;

    public RequestTask(Context context, String adUnitId, int slotId, LoadCallback<MPData> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onFail(AdErrors.NO_FILL.getErrorCode(), AdErrors.NO_FILL.getErrorMessage());
    }
}
