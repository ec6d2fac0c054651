// Stand-in for Facebook Audience Network, an ad service: only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/** Native ad. This stand-in never fills: every load ends in AdError.NO_FILL, so its getters have nothing. */
public class NativeAd implements Ad {
    /** An image of the ad: its url. */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdChoicesIcon() {
        return null;
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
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
