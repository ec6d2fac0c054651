/*
 * Base for DU-typed native providers. It owns a RelativeLayout that getAdView returns, holding one
 * content view built from a NativeAdView in the subclass's Style. bindAdView fills the content
 * from adData2. When adData2.Kn() is 4, the data is cast to com.duapps.ad.a.b and its content is
 * wrapped in a Google NativeAppInstallAdView or NativeContentAdView. The wrapper's asset views
 * point at the NativeAdView's children. Other values copy fields straight into the NativeAdView.
 * Binding ends by registering the container for interaction and reporting fill or failure through
 * AdProvider.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.view.NativeAdView;
import cn.garrilix.motu.advertisement.view.NativeAdView.Style;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

public abstract class NativeAdProvider extends NativeAdProvider2 {
    
    /**
     * Created once and kept across release and refresh, so getAdView always returns the same
     * object. Only its single child is swapped.
     */
    private RelativeLayout adContainer;
    protected com.duapps.ad.entity.a.a_2 adData2;
    
    protected NativeAdProvider(Context context, AdPlacement placement, Style style) {
        super(context, AdType.DU, placement, style);
    }
    
    @Override
    public boolean isEnabled(){
        // The provider is enabled only in the Google Play configuration.
        return AppConfig.IS_GOOGLE_PLAY;
    }
    
    @Override
    public View getAdView() {
        return adContainer;
    }
    
    @Override
    public String getTitle() {
        if(adData2 != null) {
            return adData2.getAdTitle();
        }
        return super.getTitle();
    }
    
    @Override
    protected void initAdView() {
        super.initAdView();
        // The first call installs a placeholder NativeAdView with no data. Later calls keep the
        // existing container.
        if (adContainer == null) {
            adContainer = new RelativeLayout(mContext);
            NativeAdView ad = new NativeAdView(mContext, style);
            replaceContent(ad);
        }
    }

    protected void setAdData(com.duapps.ad.entity.a.a_2 adData) {
        adData2 = adData;
    }
    
    public String getCallToActionText() {
        return adData2 == null ? "" : adData2.getAdCallToAction();
    }
    
    protected void bindAdView() {
        // Does nothing before initAdView. adData2 must be non-null here, because it is
        // dereferenced at once.
        if (adContainer != null) {
            NativeAdView ad = new NativeAdView(mContext, style);
            // The ad type label is "Mobula-" followed by Kn(). A value of 4 gives "Mobula-4".
            ad.setAdType("Mobula-" + adData2.Kn());
            switch (adData2.Kn()) {
                case 4:
                    com.duapps.ad.a.b duAd = (com.duapps.ad.a.b) adData2;
                    // If neither branch matches, the content is not replaced. The earlier child
                    // stays, and registration and notifyFilled still follow.
                    if (duAd.Ks().Kp()) {//install
                        NativeAppInstallAdView adView = new NativeAppInstallAdView(mContext);
                        adView.addView(ad, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        replaceContent(adView);
                        bindInstallAd(adView, ad, duAd.Ks().bkO);
                    } else if (duAd.Ks().Kq()) {//content
                        NativeContentAdView adView = new NativeContentAdView(mContext);
                        adView.addView(ad, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        replaceContent(adView);
                        bindContentAd(adView, ad, duAd.Ks().bkN);
                    }
                    break;
                default:
                    replaceContent(ad);
                    bindNativeAdView(ad);
                    break;
            }
            try {
                // Any earlier registration is dropped before the container is registered. Any
                // exception is reported as a failure with no statistics and an empty message.
                adData2.unregisterView();
                adData2.registerViewForInteraction(adContainer);
                notifyFilled();
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailed(false, "");
            }
        }
    }
    
    private void bindNativeAdView(NativeAdView ad) {
        ad.setIconURL(adData2.Ku());
        ad.setTitle(adData2.getAdTitle());
        ad.setCallToAction(adData2.getAdCallToAction());
        ad.setBody(adData2.getAdBody());
        // The image source is kept in the inherited adData field, then cast to String for loading.
        adData = adData2.Kt();
        // Image styles, BANNER_BLURRED_IMAGE and BANNER_EXTENDED_2 load the picture through
        // loadImage. Other styles only set the cover URL.
        if (style.isImageStyle() || style == Style.BANNER_BLURRED_IMAGE || style == Style.BANNER_EXTENDED_2) {
            loadImage(ad, (String) adData);
        } else {
            ad.setCoverURL((String) adData);
        }
    }
    
    private void bindInstallAd(NativeAppInstallAdView dst, NativeAdView src, com.google.android.gms.ads.formats.c gad) {
        src.setTitle(gad.RT());
        dst.setHeadlineView(src.getTitleView());
        src.setBody(gad.RV());
        dst.setBodyView(src.getBodyView());
        src.setIcon(gad.RW() != null ? gad.RW().getDrawable() : null);
        dst.setIconView(src.getIconView());
        // Only the first image is used. The blurred style, or an image with no drawable, is loaded
        // by URI string. Otherwise the drawable is set directly. With no images, the cover is
        // cleared.
        if (gad.RU().size() > 0) {
            com.google.android.gms.ads.formats.a_2.a_3 image = gad.RU().get(0);
            if (style == Style.BANNER_BLURRED_IMAGE || image.getDrawable() == null) {
                adData = image.getUri().toString();
                loadImage(src, (String) adData);
            } else {
                adData = image.getDrawable();
                src.setCover((Drawable) adData);
            }
        } else {
            src.setCover((Drawable) null);
        }
        dst.setImageView(src.getCoverView());
        // The NativeAdView's own AdChoices view is hidden in the wrapped layout.
        src.getAdChoicesView().setVisibility(View.GONE);
        src.setCallToAction(gad.RX());
        dst.setCallToActionView(src.getCallToActionView());
        // setNativeAd comes last, after every asset view has been assigned.
        dst.setNativeAd(gad);
    }
    
    private void bindContentAd(NativeContentAdView dst, NativeAdView src, com.google.android.gms.ads.formats.d gad) {
        src.setTitle(gad.RT());
        dst.setHeadlineView(src.getTitleView());
        src.setBody(gad.RV());
        dst.setBodyView(src.getBodyView());
        // Same image handling as bindInstallAd. This layout has no icon view.
        if (gad.RU().size() > 0) {
            com.google.android.gms.ads.formats.a_2.a_3 image = gad.RU().get(0);
            if (style == Style.BANNER_BLURRED_IMAGE || image.getDrawable() == null) {
                adData = image.getUri().toString();
                loadImage(src, (String) adData);
            } else {
                adData = image.getDrawable();
                src.setCover((Drawable) adData);
            }
        } else {
            src.setCover((Drawable) null);
        }
        dst.setImageView(src.getCoverView());
        src.getAdChoicesView().setVisibility(View.GONE);
        src.setCallToAction(gad.RX());
        dst.setCallToActionView(src.getCallToActionView());
        dst.setNativeAd(gad);
    }
    
    
    private void replaceContent(View v) {
        // Keeps the container to exactly one child, at full width and wrapped height.
        adContainer.removeAllViews();
        adContainer.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    
    
    @Override
    public CharSequence getCallToAction() {
        return getCallToActionText();
    }
    
}
