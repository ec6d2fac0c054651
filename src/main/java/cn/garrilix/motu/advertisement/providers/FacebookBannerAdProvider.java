/*
 * Shows a Facebook Audience Network banner for one placement. initAdView builds the AdView and
 * wires its load, error, click and impression callbacks to the provider notifications. loadAd
 * marks the request started, loads, and posts a 5-second timeout. The loaded callback and the
 * timeout each act only while the status is Requesting, and they re-check it inside a shared lock.
 * The provider is enabled only when the Facebook app is installed, and it keeps no cached ad.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.AdUnitIds;
import cn.garrilix.motu.advertisement.util.PackageChecker;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.ImpressionListener;

public class FacebookBannerAdProvider extends AdProvider {
	private final Object lock = new Object();
	private AdView adView = null;
	private final String placementId;

	protected FacebookBannerAdProvider(Context context, AdPlacement placement) {
		super(context, AdType.FACEBOOK, placement);
		placementId = AdUnitIds.getAdId(AdType.FACEBOOK, placement);
	}

	@Override
	public boolean isEnabled() {
		return PackageChecker.isFacebookInstalled(mContext);
	}

	@Override
	public boolean hasCachedAd() {
		return false;
	}

	@Override
	protected void onRelease() {
		if (adView != null) {
			adView.setAdListener(null);
			adView.setImpressionListener(null);
			adView.destroy();
			adView = null;
		}
	}

	@Override
	protected boolean isPausable() {
		if (adView != null) {
			// Pausing stops the banner's auto refresh; the method always returns false.
			adView.disableAutoRefresh();
		}
		return false;
	}

	@Override
	protected void initAdView() {
		// The image picker banner uses the 50-height size; every other placement uses 90.
		AdSize adSize = (placement == AdPlacement.IMAGE_PICKER_BANNER) ? AdSize.BANNER_HEIGHT_50
				: AdSize.BANNER_HEIGHT_90;
		adView = new AdView(mContext, placementId, adSize);
		adView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				Logger2.e("FacebookBannerAdProvider", "FB onError " + error.getErrorMessage());
				notifyFailed(true, error.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				Logger2.i("FacebookBannerAdProvider", "FB onAdLoaded");
				if (getStatus() == AdStatus.Requesting) {
					synchronized (lock) {
						if (getStatus() == AdStatus.Requesting) {
							notifyFilled();
						}
					}
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				Logger2.i("FacebookBannerAdProvider", "FB onAdClicked");
				// adView is null after onRelease, and a click arriving then is ignored.
				if (adView != null) {
					adView.callOnClick();
					onDefaultClick();
				}
			}
		});
		adView.setImpressionListener(new ImpressionListener() {
			@Override
			public void onLoggingImpression(Ad ad) {
				notifyImpressed();
			}
		});
	}

	@Override
	public View getAdView() {
		return adView;
	}

	@Override
	protected void loadAd() {
		startRequest();
		adView.loadAd();
		// new Handler() binds to the calling thread's looper, so loadAd needs a thread that has
		// one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getStatus() == AdStatus.Requesting) {
					synchronized (lock) {
						if (getStatus() == AdStatus.Requesting) {
							Logger2.e("FacebookBannerAdProvider", "FB Ad Timeout.");
							notifyFailed(true, "ad request timeout");
						}
					}
				}
			}
		}, 5000L);
	}
	
	@Override
	protected void detachAdView(View view) {
		AdView oldAd = (AdView) view;
		// Only a view other than the current adView is destroyed, so detaching the live banner
		// leaves it working; a null view is ignored.
		if (oldAd != null && oldAd != adView) {
			oldAd.setAdListener(null);
			oldAd.setImpressionListener(null);
			oldAd.destroy();
		}
	}

}
