/*
 * Routes package install and removal broadcasts, ignoring those that are part of an update. A
 * removal is handled two seconds later on AppEventHub: the stored app info is looked up, an
 * uninstall event with the app and package names is dispatched when a name is known, and the
 * package's data is cleared either way. An install fires the install trigger when ConfigStore
 * holds an add time under a day old, then queues DispatcherActions.handlePackageAdded on
 * AppEventHub.
 */
package com.baidu.scenery.dispatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.scenery.dispatcher.data.AppInfo;
import com.baidu.scenery.dispatcher.data.DispatcherActions;
import com.baidu.scenery.storage.SceneryTrigger;

import java.net.URI;

class PackageChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// A null intent and any action other than removed or added are ignored.
		if (intent != null) {
			String action = intent.getAction();
			if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)) {
				onPackageRemoved(context, intent);
			} else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
				onPackageAdded(context, intent);
			}
		}
	}

	public static void onPackageRemoved(final Context context, Intent intent) {
		// EXTRA_REPLACING is true during an update, so an upgrade neither dispatches an uninstall
		// event nor clears data.
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		if (!replacing) { // not replacing
			Uri uri = intent.getData();
			// Package broadcasts carry a package: URI, whose scheme-specific part is the bare
			// package name.
			final String packageName = uri.getSchemeSpecificPart();
			if (!TextUtils.isEmpty(packageName)) {
				AppEventHub.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						AppInfo appInfo = DispatcherActions.getAppInfo(context, packageName);
						// With no stored app info for the package, nothing is dispatched and
						// nothing is cleared.
						if (appInfo != null) {
							String appName = appInfo.getAppName();
							if (TextUtils.isEmpty(appName)) {
								DispatcherActions.clearPackage(context, packageName);
							} else {
								Bundle data = new Bundle();
								data.putString("scenery_extra_uninstall_appname", appName);
								data.putString("scenery_extra_uninstall_pkgname", packageName);
								AppEventHub.getInstance().dispatch("scenery_uninstall", data);
								DispatcherActions.clearPackage(context, packageName);
							}
						}
					}
				}, 2000);
			}
		}
	}

	public static void onPackageAdded(final Context context, Intent intent) {
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		if (!replacing) {
			URI uri = URI.create(intent.getDataString());
			final String packageName = uri.getSchemeSpecificPart();
			if (!TextUtils.isEmpty(packageName)) {
				// recorded time lies within the last day
				long lastAddedTime = ConfigStore.getLastAddedTime(context, packageName);
				// Example: an add time stored 3 hours ago gives 10,800,000 ms, under 86,400,000,
				// so the trigger fires; a stored value of 0 or less skips it.
				if (lastAddedTime > 0 && System.currentTimeMillis() - lastAddedTime < 86400000L) {
					SceneryTrigger.triggerInstall(context, packageName);
				}
				
				// The trigger above runs on the receiver's thread; handlePackageAdded is queued
				// instead.
				AppEventHub.getInstance().post(new Runnable() {
					@Override
					public void run() {
						DispatcherActions.handlePackageAdded(context, packageName);
					}
				});
				
			}
		}
	}
	
}
