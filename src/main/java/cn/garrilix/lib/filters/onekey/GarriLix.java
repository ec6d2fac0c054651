/*
 * Maps the bitmap through the curves in curves/garrilix.dat, applies the layers/garrilix image
 * with coverEffect, and writes the buffer back into the same bitmap. The layer is loaded at the
 * bitmap's size in NORMAL mode.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.Layer;
import cn.garrilix.lib.filters.OneKeyFilter;

public class GarriLix extends OneKeyFilter {

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] buffer = new int[width * height];

		bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

		CurveLoader loader = new CurveLoader(context, "curves/garrilix.dat");
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(), loader.getBlueCurve(), width, height);

		Bitmap overlay = Layer.loadLayer(context, "layers/garrilix", width, height, Layer.Type.NORMAL);
		// Unlike the overlay filters, no blend value is passed, because coverEffect takes only the
		// layer and the size.
		CMTProcessor.coverEffect(buffer, overlay, width, height);

		bitmap.setPixels(buffer, 0, width, 0, 0, width, height);

		return bitmap;
	}

}
