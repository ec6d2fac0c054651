/*
 * Applies two curve passes around one overlay. The pixels go through curves/dushi1.dat, then
 * layers/dushi (NORMAL mode) is blended in with overlayAlphaEffect and the value 100. Finally
 * curves/dushi2.dat maps the blended result, which is written back into the same bitmap.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.Layer;
import cn.garrilix.lib.filters.OneKeyFilter;

public class DuShi extends OneKeyFilter{

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int []buffer = new int[width * height];
				
		bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

		CurveLoader loader = new CurveLoader(context, "curves/dushi1.dat");		
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(), loader.getBlueCurve(), width, height);

		Bitmap overlay = Layer.loadLayer(context, "layers/dushi", width, height, Layer.Type.NORMAL);
		CMTProcessor.overlayAlphaEffect(buffer, overlay, width, height, 100);
		
		// The second curve set replaces the loader and runs after the blend, so moving it earlier
		// would change the output.
		loader = new CurveLoader(context,  "curves/dushi2.dat");
		CMTProcessor.curveEffect(buffer, loader.getRedCurve(), loader.getGreenCurve(), loader.getBlueCurve(), width, height);
		
		bitmap.setPixels(buffer, 0, width, 0, 0, width, height);
		
		return bitmap;
	}

}
