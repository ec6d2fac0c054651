// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.stats;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.mopub.model.MPData;

/** One show/click event to report. */
public class AdEvent {
    public final Object data;

    public AdEvent(AdData data) {
        this.data = data;
    }

    public AdEvent(MPData data) {
        this.data = data;
    }
}
