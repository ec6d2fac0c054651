/*
 * Base curve-only filter that keeps the pixel buffer and its size in fields, so subclasses can
 * reuse each step. apply reads the bitmap into pixels, runs the curves from mPath over them, and
 * writes them back. The calls must come in that order, because applyCurve and writePixels rely on
 * the fields that loadPixels sets.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.OneKeyFilter;

public class CurveFilter extends OneKeyFilter {

	protected int []pixels;
	protected int mWidth;
	protected int mHeight;
	
	/**
	 * Nothing here assigns mPath, so it has to be set before applyCurve builds its CurveLoader.
	 */
	protected String mPath = null;
	
	protected void loadPixels(Bitmap bitmap){
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
		pixels = new int[mWidth * mHeight];
				
		bitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
	}
	
	protected void applyCurve(Context context){
		CurveLoader loader = new CurveLoader(context, mPath);		
		CMTProcessor.curveEffect(pixels, loader.getRedCurve(), loader.getGreenCurve(), loader.getBlueCurve(), mWidth, mHeight);
	}
	
	protected void writePixels(Bitmap bitmap){
		bitmap.setPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
		// The buffer is released after writing, so calling writePixels again needs a new
		// loadPixels first.
		pixels = null;
	}
	
	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {

		loadPixels(bitmap);
		
		applyCurve(context);
		
		writePixels(bitmap);
		
		return bitmap;
	}

}
