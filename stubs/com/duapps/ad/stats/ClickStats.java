// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.stats;

import android.content.Context;

/** Click statistics of the SDK; this stand-in records nothing. */
public class ClickStats {
    public ClickStats(Context context) {
    }

    public void handleClick(AdEvent event) {
    }

    public void reportClick(AdEvent event) {
    }
}
