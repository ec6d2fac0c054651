package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;

/**
 * Receives a resulting bitmap.
 */
public interface BitmapCallback {
	/**
	 * Implementations get the bitmap; this interface sets no thread or recycling rule.
	 */
	public void onBitmapReady(Bitmap bitmap);
}
