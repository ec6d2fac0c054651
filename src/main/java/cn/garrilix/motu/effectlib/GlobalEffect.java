/*
 * Base for effects applied to the whole ground image. perform resets the image layout, turns off
 * panning and zooming, and keeps both the screen's ground bitmap and a separate copy in
 * blurSourceBitmap. onOk and onCancel recycle that copy, and the helpers map radii onto a 0–100
 * seek bar.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;

import cn.garrilix.lib.TouchEventWrapper;
import cn.garrilix.lib.MultiTouchEventWrapper;
import cn.garrilix.motu.adapter.AlphaAnimator;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.photowonder.CrashHandler;

public abstract class GlobalEffect extends BaseEffect implements AlphaAnimator.AlphaUpdateListener {

	protected Bitmap screenSnapshot;
	/**
	 * Null when the copy in perform ran out of memory, and again after onOk or onCancel.
	 */
	protected Bitmap blurSourceBitmap = null;
	protected TouchEventWrapper gestureTracker = new MultiTouchEventWrapper();
	protected int effectMode = 0;
	
	public GlobalEffect(EditLayoutController controller) {
		super(controller);
	}

	@Override
	public void perform() {
		setNewStateBack();
		getGroundImage().resetLayout();
		getGroundImage().setTranslatable(false);
		getGroundImage().setScalable(false);
		
		try {
			screenSnapshot = getScreenControl().getGroundBitmap();
			blurSourceBitmap = Bitmap.createBitmap(getScreenControl().getGroundBitmap());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CrashHandler.reportCrash(getScreenControl());
		}
	}

	@Override
	public boolean onCancel() {
		if(blurSourceBitmap != null) {
			blurSourceBitmap.recycle();
			blurSourceBitmap = null;
		}
		return true;
	}

	@Override
	public boolean onOk() {
		if(blurSourceBitmap != null) {
			blurSourceBitmap.recycle();
			blurSourceBitmap = null;
		}
		return true;
	}
	
	protected int radiusToProgress(int radius, int minRadius, int maxRadius) {
		// A linear map using integer division; for example, radius 500 in the range 100..1000
		// gives 44.
		return 100 * (radius - minRadius) / (maxRadius - minRadius);
	}

	protected int progressToRadius(int progress, int minRadius, int maxRadius) {
		return minRadius + progress * (maxRadius - minRadius) / 100;
	}
}
