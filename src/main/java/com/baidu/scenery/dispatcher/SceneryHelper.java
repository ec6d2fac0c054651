/*
 * Static helpers for the dispatcher: foreground checks for the home screen and for a fixed set of
 * gallery packages, discovery of other installed packages declaring a "scenery_dispatcher_version"
 * meta-data entry, and reading and merging their DispatcherConfig records through ConfigStore.
 * getDispatcherPackages feeds getEarliestInstallTime and getMultiConfigList, and mergeConfigs
 * raises this app's local config to the highest values found and saves it. Other helpers look for
 * a face in a photo, turn a URI into a file path, and open a store listing with an encoded
 * referrer.
 */
package com.baidu.scenery.dispatcher;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.FaceDetector;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.scenery.SceneryConstants;
import com.baidu.scenery.storage.BitmapSampler;
import com.baidu.scenery.storage.SceneryLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class SceneryHelper {

	/**
	 * Matched exactly against the single foreground package found by the gallery checks.
	 */
	private static final Set<String> galleryPackages = new LinkedHashSet<String>();

	static {
		galleryPackages.add("com.android.gallery3d");
		galleryPackages.add("com.android.gallery");
		galleryPackages.add("com.google.android.gallery3d");
		galleryPackages.add("com.sec.android.gallery3d");
		galleryPackages.add("com.meizu.media.gallery");
		galleryPackages.add("com.miui.gallery");
		galleryPackages.add("com.sonyericsson.album");
	}

	/**
	 * Read once at class load; gates all debug logging below.
	 */
	public static final boolean DEBUG = SceneryLogger.isDebug();

	public static boolean isLauncherForeground(Context context) {
		// Lollipop and later scan running processes; older versions inspect the top running task.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return isLauncherForegroundByProcess(context);
		} else {
			return isLauncherForegroundByTask(context);
		}
	}

	private static boolean isLauncherForegroundByTask(Context context) {
		boolean ret = false;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; its top activity's package is the one tested.
		List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ActivityManager.RunningTaskInfo task = tasks.get(0);
			if (task != null && task.topActivity != null) {
				String packageName = task.topActivity.getPackageName();
				// A package counts as a launcher when at least one of its activities resolves
				// ACTION_MAIN with CATEGORY_HOME.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setPackage(packageName);
				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
				if (resolveInfos != null && !resolveInfos.isEmpty()) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	@android.annotation.TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static boolean isLauncherForegroundByProcess(Context context) {
		boolean ret = false;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList = mActivityManager.getRunningAppProcesses();
		if (processList != null && !processList.isEmpty()) {
			String packageName = null;
			// Stops at the first process with IMPORTANCE_FOREGROUND and a non-empty package list,
			// taking that list's first package; later foreground processes are not checked.
			for (ActivityManager.RunningAppProcessInfo pi : processList) {
				if (pi != null && pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					if (pi.pkgList != null && pi.pkgList.length != 0) {
						packageName = pi.pkgList[0];
						break;
					}
				}
			}
			// With no such process packageName stays null and the result is false.
			if (!TextUtils.isEmpty(packageName)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setPackage(packageName);
				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
				if (resolveInfos != null && !resolveInfos.isEmpty()) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	public static boolean isGalleryForeground(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return isGalleryForegroundByProcess(context);
		} else {
			return isGalleryForegroundByTask(context);
		}
	}
	
	private static boolean isGalleryForegroundByTask(Context context) {
		boolean ret = false;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ActivityManager.RunningTaskInfo task = tasks.get(0);
			if (task != null && task.topActivity != null) {
				String packageName = task.topActivity.getPackageName();
				if (galleryPackages.contains(packageName)) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	@android.annotation.TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static boolean isGalleryForegroundByProcess(Context context) {
		boolean ret = false;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList = mActivityManager.getRunningAppProcesses();
		if (processList != null && !processList.isEmpty()) {
			String packageName = null;
			for (ActivityManager.RunningAppProcessInfo pi : processList) {
				if (pi != null && pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					if (pi.pkgList != null && pi.pkgList.length != 0) {
						packageName = pi.pkgList[0];
						break;
					}
				}
			}
			if (!TextUtils.isEmpty(packageName) && galleryPackages.contains(packageName)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Returns null when the package manager reports no applications, otherwise a list that may be
	 * empty, so callers check both.
	 */
	public static List<String> getDispatcherPackages(Context context) {
		List<String> packages = null;
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		if (applications != null && !applications.isEmpty()) {
			packages = new LinkedList<String>();
			for (int i = 0; i < applications.size(); i++) {
				ApplicationInfo info = applications.get(i);
				// This app itself is excluded, as are apps with no or empty meta-data.
				if (info != null && info.metaData != null && !info.metaData.isEmpty() && !TextUtils.equals(info.packageName, context.getPackageName())) {
					// A missing key yields -1 and excludes the app; any value of 0 or more marks a
					// dispatcher.
					int version = info.metaData.getInt("scenery_dispatcher_version", -1);
					if (version >= 0) { // is dispatcher
						packages.add(info.packageName);
					}
				}
			}
		}
		return packages;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean installed = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			// An unknown package throws NameNotFoundException, which maps to false.
			if (packageManager.getApplicationInfo(packageName, 0) != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static boolean containsFace(Context context, String photopath) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// This first decode only fills in the image size, so the sample size is chosen before any
		// pixels are loaded.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(photopath, options);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		display.getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		options.inJustDecodeBounds = false;
		// The screen's pixel area is the budget passed to BitmapSampler, e.g. 1080 × 1920 =
		// 2,073,600 pixels.
		int compress = BitmapSampler.computeSampleSize(options, -1, width * height);
		options.inSampleSize = compress;
		try {
			bitmap = BitmapFactory.decodeFile(photopath, options);
		} catch (OutOfMemoryError oom) {
			return false;
		}
		if (bitmap == null) {
			return false;
		}

		// FaceDetector needs an RGB_565 bitmap of even width.
		int evenWidth = bitmap.getWidth() & ~1;
		if (bitmap.getConfig() != Bitmap.Config.RGB_565 || evenWidth != bitmap.getWidth()) {
			Bitmap converted = null;
			if (evenWidth > 0) {
				converted = Bitmap.createBitmap(evenWidth, bitmap.getHeight(), Bitmap.Config.RGB_565);
				// Drawing at the origin onto the narrower RGB_565 bitmap copies the pixels and
				// drops the last column when the width was odd.
				new Canvas(converted).drawBitmap(bitmap, 0, 0, null);
			}
			// The source is recycled in both branches, leaving only the converted copy.
			bitmap.recycle();
			if (converted == null) {
				return false;
			}
			bitmap = converted;
		}

		// The detector is asked for at most one face, so a non-null faces[0] means at least one
		// was found.
		FaceDetector.Face[] faces = new FaceDetector.Face[1];
		try {
			FaceDetector detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1);
			detector.findFaces(bitmap, faces);
		} finally {
			// Recycled even when detection throws, so no caller may reuse the bitmap.
			bitmap.recycle();
		}
		if (faces[0] == null)
			return false;
		return true;
	}

	public static String getFilePathFromUri(Context context, Uri uri) {
		String filePath = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			// A URI without a scheme is treated as a plain path.
			if (scheme == null)
				filePath = uri.getPath();
			else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				filePath = uri.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				Cursor cursor = null;
				try {
					// Content URIs are resolved through the MediaStore DATA column; any exception
					// is printed and leaves null, and the cursor is closed in every case.
					cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (columnIndex > -1) {
							filePath = cursor.getString(columnIndex);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}
		return filePath;
	}

	public static String getEncodedReferrer(Context context, String referrer, String bdct) {
		String encodedReferrer = null;
		String packageName = context.getPackageName();
		try {
			// The whole query is encoded, turning = and & into %3D and %26, so it travels as one
			// referrer value; e.g. referrer "a" and bdct "b" give
			// utm_source%3D<pkg>%26utm_medium%3Da%26pid%3D<pkg>%26bdct%3Db.
			encodedReferrer = URLEncoder.encode(String.format("utm_source=%s&utm_medium=%s&pid=%s&bdct=%s", packageName, referrer, packageName, bdct), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (DEBUG) {
				SceneryLogger.e("getEncodedReferrer: ", "UnsupportedEncodingException: ", e);
			}
			// Builds the same shape by hand, leaving the parts themselves unencoded.
			encodedReferrer = "utm_source%3D" + packageName + "%26utm_medium%3D" + referrer + "%26pid%3D" + packageName + "%26bdct%3D" + bdct;
		}
		return encodedReferrer;
	}

	public static void jumpToInstall(Context context, String pkgName, String referrer, String bdct) {
		String marketUrl = "https://play.google.com/store/apps/details?id=" + pkgName + "&referrer=" + getEncodedReferrer(context, referrer, bdct);
		if (DEBUG) {
			SceneryLogger.d("jumpToInstall", "Google Market Url: " + marketUrl);
		}
		// When the Play Store package is installed the URL is opened there directly; otherwise, or
		// if starting it throws, openMarketUrl picks a handler.
		if (isPackageInstalled(context, "com.android.vending")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setPackage("com.android.vending");
				context.startActivity(intent);
			} catch (Exception e) {
				openMarketUrl(context, marketUrl);
			}
		} else {
			openMarketUrl(context, marketUrl);
		}
	}

	protected static void openMarketUrl(Context context, String url) {
		// Only URLs passing isMarketUrl are opened, and nothing starts when no activity resolves.
		if (isMarketUrl(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PackageManager pm = context.getPackageManager();
			ResolveInfo appInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (appInfo != null) {
				// the system chooser resolved; pick the first matching activity instead
				if ("android".equals(appInfo.activityInfo.packageName)) {
					List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					ResolveInfo info = list.get(0);
					intent.setPackage(info.activityInfo.packageName);
				}
				context.startActivity(intent);
			}
		}
	}

	public static boolean isMarketUrl(String url) {
		// Null or blank URLs fail; the prefixes are tested on the untrimmed string, so a leading
		// space makes a market URL fail.
		return (url != null && url.trim().length() != 0) && (url.startsWith("http://market.") || url.startsWith("https://market.") || url.startsWith("https://play.") || url.startsWith("http://play.") || url.startsWith("market:"));
	}

	public static long getEarliestInstallTime(Context context) {
		// Stays -1 when no dispatcher package has a positive stored install time. Example: times
		// 500, 0, 300 give 500 first, skip 0, then min(500, 300) = 300.
		long ret = -1L;
		List<String> packages = getDispatcherPackages(context);
		if (packages != null && !packages.isEmpty()) {
			for (int i = 0; i < packages.size(); i++) {
				String packageName = packages.get(i);
				long installTime = ConfigStore.getInstallTime(context, packageName);
				if (installTime > 0) {
					if (ret > 0) {
						ret = Math.min(ret, installTime);
					} else {
						ret = installTime;
					}
				}
			}
		}
		return ret;
	}

	public static List<DispatcherConfig> getMultiConfigList(Context context) {
		final List<String> packages = getDispatcherPackages(context);
		List<DispatcherConfig> configs;
		if (packages != null && !packages.isEmpty()) {
			configs = new ArrayList<DispatcherConfig>();
			for (int i = 0; i < packages.size(); i++) {
				final String pkgName = packages.get(i);
				if (!TextUtils.isEmpty(pkgName)) {
					DispatcherConfig config = null;
					// Each package's config is read up to five times, 10 ms apart, until one has a
					// priority other than -1, blocking the caller up to about 50 ms per package.
					for (int j = 0; j < 5; j++) {
						config = ConfigStore.getConfig(context, pkgName);
						if (config != null && config.priority != -1) {
							if (DEBUG) {
								SceneryLogger.d("scenery", "getMultiConfigList: " + "get config success; pkgName = " + pkgName);
							}
							break;
						}
						if (DEBUG) {
							SceneryLogger.d("scenery", "getMultiConfigList: " + "get config failed; count=" + (j + 1) + "; pkgName = " + pkgName);
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							if (DEBUG) {
								e.printStackTrace();
							}
						}
					}
					// After five failed tries the last non-null config is still added even with
					// priority -1; only null is dropped.
					if (config != null) {
						if (DEBUG) {
							SceneryLogger.d("scenery", "getMultiConfigList: " + "result config = " + config.toString());
						}
						configs.add(config);
					}
				}
			}
		} else {
			// An immutable empty list is returned when no dispatcher packages are found.
			configs = Collections.emptyList();
		}
		return configs;
	}

	public static void mergeConfigs(Context context, List<DispatcherConfig> configs) {
		if (configs != null) {
			DispatcherConfig localConfig = ConfigStore.getLocalConfig(context);
			if (localConfig != null) {
				boolean modified = false;
				for (DispatcherConfig config : configs) {
					// Every field takes the maximum over the local and all incoming configs, so
					// input order does not matter and no local value is ever lowered.
					if (config.versionCode > localConfig.versionCode) {
						localConfig.versionCode = config.versionCode;
						modified = true;
					}
					if (config.revision > localConfig.revision) {
						localConfig.revision = config.revision;
						modified = true;
					}
					
					for(String key: SceneryConstants.keys){
						// A missing counter counts as 0. Example: local 3 and incoming 5 set the
						// local value to 5; incoming 2 leaves it at 3.
						int inCount = config.intCounters.get(key) == null ? 0: config.intCounters.get(key);
						int loCount = localConfig.intCounters.get(key) == null ? 0: localConfig.intCounters.get(key);
						if(inCount > loCount){
							localConfig.intCounters.put(key, inCount);
							modified = true;
						}
						
						long inLong = config.longCounters.get(key) == null ? 0: config.longCounters.get(key);
						long loLong = localConfig.longCounters.get(key) == null ? 0: localConfig.longCounters.get(key);
						if(inLong > loLong){
							localConfig.longCounters.put(key, inLong);
							modified = true;
						}
					}
					
				}
				// Saved under this app's own package name, and only when some value rose.
				if (modified) {
					ConfigStore.saveConfig(context, context.getPackageName(), localConfig);
				}
			}
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean available = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// True only when an active network exists and reports connected.
			available = (networkInfo != null && networkInfo.isConnected());
		}
		return available;
	}
	
	public static boolean isGingerbreadOrEarlier() {
		// API level 10 is the last Gingerbread release.
		return Build.VERSION.SDK_INT <= 10;
	}
	
}
