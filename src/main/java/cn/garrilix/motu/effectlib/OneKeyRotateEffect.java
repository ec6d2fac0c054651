/*
 * Rotates the main image in place from a rotate menu. perform locks the image, adds a
 * RotateMenuLayout, and connects its button bar to a RotateListener, which calls back
 * onRotateSelected. Each selection rotates the current bitmap right away. onOk and onCancel remove
 * the menu before calling the superclass. applyEffect does nothing, because the rotation has
 * already been done.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.Sentinel;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.motu.adapter.RotateListener;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.RotateMenuLayout;
import cn.garrilix.motu.photowonder.CrashHandler;

public class OneKeyRotateEffect extends OneKeyEffect implements
		RotateListener.RotateMenuListener {

	private RotateMenuLayout rotateMenuLayout = null;

	public OneKeyRotateEffect(EditLayoutController layoutController) {
		super(layoutController);
		// Turns on the inherited face-detection flag for this effect.
		mShouldDetectFace = true;
	}

	@Override
	public void perform() {
		ImageControl image = getGroundImage();
		image.resetLayout();
		image.setTranslatable(false);
		image.setScalable(false);

		rotateMenuLayout = new RotateMenuLayout(getLayoutController()
				.getActivity(), null);
		addMenuLayout(rotateMenuLayout);
		// The listener is held only by the button bar wiring. It reports choices through
		// onRotateSelected.
		new RotateListener(this, rotateMenuLayout.getButtonBar());
	}

	@Override
	public boolean onCancel() {
		releaseMenuLayout();
		return super.onCancel();
	}

	@Override
	public boolean onOk() {
		releaseMenuLayout();
		return super.onOk();
	}

	private void releaseMenuLayout() {
		if (rotateMenuLayout != null) {
			removeMenuLayout(rotateMenuLayout);
			// Setting the field to null makes a second release, for example onOk after onCancel,
			// do nothing.
			rotateMenuLayout = null;
		}
	}

	@Override
	protected boolean applyEffect(Context context, Bitmap inPlaceBitmap) {
		return true;
	}

	public void applyRotation(Sentinel senti) {
		try {
			Bitmap tmp = BitmapUtils.rotateBitmap(senti, getGroundImage().getBitmap(),
					true);
			// A null result leaves the current bitmap in place.
			if (tmp != null) {
				getGroundImage().setBitmap(tmp);
				getGroundImage().refresh();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CrashHandler.reportCrash(getScreenControl());
		}
		// The layout is reset even after a failed rotation.
		getGroundImage().resetLayout();
	}

	@Override
	public void onRotateSelected(int id) {
		// Button ids 0–3 map to the Sentinel constants in the order shown. Any other id is
		// ignored.
		switch (id) {
		case 0:
			applyRotation(Sentinel.SECOND);
			break;
		case 1:
			applyRotation(Sentinel.FIRST);
			break;
		case 2:
			applyRotation(Sentinel.THIRD);
			break;
		case 3:
			applyRotation(Sentinel.FOURTH);
			break;
		default:
			break;
		}
	}

}
