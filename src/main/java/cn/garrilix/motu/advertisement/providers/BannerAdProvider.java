/*
 * Shows a locally configured ad item as a native banner. ItemAdProvider picks the item and calls
 * bindItem, which fills the NativeAdView built in initAdView with the item's title, description
 * and a fixed call-to-action string, then loads the cover image. Fill is reported only when the
 * cover finishes loading and failure only when it errors, so the result waits on the image loader
 * callback.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.LocalAdItem;
import cn.garrilix.motu.advertisement.view.NativeAdView;

import com.baidu.photowonder.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Item ad provider that shows the item as a native banner.
 */
public class BannerAdProvider extends ItemAdProvider {

    private NativeAdView adView;

    protected BannerAdProvider(Context context, AdPlacement placement) {
        super(context, placement);
    }

    /**
     * Subclasses can override this to choose another banner layout, since initAdView builds the
     * view with whatever style this returns.
     */
    protected NativeAdView.Style getStyle() {
        return NativeAdView.Style.BANNER_NO_ICON;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    protected void initAdView() {
        // The super call clears the previously picked item before the new view is created.
        super.initAdView();
        adView = new NativeAdView(mContext, getStyle());
    }

    @Override
    void bindItem(LocalAdItem adItem) {
        adView.setAdType("Motu");
        adView.setTitle(adItem.getTitle());
        adView.setBody(adItem.getDescription());
        adView.setCallToAction(mContext.getResources().getString(R.string.bs));
        // Cancellation reports neither filled nor failed, so only completion or an error settles
        // the load.
        adView.loadCover(adItem.getImageUrl(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The failure message is the URI immediately followed by the fail type
                        // name, with no separator, or the bare URI when there is no reason.
                        notifyFailed(true, "" + imageUri + ((failReason != null) ? failReason.getType().name() : ""));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        notifyFilled();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
        // The click listener is attached while the cover is still loading, so the banner reacts to
        // taps even before its image arrives.
        attachClickListener(adView);
    }

    @Override
    protected void detachAdView(View v) {

    }

    @Override
    protected void onRelease() {

    }

}
