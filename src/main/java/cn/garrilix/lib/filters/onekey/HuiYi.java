/*
 * Tones the pixels with BitmapFilters.applyTone at -50 and keeps the returned array. It maps that
 * array through curves/hui_yi.dat, multiplies it with the layers/hui_yi image loaded as ROTATABLE
 * with alpha 255, and writes the result back into the same bitmap. isSpecialFilter returns true,
 * as in DanYa, FenNen and FuGu, but no skin smoothing runs first.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.BitmapFilters;
import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.Layer;
import cn.garrilix.lib.filters.OneKeyFilter;

public class HuiYi extends OneKeyFilter {

	@Override
	public boolean isSpecialFilter() {
		return true;
	}

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] buffer = new int[width * height];
		
		bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

		buffer = BitmapFilters.applyTone(buffer, width, height, -50);
		
		CurveLoader loader = new CurveLoader(context, "curves/hui_yi.dat");
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(), loader.getBlueCurve(), width, height);
		
		
		Bitmap multiply = Layer.loadLayer(context, "layers/hui_yi", false, width, height, Layer.Type.ROTATABLE, 255);
		CMTProcessor.multiplyEffect(buffer, multiply, width, height);
		
		bitmap.setPixels(buffer, 0, width, 0, 0, width, height);
		
		return bitmap;
	}
}
