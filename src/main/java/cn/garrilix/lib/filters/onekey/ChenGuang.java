/*
 * Maps the bitmap's pixels through the curves in curves/chenguang.dat, blends the layers/chenguang
 * image (NORMAL mode) over them with overlayAlphaEffect and the value 100, and writes them back
 * into the same bitmap.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.Layer;
import cn.garrilix.lib.filters.OneKeyFilter;

public class ChenGuang extends OneKeyFilter{

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The buffer holds one ARGB int per pixel in row-major order with a stride of width, the
		// layout both getPixels and setPixels use here.
		int []buffer = new int[width * height];
				
		bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

		CurveLoader loader = new CurveLoader(context, "curves/chenguang.dat");		
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(), loader.getBlueCurve(), width, height);

		Bitmap overlay = Layer.loadLayer(context, "layers/chenguang", width, height, Layer.Type.NORMAL);
		CMTProcessor.overlayAlphaEffect(buffer, overlay, width, height, 100);
		
		bitmap.setPixels(buffer, 0, width, 0, 0, width, height);
		
		return bitmap;
	}

}
