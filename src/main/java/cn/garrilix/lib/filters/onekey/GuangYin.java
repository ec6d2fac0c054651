/*
 * Runs four steps on one pixel buffer in a fixed order. First come curves from
 * curves/guangyin1.dat, then the layers/guangyin overlay (NORMAL mode) through overlayAlphaEffect
 * with 30. Next BitmapFilters.applyTone runs with -55, then curves from curves/guangyin2.dat, and
 * the buffer is written back into the same bitmap.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.BitmapFilters;
import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.Layer;
import cn.garrilix.lib.filters.OneKeyFilter;

public class GuangYin extends OneKeyFilter{

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int []buffer = new int[width * height];
				
		bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

		CurveLoader loader = new CurveLoader(context, "curves/guangyin1.dat");		
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(), loader.getBlueCurve(), width, height);

		Bitmap overlay = Layer.loadLayer(context, "layers/guangyin", width, height, Layer.Type.NORMAL);
		// The overlay goes in before toning, so applyTone works on the blended pixels.
		CMTProcessor.overlayAlphaEffect(buffer, overlay, width, height, 30);

		BitmapFilters.applyTone(buffer, width, height, -55);
		
		// The second curve set runs last, on the toned image, so moving it would change the
		// result.
		loader = new CurveLoader(context, "curves/guangyin2.dat");		
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(), loader.getBlueCurve(), width, height);
		
		bitmap.setPixels(buffer, 0, width, 0, 0, width, height);
		
		return bitmap;
	}

}
