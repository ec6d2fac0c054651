// Stand-in for Google Analytics (not served by any registry): only the members this app calls.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Install-referrer receiver of Google Analytics; this stand-in records nothing. */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
