// Stand-in for Facebook Audience Network, an ad service: only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** Banner view. This stand-in never fills: every load ends in AdError.NO_FILL. */
public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setImpressionListener(ImpressionListener listener) {
    }

    public void disableAutoRefresh() {
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        NoFill.post(this, listener);
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
