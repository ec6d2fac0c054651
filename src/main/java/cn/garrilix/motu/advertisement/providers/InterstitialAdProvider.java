/*
 * Shows an interstitial ad from a bitmap already cached on disk for a randomly chosen local item.
 * loadAd decodes the cached file, sizes the view to the image's aspect ratio, optionally makes the
 * view open the item's http link on click, and schedules hideRunnable after the item's display
 * time. A click cancels that timer, and both paths end in notifyDownloadStarted. initAdView must
 * run before loadAd because loadAd writes into imageView, and onRelease removes any pending timer.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.config.AdConfigManager;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.config.LocalAdItem;
import cn.garrilix.motu.advertisement.config.LocalPlacementConfig;
import cn.garrilix.motu.advertisement.config.RecommendItem;

/**
 * AdProvider for interstitial ads that shows a locally cached image for the item's display time.
 *
 */
public class InterstitialAdProvider extends AdProvider {
    
    private ImageView imageView;
    
    /**
     * Created with the thread that constructs the provider, so the hide timer runs on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();

    protected InterstitialAdProvider(Context context, AdPlacement placement) {
        super(context, AdType.MOTU, placement);
    }

    @Override
    public boolean hasCachedAd() {
        return false;
    }

    @Override
    public View getAdView() {
        return imageView;
    }

    @Override
    protected void initAdView() {
        imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void loadAd() {
        LocalPlacementConfig config = (LocalPlacementConfig) AdConfigManager.getInstance().getConfig(placement);
        final LocalAdItem item = config.getRandomEntry();
        if (item == null) {
            // The view is hidden before the failure is reported, so an empty interstitial takes no
            // space.
            imageView.setVisibility(View.GONE);
            notifyFailed(true, "no invalid ad item");
        } else {
            // The path comes from the placement and the item's index, so the image must already be
            // in the cache; this method only decodes it and never downloads it.
            final String path = RecommendItem.buildCacheKey(placement, item.index);
            final Bitmap bm = BitmapFactory.decodeFile(path);
            if (bm != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bm);
                // 适应图片大小调整容器
                if (containerParams != null) {
                    // Negative widths such as MATCH_PARENT or WRAP_CONTENT become 0, and a 0 width
                    // skips the resize.
                    int requestWidth = containerParams.width > 0 ? containerParams.width : 0;
                    if (requestWidth != 0) {
                        // The height keeps the bitmap's aspect ratio. For example, a 720-wide
                        // container and a 1080x1920 bitmap give 720*1920/1080 = 1280, with integer
                        // division truncating any remainder.
                        containerParams.height = requestWidth * bm.getHeight() / bm.getWidth();
                        imageView.setLayoutParams(containerParams);
                    }
                }
                // Only items whose attribute starts with http get a click handler. Other items are
                // shown but ignore taps and end only through the timer.
                if (!TextUtils.isEmpty(item.attribute) && item.attribute.startsWith("http")) {
                    final String url = item.attribute;
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cancelling the timer first keeps hideRunnable from calling
                            // notifyDownloadStarted a second time after the click.
                            mHandler.removeCallbacks(hideRunnable);
                            notifyDownloadStarted();
                            clickHandler.openRecommendUrl(url, item.isShare());
                            onDefaultClick();

                            UmengCount.onEvent(mContext, "商业化", "开屏广告webview跳转点击 " + item.index + ":" + item.adId
                                    + " -> " + item.name);
                        }
                    });
                }
                // displayTime is in seconds (a double), so 3 becomes 3000 ms; the product is cast
                // to the long delay postDelayed takes.
                mHandler.postDelayed(hideRunnable, (long) (item.displayTime * 1000L));
                notifyFilled();
            } else {
                // A missing or undecodable cache file makes decodeFile return null, which reports
                // failure and logs the path that was tried.
                notifyFailed(true, "no image");
                Logger2.e("MotuInterstitialAdProvider", "Load failed: path = " + path);
            }
        }
    }

    @Override
    protected void detachAdView(View v) {
    }

    @Override
    protected void onRelease() {
        // Removing the pending callback stops hideRunnable from signalling after the provider is
        // released.
        mHandler.removeCallbacks(hideRunnable);
    }
    
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            notifyDownloadStarted();
        }
    };

}
