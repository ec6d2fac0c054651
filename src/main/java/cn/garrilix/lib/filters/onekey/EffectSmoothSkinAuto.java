/*
 * Hands the bitmap to the shared BitmapFilterCache instance, which filters it in place, and
 * returns the same bitmap object.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.motu.effectlib.BitmapFilterCache;

public class EffectSmoothSkinAuto extends OneKeyFilter{

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {
		BitmapFilterCache.getInstance().filter(context, bitmap);
		return bitmap;
	}

}
