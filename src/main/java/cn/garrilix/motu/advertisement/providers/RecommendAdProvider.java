/*
 * Shows a recommend item from the local config as a native ad. loadAd asks the placement's
 * RecommendPlacementConfig for an available item, reports the request started, calls advanceItem
 * on the config, and fills the NativeAdView created in initAdView with the item's icon and name.
 * Fill is reported right after the image load starts, not when it ends. Clicks are passed to the
 * shared click handler together with the item.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.view.View;

import cn.garrilix.motu.advertisement.config.AdConfigManager;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.config.RecommendItem;
import cn.garrilix.motu.advertisement.config.RecommendPlacementConfig;
import cn.garrilix.motu.advertisement.view.NativeAdView;

/**
 * Native ad provider backed by a locally configured recommend item.
 */
public class RecommendAdProvider extends NativeAdProvider2 {

    private static final String TAG = RecommendAdProvider.class.getName();

    private RecommendItem recommendItem;
    private NativeAdView adView;

    protected RecommendAdProvider(Context context, AdPlacement placement, NativeAdView.Style style) {
        super(context, AdType.MOTU, placement, style);
    }

    @Override
    public boolean hasCachedAd() {
        return false;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    protected void initAdView() {
        super.initAdView();
        adView = new NativeAdView(mContext, style);
    }

    @Override
    protected void loadAd() {
        RecommendPlacementConfig config = (RecommendPlacementConfig) AdConfigManager.getInstance().getConfig(placement);
        // When no item is available, the load fails without advanceItem being called.
        recommendItem = config.getAvailableItem(mContext);
        if (recommendItem == null) {
            notifyFailed(true, "no valid ad item");
        } else {
            startRequest();
            // advanceItem runs before the view is filled, so it has already taken effect even if
            // populateView throws.
            config.advanceItem();
            try {
                populateView();
            } catch (Exception e) {
                notifyFailed(true, e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    private void populateView() {
        adView.setAdType("Motu");
        // adData holds the same icon URL that is loaded as the cover.
        adData = recommendItem.getIcon1();
        loadImage(adView, recommendItem.getIcon1());
        adView.setOnClickListener(clickListener);
        adView.setTitle(recommendItem.getName());
        // Fill is reported without waiting for the image, whose state is tracked separately
        // through isImageLoaded.
        notifyFilled();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (placement) {
                // Beautify banners only react once their image has loaded.
                case BEAUTIFY_ENTRY_BANNER:
                case BEAUTIFY_BRUSH_BANNER:
                case BEAUTIFY_LIPSTICK_BANNER:
                case BEAUTIFY_EYELINE_BANNER:
                case BEAUTIFY_FOUNDATION_BANNER:
                case BEAUTIFY_HAIR_BANNER:
                case BEAUTIFY_EYESHADOW_BANNER:
                    if (!isImageLoaded()) {
                        // The break leaves the switch, so a tap on a beautify banner whose image
                        // is not yet loaded does nothing.
                        break;
                    }
                // Beautify cases fall through to here once their image has loaded, and every other
                // placement comes here on every tap.
                default:
                    notifyClicked(recommendItem.getPageTitle());
                    clickHandler.onRecommendClick(RecommendAdProvider.this, recommendItem);
            }
        }
    };

    @Override
    protected void detachAdView(View v) {

    }

    @Override
    protected void onRelease() {

    }

}
