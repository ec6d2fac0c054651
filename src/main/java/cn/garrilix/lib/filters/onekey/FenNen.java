/*
 * Smooths skin on the bitmap with EffectSmoothSkinAuto, then maps the pixels through the curves in
 * curves/fen_nen.dat and writes them back into the same bitmap. isSpecialFilter returns true for
 * this class.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.OneKeyFilter;

public class FenNen extends OneKeyFilter {

	@Override
	public boolean isSpecialFilter() {
		return true;
	}

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {

		// Smoothing changes the bitmap in place before its pixels are copied, so the curves see
		// the smoothed image.
		new EffectSmoothSkinAuto().apply(context, bitmap);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] buffer = new int[width * height];

		bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

		CurveLoader loader = new CurveLoader(context, "curves/fen_nen.dat");
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(),
				loader.getBlueCurve(), width, height);

		bitmap.setPixels(buffer, 0, width, 0, 0, width, height);

		return bitmap;
	}

}
