/*
 * Base class for native ads that load a cover image into a NativeAdView. Subclasses build the view
 * and call loadImage, whose callbacks only log and set imageLoaded on success; they never report
 * fill or failure, so the subclass must do that itself. initAdView resets imageLoaded and adData
 * for each new view, and subclasses can read isImageLoaded, for example to ignore clicks until the
 * picture is shown.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.view.NativeAdView;

import com.baidu.photowonder.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * AdProvider implementation via native ad.
 *
 */
public abstract class NativeAdProvider2 extends AdProvider {

    private static final String TAG = NativeAdProvider2.class.getSimpleName();

    /**
     * A copy of the placement that is also passed to super, so that loadImage and subclasses can
     * branch on it.
     */
    protected AdPlacement placement;
    protected NativeAdView.Style style;

    protected boolean imageLoaded;
    /**
     * An untyped payload that subclasses set for each ad. It is reset to null whenever a new view
     * is initialised.
     */
    protected Object adData;

    protected NativeAdProvider2(Context context, AdType adType, AdPlacement placement, NativeAdView.Style style) {
        super(context, adType, placement);
        this.placement = placement;
        this.style = style;
    }

    @Override
    protected void initAdView() {
        imageLoaded = false;
        adData = null;
    }

    @Override
    public String getTitle() {
        // Native ads report no title unless a subclass overrides this method.
        return null;
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    public Object getAdData() {
        return adData;
    }

    protected void loadImage(NativeAdView adView, String url) {
        // Home and discovery banners and the three pop-up placements get square corners. Every
        // other placement uses the dimension resource as its radius, which the cast on the next
        // line truncates to whole pixels.
        float cornerRadius = (placement == AdPlacement.HOME_BANNER
                || placement == AdPlacement.DISCOVERY_BANNER
                || placement == AdPlacement.SAVESHARE_POP_UP
                || placement == AdPlacement.WELCOME_PAGE_POP_UP
                || placement == AdPlacement.WELCOME_FILTER_POP_UP) ? 0:
                mContext.getResources().getDimension(R.dimen.jf);
        adView.loadCoverWithRadius(url, (int) cornerRadius, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                Logger2.i(TAG, "start loading ad image: " + placement + " : " + s);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // The message uses the fail type name first, then the cause's message, and stays
                // empty when neither is available.
                String msg = "";
                if (failReason != null) {
                    if (failReason.getType() != null) {
                        msg = failReason.getType().name();
                    } else if (failReason.getCause() != null) {
                        msg = failReason.getCause().getLocalizedMessage();
                    }
                }
                Logger2.i(TAG, "failed to load image url: " + s + ", "
                        + "reason: " + msg + ": " + placement);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Only success sets this flag, so after a failure or cancellation it stays false.
                imageLoaded = true;
                Logger2.i(TAG, "complete to load image url: " + s);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                Logger2.i(TAG, "onLoadingCancelled: " + placement + ": " + s);
            }
        });
    }
}
