/*
 * Reports display sizes: screen width and height come from static fields filled lazily from the
 * application's default display, while the window variants query the given activity's display
 * again on every call.
 */
package cn.garrilix.lib;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.garrilix.motu.photowonder.PhotoWonderApplication;

public class DisplayUtil {

	private static int screenWidthPixels;
	private static int screenHeightPixels;
	private static float screenDensity;
	

	/**
	 * Fills all three cached fields in one pass, so the first call to either screen getter also
	 * loads the other dimension.
	 */
	private static void loadDisplayMetrics() {
		Display display = ((WindowManager) PhotoWonderApplication.getInstance().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		screenWidthPixels = dm.widthPixels;
		screenHeightPixels = dm.heightPixels;
		screenDensity = dm.density;
	}

	public static int getScreenWidth() {
		// Zero means not yet loaded, so the cache only reloads while it holds zero; once a
		// positive width is cached, later changes to the display size are not picked up.
		if (screenWidthPixels <= 0)
			loadDisplayMetrics();
		return screenWidthPixels;
	}

	public static int getWindowWidth(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}	

	public static int getScreenHeight() {
		if (screenHeightPixels <= 0)
			loadDisplayMetrics();
		return screenHeightPixels;
	}
	
	public static int getWindowHeight(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
