/*
 * Passes the bitmap's pixels through BitmapFilters.applyTone with -100, keeps the array it
 * returns, maps that through curves/hei_bai.dat, and writes the result back into the same bitmap.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.BitmapFilters;
import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.OneKeyFilter;

public class HeiBai extends OneKeyFilter {

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] buffer = new int[width * height];

		bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

		// The buffer is replaced by the return value, so the curves and setPixels work on the
		// array applyTone hands back.
		buffer = BitmapFilters.applyTone(buffer, width, height, -100);

		CurveLoader loader = new CurveLoader(context, "curves/hei_bai.dat");
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(),
				loader.getBlueCurve(), width, height);

		bitmap.setPixels(buffer, 0, width, 0, 0, width, height);

		return bitmap;
	}

}
