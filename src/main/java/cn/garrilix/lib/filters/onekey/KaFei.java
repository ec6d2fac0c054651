/*
 * Tones the pixels with BitmapFilters.applyTone at -30, maps the returned array through
 * curves/kafei.dat, and multiplies it with the layers/kafei image loaded in NORMAL mode. The
 * result is written back into the same bitmap.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.BitmapFilters;
import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.Layer;
import cn.garrilix.lib.filters.OneKeyFilter;

public class KaFei extends OneKeyFilter {

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] buffer = new int[width * height];

		bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

		buffer = BitmapFilters.applyTone(buffer, width, height, -30);

		CurveLoader loader = new CurveLoader(context, "curves/kafei.dat");
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(), loader.getBlueCurve(), width, height);

		// The false flag and alpha 153 go to the same loadLayer overload that DianaPath and HuiYi
		// call with 255.
		Bitmap multiply = Layer.loadLayer(context, "layers/kafei", false, width, height, Layer.Type.NORMAL, 153);
		CMTProcessor.multiplyEffect(buffer, multiply, width, height);

		bitmap.setPixels(buffer, 0, width, 0, 0, width, height);

		return bitmap;
	}

}
