/*
 * Adapts the Facebook InterstitialAd to the interstitial base class. Each SDK listener callback
 * forwards to the matching base hook, and impressions go to notifyImpressed. initAdView creates a
 * fresh InterstitialAd for the placement and attaches both listeners; loadAd starts the base timer
 * before loading; onRelease detaches and destroys the ad. getAdView returns null because the ad is
 * shown through show() instead of an embedded view.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.view.View;

import cn.garrilix.motu.advertisement.AdUnitIds;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Interstitial Ad Provider of Facebook Audience Network.
 */
public class FacebookInterstitialAdProvider extends
		AbstractInterstitialAdProvider {
	/**
	 * Kept as fields so the same listener objects are attached to every new InterstitialAd.
	 */
	private final InterstitialAdListener interstitialListener = new InterstitialAdListener() {
		@Override
		public void onError(Ad ad, AdError error) {
			// A null error is reported with an empty message.
			onInterstitialError(error != null ? error.getErrorMessage() : "");
		}

		@Override
		public void onAdLoaded(Ad ad) {
			FacebookInterstitialAdProvider.this.onAdLoaded();
		}

		@Override
		public void onAdClicked(Ad ad) {
			FacebookInterstitialAdProvider.this.onAdClicked();
		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			onInterstitialShown();
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			onInterstitialDismissed2();
		}
	};

	private final ImpressionListener impressionListener = new ImpressionListener() {

		@Override
		public void onLoggingImpression(Ad ad) {
			notifyImpressed();
		}
	};

	private InterstitialAd interstitialAd;

	protected FacebookInterstitialAdProvider(Context context,
			AdPlacement placement, boolean autoDismiss) {
		super(context, AdType.FACEBOOK, placement, autoDismiss);
	}

	protected FacebookInterstitialAdProvider(Context context,
			AdPlacement placement) {
		// Defaults autoDismiss to true, so the ad closes on the base timer unless it is clicked.
		this(context, placement, true);
	}

	@Override
	protected void onRelease() {
		if (interstitialAd != null) {
			interstitialAd.setAdListener(null);
			interstitialAd.setImpressionListener(null);
			interstitialAd.destroy();
			interstitialAd = null;
		}
	}

	@Override
	protected boolean showInterstitial() {
		// Returns false when the ad was released or never built; the base class then logs an error
		// and does not restart the timer.
		if (interstitialAd != null) {
			interstitialAd.show();
			return true;
		}
		return false;
	}

	@Override
	public boolean hasCachedAd() {
		return false;
	}

	@Override
	public View getAdView() {
		return null;
	}

	@Override
	protected void detachAdView(View view) {
	}

	@Override
	protected void initAdView() {
		super.initAdView();
		
		interstitialAd = new InterstitialAd(mContext, AdUnitIds.getAdId(
				AdType.FACEBOOK, placement));
		interstitialAd.setAdListener(interstitialListener);
		interstitialAd.setImpressionListener(impressionListener);
	}

	@Override
	protected void loadAd() {
		// The timer and request status are started before the SDK load, so a callback arriving
		// early finds the request already marked as started.
		startLoadTimer();

		interstitialAd.loadAd();
	}

	@Override
	protected boolean isInterstitialReady() {
		// Ready means only that an InterstitialAd exists, not that it loaded; dismissTask uses the
		// status to tell a timeout from a finished ad.
		return interstitialAd != null;
	}
}
