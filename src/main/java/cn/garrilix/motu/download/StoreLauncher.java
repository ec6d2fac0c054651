/*
 * Opens an app's store page: on Play builds it targets the installed store app through a market
 * URI, or the web details page when that app is missing. On other builds it either calls the
 * caller's fallback or opens the given url in a browser.
 */
package cn.garrilix.motu.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.IntentLauncher;
import cn.garrilix.lib.logging.PackageUtils;

public class StoreLauncher {

	public static interface MarketCallback {
		void onFallback();
	}

	public static void openStore(Context context, String applicationId, String url) {
		openAppStore(context, applicationId, url, null);
	}

	public static void openAppStore(final Context context, String applicationId, String url,
				MarketCallback callback) {
		if (context == null) {
			return;
		}

		if (AppConfig.IS_GOOGLE_PLAY) {
			String market = "com.android.vending"; // Google Play
			if (PackageUtils.isPackageInstalled(context, market)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + applicationId));
				// Pinning the package keeps other handlers of market URIs from taking the intent.
				intent.setPackage(market);
				IntentLauncher.startActivityOrOpenUrl(context, intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId));
				IntentLauncher.startActivityOrOpenUrl(context, intent);
			}
		} else {
			// A supplied callback replaces the browser entirely, so url is unused on that path.
			if (callback == null) {
				openInBrowser(context, url);
			} else {
				callback.onFallback();
			}
		}
	}

	private static void openInBrowser(final Context context, final String url) {
		Uri uri = Uri.parse(url);
		IntentLauncher.startActivityOrOpenUrl(context, new Intent(Intent.ACTION_VIEW, uri));
	}

}
