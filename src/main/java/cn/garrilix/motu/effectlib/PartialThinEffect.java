/*
 * Partial slimming effect that bends a region between a start point and an end point toward a
 * control point. prepare copies backupBitmap into originalPixels. showConfirmToast derives two
 * sets of control, end and handle points from the three touch points. After the hint animation,
 * applyThinResult resets backupBitmap from originalPixels and runs four thinRegion passes through
 * CMTProcessor.thinEffect. onLineDrag applies a single-stroke thin to the ground bitmap around a
 * drag.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.photowonder.CrashHandler;
import cn.garrilix.motu.photowonder.MotuToastDialog;

import com.baidu.photowonder.R;

public class PartialThinEffect extends PartialIntelligentEffect {
	protected String TAG = "PartialThinEffect_OK";

	@Override
	protected void setNewStateBack() {
	}

	/**
	 * Snapshot of backupBitmap in row-major order, with a stride equal to its width. prepare,
	 * restoreOriginalPixels, undo and redo refresh it, and applyThinResult writes it back before
	 * each preview.
	 */
	private int[] originalPixels;

	/**
	 * Derived in showConfirmToast from the start, end and control points, and read by
	 * applyThinEffect.
	 */
	private int firstCtrlX, firstCtrlY, secondCtrlX, secondCtrlY;
	private int firstEndX, firstEndY, secondEndX, secondEndY;
	private int midX, midY;
	private int firstHandleX, firstHandleY, secondHandleX, secondHandleY;
	/**
	 * The initial 50 holds only until setStrengthFromProgress first runs.
	 */
	private float thinStrength = 50;

	public PartialThinEffect(EditLayoutController layoutController) {
		super(layoutController);
		titleResId = R.string.mg;
		iconResId = R.drawable.oj;
		pointerMode = 2;
		radiusScale = 0.67f;
        minRadius = layoutController.getActivity().getResources().getInteger(R.integer.g);
        maxRadius = layoutController.getActivity().getResources().getInteger(R.integer.h);
        // The default is the integer midpoint of the two resource bounds; for example, 20 and 61
        // give 40.
        defaultRadius = (minRadius + maxRadius) / 2;
		hintResId = R.string.mi;
		beautifyLabelResId = R.string.mf;
		setAutoDetectEnabled(true);
	} 

	@Override
	public void perform() {
		// Loaded before super.perform runs, which restores the value that onOk last saved.
		sliderProgress = AppSettings.getThin();
		super.perform();
		setNewStateBack();
	}

	@Override
	protected void prepare() {
		// Runs after the superclass step because the snapshot is sized from backupBitmap's width
		// times height.
		super.prepare();
		// save original pixels
		originalPixels = new int[backupBitmap.getWidth() * backupBitmap.getHeight()];
		backupBitmap.getPixels(originalPixels, 0, backupBitmap.getWidth(), 0, 0, backupBitmap.getWidth(),
				backupBitmap.getHeight());
	}

	/**
	 * 通过调整控制点来调整弯曲面的形状
	 * */
	@Override
	protected void showConfirmToast() {
		// Does nothing, and shows no hint, unless all three points are set.
		if (startPoint == null || endPoint == null || controlPoint == null)
			return;
		super.showConfirmToast();
		// prepare basic data
		int x1 = (int) (startPoint.x), y1 = (int) (startPoint.y);
		int x2 = (int) (endPoint.x), y2 = (int) (endPoint.y);
		int midx = (x1 + x2) / 2, midy = (y1 + y2) / 2;
		// Pushes the control point a third further from the midpoint, c' = (4c - m) / 3; for
		// example, midpoint x 100 and control x 130 give 140.
		int controlX = (int) ((4 * controlPoint.x - midx) / 3);
		int controlY = (int) ((4 * controlPoint.y - midy) / 3);
		// The four values below extend the segment by half its length past each end; for example,
		// start (0,0) and end (100,40) give (-50,-20) and (150,60).
		int x1_1 = (int) (x1 - (x2 - x1) / 2.0);
		int y1_1 = (int) (y1 + (y1 - y2) / 2.0);
		int x2_1 = (int) (x2 + (x2 - x1) / 2.0);
		int y2_1 = (int) (y2 - (y1 - y2) / 2.0);

		// first adjust the four control points
		if (x1 == x2) {
			// A vertical segment gives both control points the shifted control x and the extended
			// y values, which avoids the slope division below.
			firstCtrlX = controlX;
			secondCtrlX = firstCtrlX;
			firstCtrlY = (int) (y1 + (y1 - y2) / 2.0);
			secondCtrlY = (int) (y2 - (y1 - y2) / 2.0);
		} else if (y1 == y2) {
			// A horizontal segment is the mirror case: shared shifted control y, extended x
			// values.
			firstCtrlY = controlY;
			secondCtrlY = firstCtrlY;
			firstCtrlX = (int) (x1 - (x2 - x1) / 2.0);
			secondCtrlX = (int) (x2 + (x2 - x1) / 2.0);
		} else {
			// between (x1_1, y1_1) and (x2_1, y2_1)
			double k1 = (double) (y1 - y2) / (x1 - x2);
			// between (controlX, controlY) and ((x1+x2)/2, (y1+y2)/2)
			int averageX = (x1 + x2) / 2, averageY = (y1 + y2) / 2;
			// k1 is the segment's slope. k2 is the slope from the midpoint to the shifted control
			// point, and it falls back to the perpendicular -1/k1 when that line is vertical.
			double k2;
			if (averageX == controlX)
				k2 = (double) -1 / k1;
			else
				k2 = (averageY - controlY) * 1.0f / (averageX - controlX);

			// try to project the (x1_1,y1_1) and (x2_1,y2_1) on (controlX,
			// controlY)
			double b1 = (controlY - k1 * controlX), b2 = (y2_1 - k2 * x2_1), b3 = (controlY - k1
					* controlX), b4 = (y1_1 - k2 * x1_1);
			// find out firstCtrlX and secondCtrlX
			firstCtrlX = (int) (-(b3 - b4) / (k1 - k2));
			// Each control point is where the line through the shifted control point with slope k1
			// meets the line through an extended endpoint with slope k2, so x = (b4 - b3) / (k1 -
			// k2) for the first one; b1 equals b3.
			secondCtrlX = (int) (-(b1 - b2) / (k1 - k2));
			firstCtrlY = (int) (k1 * firstCtrlX + b3);
			secondCtrlY = (int) (k1 * secondCtrlX + b1);
		}
		// End points lie 1/18 of the way from the shifted control point toward each control point;
		// for example, 140 and 50 give 140 - 5 = 135.
		firstEndX = (int) (controlX - (controlX - firstCtrlX) / 18.0);
		firstEndY = (int) (controlY - (controlY - firstCtrlY) / 18.0);
		secondEndX = (int) (controlX - (controlX - secondCtrlX) / 18.0);
		secondEndY = (int) (controlY - (controlY - secondCtrlY) / 18.0);
		// set the point between control point and end point
		midX = ((x1 + x2) * 4 / 2 + controlX) / 5;
		midY = ((y1 + y2) * 4 / 2 + controlY) / 5;
		// move the handle points outward by 1/18 of their distance to the middle point
		firstHandleX = (3 * x1_1 + firstCtrlX) / 4;
		firstHandleY = (3 * y1_1 + firstCtrlY) / 4;
		firstHandleX = (int) (firstHandleX - (midX - firstHandleX) / 18.0);
		firstHandleY = (int) (firstHandleY - (midY - firstHandleY) / 18.0);
		secondHandleX = (3 * x2_1 + secondCtrlX) / 4;
		secondHandleY = (3 * y2_1 + secondCtrlY) / 4;
		secondHandleX = (int) (secondHandleX - (midX - secondHandleX) / 18.0);
		secondHandleY = (int) (secondHandleY - (midY - secondHandleY) / 18.0);
		// Strength is recomputed from the current slider value. The pixel change itself happens
		// only when the animation's listener fires.
		setStrengthFromProgress(sliderProgress);
		getScreenControl().playHintAnimation(startPoint, endPoint, controlPoint, new MotuToastDialog.ToastListener() {
			@Override
			public void onDismissed() {
				applyThinResult();
				// hasChanges and extra mode are set only after the result has been drawn.
				hasChanges = true;
				setExtraMode(true);
			}
		}, 2);
	}

	@Override
	protected void onLineDrag(TouchPoint down, TouchPoint current) {
		// When a preview has set needsRefresh, restoreOriginalPixels runs first, and that call
		// also retakes the snapshot.
		if (needsRefresh)
			restoreOriginalPixels();

		Bitmap dst = getGroundImage().getBitmap();
		float[] f = new float[9];
		getGroundImage().getImageMatrix().getValues(f);
		// The scale is taken from the matrix's first column, sqrt(a² + b²), so rotation does not
		// change it. The bitmap-space radius is the screen radius divided by this scale, plus 10;
		// for example, radius 60 at zoom 2 gives R 40 and an 80-pixel square patch.
		double zoomRate = Math.sqrt(f[0] * f[0] + f[1] * f[1]);
		int dstWidth = dst.getWidth();
		int dstHeight = dst.getHeight();
		int R = (int) (currentRadius / zoomRate) + 10;
		int effectiveSize = R * 2;
		// downtime area
		int downX = (int) (down.x), downY = (int) (down.y);
		// current time area
		int curX = (int) (current.x), curY = (int) (current.y);

		// The patch is centred on the touch-down point, and the pull goes toward the current point
		// in patch coordinates.
		int editX = downX - R;
		int editY = downY - R;

		// large case
		if (editX < 0 || editY < 0 || downX + R >= dstWidth
				|| downY + R >= dstHeight) {
			// The patch crosses a bitmap edge. Outside cells are read as 0, and on write-back
			// every cell equal to 0 is skipped, including one that came from inside the bitmap.
			try {
				int[] tempPixels = new int[effectiveSize * effectiveSize];
				int index = 0;
				for (int y = 0; y < effectiveSize; y++) {
					for (int x = 0; x < effectiveSize; x++) {
						if (editX + x < 0 || editY + y < 0
								|| editX + x >= dstWidth
								|| editY + y >= dstHeight)
							tempPixels[index] = 0x0;
						else
							tempPixels[index] = dst.getPixel(editX + x, editY
									+ y);
						index++;
					}
				}
				// Passes the patch size, centre (R,R), target, radius R, rate 0.3 and last
				// argument 0; thinRegion passes 1 there instead.
				CMTProcessor.thinEffect(tempPixels, effectiveSize,
						effectiveSize, R, R, curX - editX, curY - editY, R,
						0.3f, 0);
				index = 0;
				for (int y = 0; y < effectiveSize; y++) {
					for (int x = 0; x < effectiveSize; x++) {
						if (tempPixels[index] == 0x0) {
							index++;
							continue;
						}
						if (editX + x >= 0 && editY + y >= 0
								&& editX + x < dstWidth
								&& editY + y < dstHeight)
							dst.setPixel(editX + x, editY + y, tempPixels[index]);
						index++;
					}
				}
				getGroundImage().refresh();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				CrashHandler.reportCrash(getScreenControl());
			}
		}
		// general case
		else {
			try {
				int[] tempPixels = new int[effectiveSize * effectiveSize];
				// The patch lies fully inside, so one bulk read and one bulk write with stride
				// effectiveSize are enough.
				dst.getPixels(tempPixels, 0, effectiveSize, editX, editY,
						effectiveSize, effectiveSize);
				CMTProcessor.thinEffect(tempPixels, effectiveSize,
						effectiveSize, R, R, curX - editX, curY - editY, R,
						0.3f, 0);
				dst.setPixels(tempPixels, 0, effectiveSize, editX, editY,
						effectiveSize, effectiveSize);
				getGroundImage().refresh();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				CrashHandler.reportCrash(getScreenControl());
			} catch (Exception e) {
				e.printStackTrace();
				CrashHandler.reportCrash(getScreenControl());
			}
		}
		// The snapshot is retaken after every stroke, before onStrokeFinished.
		restoreOriginalPixels();
		onStrokeFinished();
	}

	@Override
	protected void restoreOriginalPixels() {
		// After the superclass step, copies backupBitmap's current pixels into originalPixels, and
		// returns early if either is missing.
		super.restoreOriginalPixels();
		try {
		if (backupBitmap == null || originalPixels == null)
			return;
		backupBitmap.getPixels(originalPixels, 0, backupBitmap.getWidth(), 0, 0, backupBitmap.getWidth(),
				backupBitmap.getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOk() {
		// Saved here so the next perform starts from this value.
		AppSettings.setThin(sliderProgress);
		return super.onOk();
	}

	@Override
	protected void setStrengthFromProgress(int progress) {
		// Progress 50 gives 0.3, and 100 gives 0.6.
		thinStrength = (progress / 100.f) * 0.6f;
	}

	@Override
	protected void refreshPreview() {
		applyThinResult();
	}

	private void applyThinResult() {
		// Resetting from the snapshot first means that moving the slider replaces the previous
		// preview instead of stacking on it. needsRefresh tells the next drag to retake the
		// snapshot.
		backupBitmap.setPixels(originalPixels, 0, backupBitmap.getWidth(), 0, 0, backupBitmap.getWidth(),
				backupBitmap.getHeight());
		applyThinEffect(backupBitmap);
		getGroundImage().refresh();
		needsRefresh = true;
	}

	private void applyThinEffect(Bitmap dstBmp) {
		if (startPoint == null || endPoint == null || controlPoint == null)
			return;
		// first side first
		thinRegion(dstBmp, firstHandleX, firstHandleY, (2 * midX + firstHandleX) / 3,
				(2 * midY + firstHandleY) / 3, thinStrength / 2.f);
		thinRegion(dstBmp, secondHandleX, secondHandleY, (2 * midX + secondHandleX) / 3,
				(2 * midY + secondHandleY) / 3, thinStrength / 2.f);
		thinRegion(dstBmp, firstCtrlX, firstCtrlY, firstEndX, firstEndY, thinStrength);
		thinRegion(dstBmp, secondCtrlX, secondCtrlY, secondEndX, secondEndY, thinStrength);
	}

	private void thinRegion(Bitmap dstBmp, int from_x, int from_y, int to_x,
			int to_y, float rate) {
		// R is the larger axis distance, and the patch is a 2R square centred on from. The target
		// offset is only a seventh of the real displacement; for example, (100,100) to (114,107)
		// gives R 14, a 28-pixel patch at (86,86) and a target of (16,15).
		int R = Math
				.max(Math.abs(to_x - from_x), Math.abs(to_y - from_y));
		int extendSize = R * 2;
		int leftTopX = from_x - R;
		int leftTopY = from_y - R;
		int tmpTo_x = R + (to_x - from_x) / 7;
		int tmpTo_y = R + (to_y - from_y) / 7;
		int[] colorValues = readPatch(dstBmp, leftTopX, leftTopY, extendSize);
		CMTProcessor.thinEffect(colorValues, extendSize, extendSize, R, R, tmpTo_x,
				tmpTo_y, R, rate, 1);
		writePatch(dstBmp, colorValues, leftTopX, leftTopY, extendSize);
	}

	/**
	 * 把patch的rgb值均读进colorValues中
	 * */
	private int[] readPatch(Bitmap dstBmp, int leftTopX, int leftTopY,
			int extendSize) {
		int dstWidth = dstBmp.getWidth();
		int dstHeight = dstBmp.getHeight();
		int[] colorValues = new int[extendSize * extendSize];
		// large case
		if (leftTopX < 0 || leftTopY < 0 || leftTopX + extendSize >= dstWidth
				|| leftTopY + extendSize >= dstHeight) {
			// Near an edge, cells are filled one by one and out-of-bounds cells are set to 0.
			// Otherwise a single getPixels call fills the whole array.
			for (int y = 0; y < extendSize; y++)
				for (int x = 0; x < extendSize; x++) {
					int x1 = x + leftTopX, y1 = y + leftTopY;
					if (x1 < 0 || y1 < 0 || x1 >= dstWidth || y1 >= dstHeight)
						colorValues[y * extendSize + x] = 0x0;
					else
						colorValues[y * extendSize + x] = dstBmp.getPixel(x1, y1);
				}
		}
		// general case
		else
			dstBmp.getPixels(colorValues, 0, extendSize, leftTopX, leftTopY,
					extendSize, extendSize);
		return colorValues;
	}

	/**
	 * 把colorValues中的rgb值均写回到patch中
	 * */
	private void writePatch(Bitmap dstBmp, int[] colorValues, int leftTopX,
			int leftTopY, int extendSize) {
		int dstWidth = dstBmp.getWidth();
		int dstHeight = dstBmp.getHeight();
		// large case
		if (leftTopX < 0 || leftTopY < 0 || leftTopX + extendSize >= dstWidth
				|| leftTopY + extendSize >= dstHeight) {
			// Writes only in-bounds, non-zero cells, matching the zeros that readPatch left
			// outside. The general path below writes every cell.
			for (int y = 0; y < extendSize; y++) {
				for (int x = 0; x < extendSize; x++) {
					int x1 = x + leftTopX, y1 = y + leftTopY;
					if (x1 < 0 || y1 < 0)
						continue;
					if (x1 >= dstWidth || y1 >= dstHeight)
						continue;
					if (colorValues[y * extendSize + x] == 0x0)
						continue;
					dstBmp.setPixel(x1, y1, colorValues[y * extendSize + x]);
				}
			}
		}
		// general case
		else {
			dstBmp.setPixels(colorValues, 0, extendSize, leftTopX, leftTopY,
					extendSize, extendSize);
		}
	}

	@Override
	public void undo() {
		super.undo();
		// After the superclass changes the image, the snapshot is retaken so later previews start
		// from that state.
		if (backupBitmap != null && originalPixels != null)
			backupBitmap.getPixels(originalPixels, 0, backupBitmap.getWidth(), 0, 0,
					backupBitmap.getWidth(), backupBitmap.getHeight());
	}

	@Override
	public void redo() {
		super.redo();
		// Retakes the snapshot in the same way as undo.
		if (backupBitmap != null && originalPixels != null)
			backupBitmap.getPixels(originalPixels, 0, backupBitmap.getWidth(), 0, 0,
					backupBitmap.getWidth(), backupBitmap.getHeight());
	}
}
