/*
 * Maps the pixels through curves/huabu.dat and combines them with the layers/huabu image through
 * softlightEffect. The layer is loaded at the bitmap's size in ROTATABLE mode, and the buffer is
 * then written back into the same bitmap.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.Layer;
import cn.garrilix.lib.filters.OneKeyFilter;

public class HuaBu extends OneKeyFilter {

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] buffer = new int[width * height];

		bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

		CurveLoader loader = new CurveLoader(context, "curves/huabu.dat");
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(),
				loader.getBlueCurve(), width, height);

		// This loadLayer overload takes no flag or alpha, unlike the one that DianaPath and HuiYi
		// call.
		Bitmap overlay = Layer
				.loadLayer(context, "layers/huabu", width, height,
						Layer.Type.ROTATABLE);
		CMTProcessor.softlightEffect(buffer, overlay, width, height);

		bitmap.setPixels(buffer, 0, width, 0, 0, width, height);

		return bitmap;
	}

}
