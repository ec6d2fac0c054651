/*
 * Maps the bitmap's pixels through the curves in curves/diana_path.dat, multiplies them with the
 * layers/diana_path image loaded as ROTATABLE with alpha 255, and writes the result back into the
 * same bitmap.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.Layer;
import cn.garrilix.lib.filters.OneKeyFilter;

public class DianaPath extends OneKeyFilter{

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int []buffer = new int[width * height];
				
		bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

		CurveLoader loader = new CurveLoader(context, "curves/diana_path.dat");		
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(), loader.getBlueCurve(), width, height);

		// The layer is requested at the bitmap's width and height, the same size as the buffer
		// that multiplyEffect walks.
		Bitmap multiply = Layer.loadLayer(context, "layers/diana_path", false, width, height, Layer.Type.ROTATABLE, 255);
		CMTProcessor.multiplyEffect(buffer, multiply, width, height);
		
		bitmap.setPixels(buffer, 0, width, 0, 0, width, height);
		
		return bitmap;
	}

}
