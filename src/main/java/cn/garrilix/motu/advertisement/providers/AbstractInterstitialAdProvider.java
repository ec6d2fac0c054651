/*
 * Base for full-screen ads that can close themselves. A subclass's loadAd calls startLoadTimer,
 * which starts the request and, when autoDismiss is set, schedules dismissTask after
 * INTERSTITIAL_TIMEOUT_MS. onAdLoaded shows the ad only if shouldShow is still set, and restarts
 * that timer after a successful show. An application lifecycle callback captures the activity
 * whose local class name starts with the Facebook ads package, so that dismissTask, or the user's
 * return after a click, can finish it. A click cancels the pending dismiss.
 */
package cn.garrilix.motu.advertisement.providers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;
import cn.garrilix.motu.photowonder.WelcomeActivity;

public abstract class AbstractInterstitialAdProvider extends AdProvider {
	private static final String TAG = AbstractInterstitialAdProvider.class.getSimpleName();

	/**
	 * Delay before the dismiss task runs.
	 */
	protected static final long INTERSTITIAL_TIMEOUT_MS = 3000;

	private boolean shouldShow;

	private boolean clicked;

	private boolean autoDismiss;
	
	/**
	 * Stays registered only while a shown ad may need closing; it unregisters itself when the
	 * welcome activity is created or when the captured ad activity resumes after a click.
	 */
	private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {

		@Override
		public void onActivityStarted(Activity activity) {
			Logger2.i(TAG, "onActivityStarted");
		}

		@Override
		public void onActivityStopped(Activity activity) {
			Logger2.i(TAG, "onActivityStopped");
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity,
				Bundle outState) {
			Logger2.i(TAG, "onActivitySaveInstanceState");

		}

		@Override
		public void onActivityResumed(Activity activity) {
			Logger2.i(TAG, "onActivityResumed");

			if (activity == adActivity) {
				if (clicked) {
					// The user came back after clicking the ad: close the ad activity.
					adActivity.finish();
					// Clearing the reference makes the delayed finish in dismissTask skip this
					// activity later.
					adActivity = null;
					PhotoWonderApplication.getInstance().unregisterActivityLifecycleCallbacks(
							AbstractInterstitialAdProvider.this.activityCallbacks);
				}
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Logger2.i(TAG, "onActivityPaused");
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			Logger2.i(TAG, "onActivityDestroyed");
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// getLocalClassName keeps the full name for a class outside the app package, so an SDK
			// activity is matched by its package prefix.
			if (activity.getLocalClassName().startsWith("com.facebook.ads")) {
				adActivity = activity;
			}

			// Once the welcome screen is created, tracking stops, so later activities are not
			// captured.
			if (activity.getClass() == WelcomeActivity.class) {
				PhotoWonderApplication.getInstance().unregisterActivityLifecycleCallbacks(
						AbstractInterstitialAdProvider.this.activityCallbacks);
			}
		}
	};

	/**
	 * Does nothing unless the subclass reports an ad object. If the status is still Requesting, it
	 * reports a timeout failure; otherwise it calls notifyDownloadStarted, as
	 * onInterstitialDismissed2 does. It then releases the ad, stops tracking, and finishes the
	 * captured activity 2000 ms later.
	 */
	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			if (isInterstitialReady()) {
				if (getStatus() == AdStatus.Requesting) {
					notifyFailed(true, "ad status is requesting");
				} else {
					notifyDownloadStarted();
				}

				// adActivity is read when this runs, so if a resume after a click has already
				// finished it and cleared it, the finish is skipped.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (adActivity != null) {
							adActivity.finish();
							adActivity = null;
						}
					}
				}, 2000);
				onRelease();
				PhotoWonderApplication.getInstance().unregisterActivityLifecycleCallbacks(
						activityCallbacks);
				Logger2.i(TAG, "mAdActivity.finish()");
			}
		}
	};
	
	protected Activity adActivity;

	private Handler mHandler = new Handler();

	protected AbstractInterstitialAdProvider(Context context, AdType adType,
			AdPlacement placement, boolean autoDismiss) {
		super(context, adType, placement);
		this.autoDismiss = autoDismiss;
	}

	/**
	 * Subclasses call this from loadAd before starting their own load, so the timeout also covers
	 * an ad that never loads.
	 */
	protected void startLoadTimer() {
		startRequest();
		if (autoDismiss) {
			mHandler.postDelayed(dismissTask, INTERSTITIAL_TIMEOUT_MS);
		}
	}

	protected void onAdLoaded() {
		Logger2.i(TAG, "onAdLoaded()");
		notifyFilled();

		// shouldShow is set by initAdView and cleared by isPausable, so an ad that loads after the
		// provider was paused is only marked filled, not shown.
		if (shouldShow) {
			if (autoDismiss) {
				// Unregistering first keeps the same callbacks object from being registered twice
				// when several loads complete.
				PhotoWonderApplication.getInstance().unregisterActivityLifecycleCallbacks(
						activityCallbacks);
				PhotoWonderApplication.getInstance().registerActivityLifecycleCallbacks(
						activityCallbacks);
			}
			// After a successful show the dismiss timer restarts, so the shown ad gets a full
			// INTERSTITIAL_TIMEOUT_MS from that point.
			if (showInterstitial() && autoDismiss) {
				mHandler.removeCallbacks(dismissTask);
				mHandler.postDelayed(dismissTask, INTERSTITIAL_TIMEOUT_MS);

				Logger2.i(TAG, "mInterstitialAd.show()");
			} else {
				Logger2.e(TAG, "mInterstitialAd == null");
			}
		}
	}

	protected void onAdClicked() {
		// clicked lets the lifecycle callback finish the ad activity when it resumes. Removing
		// dismissTask leaves the ad open until the user comes back.
		clicked = true;

		onDefaultClick();

		if (autoDismiss) {
			mHandler.removeCallbacks(dismissTask);
		}

		Logger2.i(TAG, "onAdClicked()");
	}

	protected void onInterstitialShown() {
		notifyDisplayed();
		Logger2.i(TAG, "onInterstitialDisplayed()");
	}

	protected void onInterstitialDismissed2() {
		notifyDownloadStarted();
		Logger2.i(TAG, "onInterstitialDismissed()");
	}

	protected void onInterstitialError(String error) {
		notifyFailed(true, error);
		Logger2.e(TAG, "mInterstitialAd onError");
	}

	@Override
	protected void initAdView() {
		// Reset for each new ad so that a click on a previous ad cannot close this one.
		shouldShow = true;
		clicked = false;
	}

	@Override
	protected void loadAd() {
	}

	@Override
	protected boolean isPausable() {
		// Clears shouldShow so that a load completing later will not show the ad; the method
		// always returns false.
		shouldShow = false;

		return false;
	}

	protected abstract boolean showInterstitial();

	protected abstract boolean isInterstitialReady();
}
