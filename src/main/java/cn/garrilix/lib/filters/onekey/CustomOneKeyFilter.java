/*
 * Runs a user-defined recipe from an ImageFilters model on a bitmap in place. setFilters stores
 * the recipe and copies its description into tag. apply optionally smooths skin first, reads the
 * pixels into one buffer, runs the steps in list order on that buffer, and writes it back once at
 * the end. Each step is an operation code plus string parameters, and file paths are relative to
 * the recipe's path.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CurveLoader;
import cn.garrilix.lib.filters.Layer;
import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.lib.makeup;
import cn.garrilix.motu.material.model.ImageFilters;

import java.io.File;
import java.util.ArrayList;

public class CustomOneKeyFilter extends OneKeyFilter {

	private ImageFilters filters;
	
	/**
	 * filters must not be null, because its mDescription is read immediately.
	 */
	public void setFilters(ImageFilters filters) {
		this.filters = filters;
		this.tag = filters.mDescription;
	}

	@Override
	public Bitmap apply(Context context, Bitmap bitmap) {

		// With no recipe set, the bitmap comes back untouched.
		if(filters != null){
			// Smoothing changes the bitmap itself, so the pixels are read only after it and the
			// steps see its result.
			if(filters.isSmooth()){
				new EffectSmoothSkinAuto().apply(context, bitmap);
			}
			
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int []buffer = new int[width * height];
					
			bitmap.getPixels(buffer, 0, width, 0, 0, width, height);
			
			ArrayList<ImageFilters.StepInfo> list = filters.getStepList();
			if(list != null && list.size() > 0){
				for(int i = 0; i < list.size(); i++){
					ImageFilters.StepInfo step = list.get(i);
					// Null steps and steps with no parameters are skipped. A number that cannot be
					// parsed makes Integer.parseInt throw, which ends apply before setPixels, so
					// only the smoothing stays on the bitmap.
					if(step != null && step.getParams() != null && step.getParams().length > 0){
						switch (step.getOperation()) {
						case 1:{ // curve file, optional alpha 0-255
							String curvePath = step.getParams()[0];
							// The parameter is appended to the recipe path with no separator
							// added, and the step does nothing if no such regular file exists.
							String curveFilePath = filters.getPath() + curvePath;
							File curveFile = new File(curveFilePath);
							if(curveFile != null && curveFile.exists() && curveFile.isFile()){
								CurveLoader loader = new CurveLoader(context, true, curveFilePath);
								float alphaRatio = 1.0f;
								// Without a second parameter the curve applies in full. Alpha
								// outside 0-255 becomes 255, so 128 gives about 0.50 and 300 gives
								// 1.0.
								if(step.getParams().length > 1){
									int alpha = Integer.parseInt(step.getParams()[1]);
									if(alpha < 0 || alpha > 255){
										alpha = 255;
									}
									alphaRatio = alpha / 255.0f;
								}
								CMTProcessor.curveAlphaEffect(buffer,loader.getRedCurve(), loader.getGreenCurve(), loader.getBlueCurve(), width, height,alphaRatio);
							}
							break;
						}
						case 2:{ // layer file, layout type, blend mode, alpha
							String overlayPath = step.getParams()[0];
							String overlayFilePath = filters.getPath() + overlayPath;
							File overlayFile = new File(overlayFilePath);
							if(overlayFile != null && overlayFile.exists() && overlayFile.isFile()){
								// This case also reads parameters 1 to 3, so it needs at least
								// four, although the length check only ensures one.
								int layoutTypeOrdinal = Integer.parseInt(step.getParams()[1]);
								int caculateTypeOrdinal = Integer.parseInt(step.getParams()[2]);
								Layer.Type mLayoutType;
								// Layout codes 1 to 3 select NORMAL, ROTATABLE and CROP, and any
								// other value falls back to NORMAL.
								switch (layoutTypeOrdinal) {
								case 1:
									mLayoutType = Layer.Type.NORMAL;
									break;
								case 2:
									mLayoutType = Layer.Type.ROTATABLE;
									break;
								case 3:
									mLayoutType = Layer.Type.CROP;
									break;
								default:
									mLayoutType = Layer.Type.NORMAL;
									break;
								}
								int alpha = Integer.parseInt(step.getParams()[3]);
								// Most blend codes pass alpha to loadLayer. Codes 3, 7 and 11
								// instead turn -1 into 255 and rescale it to 0-100, so 128 becomes
								// 12800/255 = 50 after integer division. Unknown codes skip the
								// layer.
								switch (caculateTypeOrdinal) {
								case 1:
									CMTProcessor.coverEffect(buffer, Layer.loadLayer(context, overlayFilePath, true, width, height, mLayoutType, alpha), width, height);
									break;
								case 2:
									CMTProcessor.multiplyEffect(buffer, Layer.loadLayer(context, overlayFilePath, true, width, height, mLayoutType, alpha), width, height);
									break;
								case 3:{
									if(alpha == -1){
										alpha = 255;
									}
									Bitmap bitmapOverlay = Layer.loadLayer(context, overlayFilePath, true, width, height, mLayoutType);
									makeup.overlayEffect(buffer, bitmapOverlay, buffer, width, height, alpha * 100 / 255);
									break;
								}
								case 4:
									CMTProcessor.screenEffect(buffer, Layer.loadLayer(context, overlayFilePath, true, width, height, mLayoutType, alpha), width, height);
									break;
								case 5:
									CMTProcessor.softlightEffect(buffer, Layer.loadLayer(context, overlayFilePath, true, width, height, mLayoutType, alpha), width, height);
									break;
								case 6:
									CMTProcessor.lightenEffect(buffer, Layer.loadLayer(context, overlayFilePath, true, width, height, mLayoutType, alpha), width, height);
									break;
								case 7:{
									if(alpha == -1){
										alpha = 255;
									}
									// Here the layer is loaded with -1, and the step's alpha
									// reaches linearBurn only as the rescaled 0-100 value.
									Bitmap bitmapLinearBurn = Layer.loadLayer(context, overlayFilePath, true, width, height, mLayoutType, -1);
									CMTProcessor.linearBurn(buffer, bitmapLinearBurn, width, height, alpha * 100 / 255);
									break;
								}
								case 8:
									CMTProcessor.linearDodgeEffect(buffer, Layer.loadLayer(context, overlayFilePath, true, width, height, mLayoutType, alpha), width, height);
									break;
								case 9:
									CMTProcessor.colorBurn(buffer, Layer.loadLayer(context, overlayFilePath, true, width, height, mLayoutType, alpha), width, height);
									break;
								case 10:
									CMTProcessor.darken(buffer, Layer.loadLayer(context, overlayFilePath, true, width, height, mLayoutType, alpha), width, height);
									break;
								case 11:{
									if(alpha == -1){
										alpha = 255;
									}
									Bitmap bitmapVivid = Layer.loadLayer(context, overlayFilePath, true, width, height, mLayoutType);
									CMTProcessor.vividEffect(buffer, bitmapVivid, buffer, width, height, alpha * 100 / 255);
									break;
								}
								default:
									break;
								}
							}
							break;
						}
						case 3:{
							// Codes 3 to 7 parse one integer and pass the buffer as both source
							// and destination, so each adjustment builds on the earlier steps.
							int brightness = Integer.parseInt(step.getParams()[0]);
							makeup.adjustBrightness(buffer, buffer, width, height, brightness);
							}
							break;
						case 4:{
							int saturation = Integer.parseInt(step.getParams()[0]);
							makeup.adjustSaturation(buffer, buffer, width, height, saturation);
							}
							break;
						case 5:{
							int contrast = Integer.parseInt(step.getParams()[0]);
							makeup.adjustContrast(buffer, buffer, width, height, contrast);
							}
							break;
						case 6:{
							int lightness = Integer.parseInt(step.getParams()[0]);
							makeup.adjustLightness(buffer, buffer, width, height, lightness);
							}
							break;
						case 7:{
							int hue = Integer.parseInt(step.getParams()[0]);
							makeup.adjustHue(buffer, buffer, width, height, hue);
							}
							break;
						default:
							break;
						}
					}
				}
			}
			
			// All steps share one buffer, which is written back in a single call. setPixels needs
			// a mutable bitmap.
			bitmap.setPixels(buffer, 0, width, 0, 0, width, height);	
		}
		
		return bitmap;
	}

}
