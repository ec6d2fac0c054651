/*
 * Copies the bitmap's pixels into an int buffer and maps them through the red, green and blue
 * curves from curves/banlan.dat. It then blends the layers/banlan image, loaded in CROP mode, over
 * them with overlayAlphaEffect and the value 60, and writes the buffer back.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.Layer;
import cn.garrilix.lib.filters.OneKeyFilter;

public class BanLan extends OneKeyFilter{

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int []buffer = new int[width * height];
				
		bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

		CurveLoader loader = new CurveLoader(context, "curves/banlan.dat");		
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(), loader.getBlueCurve(), width, height);

		Bitmap overlay = Layer.loadLayer(context, "layers/banlan", width, height, Layer.Type.CROP);
		CMTProcessor.overlayAlphaEffect(buffer, overlay, width, height, 60);
		
		// setPixels needs a mutable bitmap, and the same bitmap object is returned rather than a
		// copy.
		bitmap.setPixels(buffer, 0, width, 0, 0, width, height);
		
		return bitmap;
	}

}
