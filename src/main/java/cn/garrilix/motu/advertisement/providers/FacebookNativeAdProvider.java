/*
 * Fills a NativeAdView from a Facebook NativeAd. initAdView creates a new NativeAd for the
 * placement and a view in the configured style. loadAd marks the request started and loads. The
 * loaded callback copies the title, body, call to action and images into the view, then reports
 * the fill. The provider is enabled only in the Google Play build. Each setup destroys the
 * previous NativeAd first, and onRelease does the same.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.AdUnitIds;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.view.NativeAdView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Native Ad Provider for Facebook - Audience Network SDK
 */
public class FacebookNativeAdProvider extends NativeAdProvider2 {
	private static final String TAG = FacebookNativeAdProvider.class.getName();

	private NativeAd nativeAd;
	private NativeAdView nativeAdView;

	protected FacebookNativeAdProvider(Context context, AdPlacement placement,
			NativeAdView.Style style) {
		super(context, AdType.FACEBOOK, placement, style);
	}

	@Override
	public boolean isEnabled() {
		return AppConfig.IS_GOOGLE_PLAY;
	}

	private void setupNativeAd() {
		destroyNativeAd();
		nativeAd = new NativeAd(mContext, AdUnitIds.getAdId(AdType.FACEBOOK,
				placement));
		nativeAd.setAdListener(new AdListener() {

			@Override
			public void onError(Ad ad, AdError error) {
				Logger2.i(TAG, "onAdLoaded: " + placement);
				notifyFailed(true, error == null ? "" : error.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Ignores a callback from an ad that a later setupNativeAd has replaced, so only
				// the current nativeAd is displayed.
				if (ad == nativeAd) {
					Logger2.i(TAG, "onAdLoaded: " + placement);
					displayNativeAd();
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				onDefaultClick();
			}
		});

	}

	@Override
	protected void initAdView() {
		super.initAdView();
		setupNativeAd();
		nativeAdView = new NativeAdView(mContext, style);
	}

	@Override
	protected void loadAd() {
		startRequest();
		nativeAd.loadAd();
	}

	@Override
	protected void onRelease() {
		destroyNativeAd();
	}

	private void destroyNativeAd() {
		if (nativeAd != null) {
			nativeAd.unregisterView();
			nativeAd.setAdListener(null);
			nativeAd.destroy();
			nativeAd = null;
		}
	}

	@Override
	protected void detachAdView(View view) {
	}

	@Override
	public boolean hasCachedAd() {
		return false;
	}

	@Override
	public View getAdView() {
		return nativeAdView;
	}

	@Override
	public CharSequence getCallToAction() {
		return getAdCallToActionText();
	}

	public String getAdCallToActionText() {
		// Returns an empty string when no ad exists, for example after onRelease.
		return nativeAd == null ? "" : nativeAd.getAdCallToAction();
	}

	private void displayNativeAd() {
		Logger2.i(TAG, "display native ad");

		nativeAdView.setAdType("Facebook");

		nativeAdView.setTitle(nativeAd.getAdTitle());
		nativeAdView.setBody(nativeAd.getAdBody());
		nativeAdView.setCallToAction(nativeAd.getAdCallToAction());

		// These two banner styles take the icon as a URL that the view loads itself; the other
		// styles have the SDK download the icon into the icon view.
		if (style == NativeAdView.Style.BANNER_BLURRED_IMAGE
				|| style == NativeAdView.Style.BANNER_EXTENDED_2) {
			nativeAdView.setIconURL(nativeAd.getAdIcon().getUrl());
		} else {
			NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(),
					nativeAdView.getIconView());
		}

		// Setup the Ad Choices view
		NativeAd.downloadAndDisplayImage(nativeAd.getAdChoicesIcon(),
				nativeAdView.getAdChoicesView());
		// Tapping the AdChoices icon opens the ad's AdChoices link with ACTION_VIEW, using the
		// link of the nativeAd current at tap time.
		nativeAdView.getAdChoicesView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(nativeAd.getAdChoicesLinkUrl()));
						mContext.startActivity(browserIntent);
					}
				});

		// Registering the whole view lets the SDK handle taps on it, and those taps reach
		// onAdClicked in the listener.
		nativeAd.registerViewForInteraction(nativeAdView);
		// adData holds the cover URL as a String, which the image branch below casts back.
		adData = nativeAd.getAdCoverImage().getUrl();

		// load image
		if (style.isImageStyle()
				|| style == NativeAdView.Style.BANNER_BLURRED_IMAGE
				|| style == NativeAdView.Style.BANNER_EXTENDED_2) {
			loadImage(nativeAdView, (String) adData);
		} else {
			NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(),
					nativeAdView.getCoverView());
		}

		// Reported last, after every field is set and every image is set or scheduled.
		notifyFilled();
	}
}
