/*
 * Keeps a copy of the source photo and an ordered list of makeup steps, with at most one step per
 * type, and renders them by replaying each step in order on one pixel array through the native
 * makeup calls. setOriginal must come first: until then, render returns null. The feature-point
 * methods convert between the native library's landmark arrays and Point lists, placing left-side
 * points before right-side ones. release frees the steps and the photo and clears the singleton,
 * so the next getInstance builds a fresh manager.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.makeup;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.motu.collage.CollageUtils;
import cn.garrilix.motu.effectlib.MakeupConstants.MakeupType;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MakeupManager {

	private Context mContext;

	private static MakeupManager instance = null;
	private ArrayList<MakeupEffectItem> mStepList;

	private Bitmap originalBitmap;
	private boolean all = false;
    private Point startPoint = null;
    private Point endPoint = null;

	private int[] highlightPixels;
	private int highlightWidth;
	private int highlightHeight;
	private byte[] extraData = null;

	private MakeupManager() {
		mStepList = new ArrayList<MakeupEffectItem>();
	}

	public static MakeupManager getInstance() {
		if (instance == null) {
			instance = new MakeupManager();
		}
		return instance;
	}

	public void setOriginal(Bitmap original, Context context) {
		// A null copy is only reported as a stat event; render then keeps returning null.
		originalBitmap = BitmapUtils.copyBitmap(original, true);
        if (originalBitmap == null) {
            UmengCount.onEvent(context, "CrashStat", "mOriginalBitmap is null, input is :" + (original == null));
        }
		this.mContext = context;
	}

	/**
	 * Produces a new ARGB_8888 bitmap the size of the original, or null when no original is set or
	 * memory runs out.
	 */
	public Bitmap render() {
		if (originalBitmap == null) {
			return null;
		}
		Bitmap out;
		int w = originalBitmap.getWidth();
		int h = originalBitmap.getHeight();

		try {
			out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			int[] inputPixels = new int[w * h];
			originalBitmap.getPixels(inputPixels, 0, w, 0, 0, w, h);
			// Each step reads and writes the same array, so the effects stack in list order.
			for (int i = 0; i < mStepList.size(); i++) {
				MakeupEffectItem step = mStepList.get(i);
				switch (step.getMakeupType()) {
				case LIPSTICK:
					// The highlight texture is decoded once and reused; it also sets the width and
					// height passed on the next line.
					int[] highlightPixels = loadHighlight();
					// The step index is split into blue, green and red bytes, in that order. Its
					// opacity is the step alpha times the type's total alpha, as in every case
					// below.
					makeup.makeupLipGlosscolo(inputPixels, inputPixels, w, h,
							highlightPixels, 
							highlightWidth, highlightHeight, (byte) Color.blue(step.getIndex()), (byte) Color
									.green(step.getIndex()), (byte) Color.red(step.getIndex()),
							step.getAlpha()
							* step.getMakeupType().getTotalAlpha(), step
									.getBlendMode());
					break;

				case BLUSH:
					makeup.makeupBlusher(inputPixels, inputPixels, w, h, step
							.loadImagePixels(mContext), step.getImageSize(
							mContext).x, step.getImageSize(mContext).y, step
							.getAlpha()
							* step.getMakeupType().getTotalAlpha());
					break;
				case EYESHADOW:
					makeup.makeupEyeShadow(inputPixels, inputPixels, w, h, step
							.loadOverlayPixels(mContext), step
							.loadImagePixels(mContext),
							step.getImageSize(mContext).x, step.getImageSize(
									mContext).y,
							step.getAlpha()
									* step.getMakeupType().getTotalAlpha());
					break;
				case COOLEYE:
					makeup
							.makeupPupil(inputPixels, inputPixels, w, h, step
									.loadImagePixels(mContext), step
									.getImageSize(mContext).x, step
									.getImageSize(mContext).y, step
									.loadOverlayPixels(mContext), step
									.getOverlaySize(mContext).x, step
									.getOverlaySize(mContext).y, step
									.getAlpha()
									* step.getMakeupType().getTotalAlpha());
					break;
				case EYELASH:
				case EYELINE:
					makeup.makeupEyeParts(inputPixels, inputPixels, w, h, step
							.loadImagePixels(mContext), step.getImageSize(
							mContext).x, step.getImageSize(mContext).y, step
							.getAlpha()
							* step.getMakeupType().getTotalAlpha());
					break;
				}
			}
			out.setPixels(inputPixels, 0, w, 0, 0, w, h);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	public void setStepAlpha(MakeupType type, float alpha) {
		int index = indexOfStep(type);
		if (index >= 0 && index < mStepList.size()) {
			MakeupEffectItem step = mStepList.get(index);
			step.setAlpha(alpha);
		}
	}

	public void setStepData(MakeupType type, byte[] data) {
		int index = indexOfStep(type);
		if (index >= 0 && index < mStepList.size()) {
			MakeupEffectItem step = mStepList.get(index);
			step.setMaskData(data);
		}
	}

	public byte[] getStepData(MakeupType type) {
		return null;
	}

	/**
	 * An empty item removes the existing step of its type. A new type is appended and the list
	 * re-sorted. A replacement keeps the old step's alpha and list position, and for overlay types
	 * it also takes the mask data.
	 */
	public void addStep(MakeupEffectItem makeupEffectItem) {
		if (makeupEffectItem.isEmpty()) {
			removeStep(makeupEffectItem);
		} else {
			int index = indexOfStep(makeupEffectItem.getMakeupType());
			if (index == -1) {
				mStepList.add(makeupEffectItem);
				Collections.sort(mStepList);
			} else {
				MakeupEffectItem old = mStepList.remove(index);
				makeupEffectItem.setAlpha(old.getAlpha());
				if (makeupEffectItem.getMakeupType().isOverlayEnabled()) {
					makeupEffectItem.setMaskData(extraData);
				}
				mStepList.add(index, makeupEffectItem);
			}
		}
	}

	public void removeStep(MakeupEffectItem makeupEffectItem) {
		int index = indexOfStep(makeupEffectItem.getMakeupType());
		if (index >= 0 && index < mStepList.size()) {
			mStepList.remove(index);
		}
	}

	public void setLipstickColor(int index) {
		int stepIndex = indexOfStep(MakeupType.LIPSTICK);
		if (stepIndex >= 0 && stepIndex < mStepList.size()) {
			MakeupEffectItem step = mStepList.get(stepIndex);
			step.setBlendMode(index);
		}
	}

	/**
	 * Returns the position of the first step with this type, or -1. Callers also check the upper
	 * bound before using it.
	 */
	public int indexOfStep(MakeupType type) {
		int result = -1;
		for (int i = 0; i < mStepList.size(); i++) {
			if (mStepList.get(i).getMakeupType() == type) {
				result = i;
				break;
			}
		}
		return result;
	}

	public MakeupEffectItem findStep(MakeupType type) {
		MakeupEffectItem result = null;
		for (int i = 0; i < mStepList.size(); i++) {
			if (mStepList.get(i).getMakeupType() == type) {
				result = mStepList.get(i);
				break;
			}
		}
		return result;
	}

	/**
	 * Reads landmarks from the native library as float pairs, rounds them to ints, and returns
	 * left-side points followed by right-side ones. For lipstick, the points come from a single
	 * set. An empty list is logged as a stat event.
	 */
	public ArrayList<Point> getFeaturePoints(MakeupType type) {
		ArrayList<Point> outputPoints = new ArrayList<Point>();
		float[] lPupilPt = { 90f, 150f };
		float[] rPupilPt = { 210f, 150f };
		switch (type) {
		case LIPSTICK:
			int nLipsPt = makeup.getLipsLandmarkNum();
			float[] cyydPts = new float[nLipsPt * 2];
			makeup.getLipsLandmarks(cyydPts, nLipsPt);
			outputPoints.addAll(CollageUtils.toPoints(MakeupConstants
					.toIntArray(cyydPts)));
			break;
		case EYELINE:
		case EYELASH:
		case EYESHADOW:
			int nEyePartsPt = makeup.getEyePartsLandmarkNum();
			float[] lyjxxPts = new float[nEyePartsPt * 2];
			float[] ryjxxPts = new float[nEyePartsPt * 2];
			makeup.getLeftEyePartsLandmarks(lyjxxPts, nEyePartsPt);
			makeup.getRightEyePartsLandmarks(ryjxxPts, nEyePartsPt);
			int[] lyjxxPtsInt = MakeupConstants.toIntArray(lyjxxPts);
			int[] ryjxxPtsInt = MakeupConstants.toIntArray(ryjxxPts);
			outputPoints.addAll(CollageUtils.toPoints(lyjxxPtsInt));
			outputPoints.addAll(CollageUtils.toPoints(ryjxxPtsInt));
			break;
		case COOLEYE:
			// Cool-eye uses fixed reference pupil positions. Blush keeps the defaults at (90,150)
			// and (210,150).
			lPupilPt[0] = 236f;
			lPupilPt[1] = 207f;
			rPupilPt[0] = 164f;
			rPupilPt[1] = 207f;

			float[] lPupilOutPts = new float[2];
			float[] rPupilOutPts = new float[2];
			makeup.getLeftPupilCtrlPt(lPupilPt, lPupilOutPts);
			makeup.getRightPupilCtrlPt(rPupilPt, rPupilOutPts);
			int[] lPupilOutPtsInt = MakeupConstants.toIntArray(lPupilOutPts);
			int[] rPupilOutPtsInt = MakeupConstants.toIntArray(rPupilOutPts);
			outputPoints.addAll(CollageUtils.toPoints(lPupilOutPtsInt));
			outputPoints.addAll(CollageUtils.toPoints(rPupilOutPtsInt));
			break;
		case BLUSH:
			float[] lBlusherPtsOut = new float[2];
			float[] rBlusherPtsOut = new float[2];
			makeup.getLeftBlusherCtrlPt(lPupilPt, lBlusherPtsOut);
			makeup.getRightBlusherCtrlPt(rPupilPt, rBlusherPtsOut);
			int[] lBlusPtsOutInt = MakeupConstants.toIntArray(lBlusherPtsOut);
			int[] rBlusPtsOutInt = MakeupConstants.toIntArray(rBlusherPtsOut);
			outputPoints.addAll(CollageUtils.toPoints(lBlusPtsOutInt));
			outputPoints.addAll(CollageUtils.toPoints(rBlusPtsOutInt));
			break;
		}
        // log a stat event when no points were found
        if (outputPoints.size() == 0) {
            UmengCount.onEvent(PhotoWonderApplication.getInstance(), "CrashStat", "divided by zero at index: " + type.getLabel());
        }

		return outputPoints;
	}

	/**
	 * Reverse of getFeaturePoints. The flattened array is split in half: the first nPt ints go to
	 * the left side and the next nPt to the right. With 8 points, ints 0–7 go left and 8–15 go
	 * right, and 4 is passed as each eye's count.
	 */
	public void setFeaturePoints(MakeupType type, ArrayList<Point> points) {
		int nPt = points.size();
		float[] lPupilPt = { 90f, 150f };
		float[] rPupilPt = { 210f, 150f };
		int[] points2 = TouchPoint.toIntArray(points);
		if (points2 != null) {
			switch (type) {
			case LIPSTICK:
				points2 = Arrays.copyOf(points2, points2.length);
				float[] cyydPts = MakeupConstants.toFloatArray(points2);
				makeup.updateLipsLandmarks(cyydPts, nPt);
				break;
			case EYELINE:
			case EYELASH:
			case EYESHADOW:
				int[] lyjxxPtsInt = Arrays.copyOf(points2, nPt);
				int[] ryjxxPtsInt = Arrays.copyOfRange(points2, nPt, nPt
						+ nPt);
				float[] lyjxxPts = MakeupConstants.toFloatArray(lyjxxPtsInt);
				float[] ryjxxPts = MakeupConstants.toFloatArray(ryjxxPtsInt);
				makeup.updateLeftEyePartsLandmarks(lyjxxPts, nPt / 2);
				makeup.updateRightEyePartsLandmarks(ryjxxPts, nPt / 2);
				break;
			case COOLEYE:
				// Must match the reference pupil positions that getFeaturePoints uses for this
				// type, so the native call updates the same control points it read.
				lPupilPt[0] = 236f;
				lPupilPt[1] = 207f;
				rPupilPt[0] = 164f;
				rPupilPt[1] = 207f;
				int[] lPupilOutPtsInt = Arrays.copyOf(points2, nPt);
				int[] rPupilOutPtsInt = Arrays.copyOfRange(points2, nPt, nPt
						+ nPt);
				float[] lPupilOutPts = MakeupConstants
						.toFloatArray(lPupilOutPtsInt);
				float[] rPupilOutPts = MakeupConstants
						.toFloatArray(rPupilOutPtsInt);
				makeup.updateLeftPupilCtrlPt(lPupilPt, lPupilOutPts);
				makeup.updateRightPupilCtrlPt(rPupilPt, rPupilOutPts);
				break;
			case BLUSH:
				lPupilOutPtsInt = Arrays.copyOf(points2, nPt);
				rPupilOutPtsInt = Arrays.copyOfRange(points2, nPt,
						nPt + nPt);
				lPupilOutPts = MakeupConstants.toFloatArray(lPupilOutPtsInt);
				rPupilOutPts = MakeupConstants.toFloatArray(rPupilOutPtsInt);
				makeup.updateLeftBlusherCtrlPt(lPupilPt, lPupilOutPts);
				makeup.updateRightBlusherCtrlPt(rPupilPt, rPupilOutPts);
				break;
			}
		}
	}
	
    private int[] loadHighlight() {
    	if (highlightPixels == null) {
    		Bitmap highlight = BitmapUtils.decodeAsset(mContext, "makeup/lipstick_highlight");
    		highlightWidth = highlight.getWidth();
    		highlightHeight = highlight.getHeight();
    		highlightPixels = new int[highlightWidth * highlightHeight];
    		highlight.getPixels(highlightPixels, 0, highlightWidth, 0, 0,
    				highlightWidth, highlightHeight);
        }
    	return highlightPixels;
	}

	/**
	 * Items are released before the list is cleared. The original bitmap is recycled only when it
	 * is still live.
	 */
	public void release() {
		for (MakeupEffectItem item: mStepList) {
			if (item != null) {
				item.release();
			}
		}
		extraData = null;
		mStepList.clear();
		mContext = null;
		
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
		}

		MakeupManager.instance = null;
	}
	/**
	 * Logs one stat event per step, a usage event with the item id, and for lipstick also the name
	 * of its blend mode.
	 */
	public void logSteps(Context context){
		for (int i = 0; i < mStepList.size(); i++) {
			MakeupEffectItem item = mStepList.get(i);			
			UmengCount.onEvent(context, "彩妆大类", item.getMakeupType().getLabel() + "保存");
			UmengCount.onEvent(context, item.getMakeupType().getLabel() + "使用量", item.getId() + "");
			if (item.getMakeupType() == MakeupConstants.MakeupType.LIPSTICK) {
				UmengCount.onEvent(context, item.getMakeupType().getLabel() + "使用量", MakeupConstants.ENHANCE_NAMES[item.getBlendMode()]);
			}
		}
	}
	
	public boolean isEmpty() {
		return (mStepList.size() == 0);
	}

	public void setAll(boolean all) {
		this.all = all;
	}

	/**
	 * Only the first two points are kept. The list needs at least two entries.
	 */
	public void setEyePoints(ArrayList<Point> points) {
		startPoint = points.get(0);
		endPoint = points.get(1);
	}

}
