/*
 * Shows a locally configured ad item as a stretched image. After ItemAdProvider picks the item,
 * bindItem passes the item's image URL to the shared Universal Image Loader, which draws into the
 * ImageView created by initAdView. An empty URL fails at once. Otherwise fill or failure comes
 * from the loader callbacks, and the view becomes clickable only after its image has loaded.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.LocalAdItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Item ad provider that shows the item's image.
 */
public class ImageAdProvider extends ItemAdProvider {

    private ImageView imageView;

    protected ImageAdProvider(Context context, AdPlacement placement) {
        super(context, placement);
    }

    @Override
    public View getAdView() {
        return imageView;
    }

    @Override
    protected void initAdView() {
        super.initAdView();
        imageView = new ImageView(mContext);
        // FIT_XY stretches the image to the view bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void bindItem(LocalAdItem adItem) {
        final String url = adItem.getImageUrl();
        // TextUtils.isEmpty treats both null and an empty string as invalid, so no load is started
        // for either.
        if (TextUtils.isEmpty(url)) {
            notifyFailed(true, "invalid url");
        } else {
            ImageLoader.getInstance().displayImage(url, imageView,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            notifyFailed(true, "" + imageUri + ((failReason != null) ? failReason.getType().name() : ""));
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The listener is attached here rather than before loading, so a view
                            // whose image failed never opens the item's target.
                            attachClickListener(imageView);
                            notifyFilled();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        }
    }

    @Override
    protected void detachAdView(View v) {
        ImageView imageView = (ImageView) v;
        // Only views other than this provider's current image view are cleared, so detaching a
        // stale view never blanks the live ad, and a null view is ignored.
        if (imageView != null && imageView != this.imageView) {
            imageView.setImageDrawable(null);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

}
