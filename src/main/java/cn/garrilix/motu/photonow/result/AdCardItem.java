/*
 * Builds a result-page card that shows an ad for one AdPlacement. The constructor inflates the
 * card, adds a centered spinner, and gives the inner ad container and a listener to an AdMediator
 * from AdMediatorFactory. The listener hides the spinner when loading ends, stretches a loaded ad
 * to full width, and adds a native banner view when the mediator fails. It also records show and
 * click events for the two share-page banner placements. createView returns the container built in
 * the constructor, and updateHeight later resizes the ad area to a 16:9 box.
 */
package cn.garrilix.motu.photonow.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.banner.AdMediator;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.providers.AdProvider;
import cn.garrilix.motu.advertisement.view.NativeAdView;

import com.baidu.photowonder.R;

public class AdCardItem extends ResultItem {
    /**
     * Only the two share-page banner placements get an event name; any other placement yields
     * null, which turns off event tracking for this card.
     */
    private String getEventName(AdPlacement adPlacement) {
        if(adPlacement == AdPlacement.SAVESHARE_BANNER_1) {
            return "结果分享页banner";
        } else if(adPlacement == AdPlacement.SAVESHARE_BANNER_2) {
            return "结果分享页banner2";
        } else {
            return null;
        }
    }

    private ViewGroup container;
    private ViewGroup adContainer;
    private NativeAdView adView;
    private ProgressBar progressBar;

    //for statistics:
    private AdPlacement placement;

    /**
     * Each callback that ends loading hides the spinner, because it was shown before the ad
     * request began.
     */
    private AdMediator.MediatorListener adListener = new AdMediator.MediatorListener() {

        @Override
        public void onProviderFailed(AdProvider provider) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded(AdMediator.AdInfo adInfo) {
            Logger2.i("AdCardItem", "AdCardItem:onAdFilled");
            progressBar.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Makes the delivered ad fill the container's width and take its content's height.
            adInfo.adView.setLayoutParams(params);
            if(getEventName(placement) != null) {
                UmengCount.trackEvent(mContext, getEventName(placement), "展示");
            }
        }

        @Override
        public void onAdFailed() {
            Logger2.e("AdCardItem", "AdCardItem:onAdFailed");
            progressBar.setVisibility(View.GONE);
            // Falls back to a native banner view, added to the same container the mediator was
            // given.
            loadNativeAd();
        }

        @Override
        public void onAdResumed() {
            Logger2.e("AdCardItem", "AdCardItem:onAdResumed");
        }

        @Override
        public void onAdFinished() {
        }

        @Override
        public void onAdClicked() {
            if(getEventName(placement) != null) {
                UmengCount.trackEvent(mContext, getEventName(placement), "点击");
            }
        }

        @Override
        public boolean canShowAd() {
            // Always true, so this card never blocks an ad by itself.
            return true;
        }
    };

    public AdCardItem(Context context, AdPlacement placement) {
        super(context);
        this.placement = placement;
        // Inflated with no parent, so the root has no layout params until the list hosting
        // createView's result attaches it.
        container = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.eg, null);
        adContainer = (ViewGroup) container.findViewById(R.id.fv);
        // Must run before loadAd, because the listener callbacks use progressBar.
        initProgressBar();
        loadAd(placement);
    }

    private void initProgressBar() {
        progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Added to the outer container rather than adContainer, so it stays centered over the
        // whole card while the ad loads.
        container.addView(progressBar, params);
    }

    private void loadNativeAd() {
        adView = NativeAdView.create(mContext, NativeAdView.Style.BANNER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        adContainer.addView(adView, params);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return container;
    }

    /**
     * The mediator places its ad inside adContainer with full-width, horizontally centered params.
     */
    private void loadAd(AdPlacement placement) {
        AdMediator adMediator = AdMediatorFactory.getAdMediator(mContext, placement);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        adMediator.init(adContainer, params, adListener);
    }

    /**
     * Expects adContainer to sit in a RelativeLayout, or the cast below fails. Example: an
     * argument of 1000 with 20px left and right margins gives (1000 - 40) * 9 / 16 = 540.
     */
    public void updateHeight(int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        //宽高比16:9,所以 height = (height - leftmargin - rightmargin) * 9 / 16
        params.height = (height - params.leftMargin - params.rightMargin) * 9 / 16;
        adContainer.setLayoutParams(params);
    }
}
