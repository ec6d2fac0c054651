/*
 * Base class for effects that place bitmaps over the ground image. The constructor captures the
 * view context, root layout and photo session, and enables face detection after merging. perform
 * resets the ground image and shows the optional tip. onOk merges the screen control's control
 * list into the ground image and resets the screen, while onCancel only resets it. The separate
 * imageControls list is used by drawControls and clear.
 */
package cn.garrilix.motu.effectlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.RelativeLayout;

import cn.garrilix.lib.DefaultTouchHelper;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.TouchHelper;
import cn.garrilix.motu.adapter.EffectItemLoader.ImageCallback;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.photowonder.OperationHistory;

import com.baidu.photowonder.R;

import java.util.ArrayList;

/**
 * 添加类Effect的父类
 */
public abstract class AddingEffect extends BaseEffect implements ImageCallback {
	protected ArrayList<ImageControl> imageControls;
	protected TouchHelper touchHelper;
	/**
	 * A subclass sets this to 0 before calling perform to skip the toast.
	 */
	protected int defaultTipRes = R.string.bj;

	protected Context mContext;
	protected RelativeLayout rootLayout;
	protected ImageControl currentControl = null;

	protected OperationHistory photoSession;

	public AddingEffect(EditLayoutController controller) {
		super(controller);
		mContext = getGroundImage().getImageView().getContext();
		rootLayout = (RelativeLayout) ((Activity) mContext).findViewById(R.id.n0);
		imageControls = new ArrayList<ImageControl>();
		touchHelper = new DefaultTouchHelper();
		photoSession = controller.getPhotoSession();
		mShouldDetectFace = true;
	}

	@Override
	public void perform() {
		getGroundImage().resetLayout();
		getGroundImage().setScalable(true);
		getGroundImage().setTranslatable(true);
		try {
			if (defaultTipRes != 0)
				ToastUtils.showShortRes(defaultTipRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the screen control to its ground-only state with sticker and animation flags off;
	 * this does nothing when there is no screen control.
	 */
	private void resetScreen() {
		if (getScreenControl() != null) {
			getScreenControl().resetToGround();
			getScreenControl().setStickerOn(false);
			getScreenControl().setAnimating(false);
		}
	}

	@Override
	public boolean onCancel() {
		resetScreen();
		return true;
	}

	@Override
	public boolean onOk() {

		boolean success = true;

		// An empty control list shows a long toast and returns false without merging anything.
		// After a merge, face detection is requested if mShouldDetectFace is set.
		if (getScreenControl() != null && !getScreenControl().getControlList().isEmpty()) {
			getScreenControl().getGroundImage().mergeBitmaps(getScreenControl().getControlList());
			resetScreen();
			if (mShouldDetectFace)
				getScreenControl().getHandler().requestFaceDetection(true);
		} else {
			ToastUtils.showLongRes(R.string.im);
			success = false;
		}
		return success;
	}

	@Override
	public ImageControl applyBitmap(Bitmap bitmap, Object obj) {
		getScreenControl().addBitmapControl(bitmap);
		return null;
	}

	/**
	 * Draws each control's bitmap in ground-bitmap coordinates by post-concatenating the inverse
	 * of the ground image matrix. A control that throws is logged and skipped.
	 */
	protected void drawControls(Canvas c) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		ImageControl currentBitmap;
		Matrix invert = getInverseMatrix();

		for (int i = 0; i < imageControls.size(); i++) {
			try {
				currentBitmap = imageControls.get(i);
				Matrix matrix = currentBitmap.getImageMatrix();
				matrix.postConcat(invert);
				c.drawBitmap(currentBitmap.getBitmap(), matrix, paint);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected Matrix getInverseMatrix() {
		Matrix matrix = new Matrix();
		getGroundImage().getImageMatrix().invert(matrix);
		return matrix;
	}

	/**
	 * Rebuilds the root layout with only the ground image view, recycles every control bitmap
	 * except the ground image's own, then empties the list.
	 */
	protected void clear() {
		if (!imageControls.isEmpty()) {
			rootLayout.removeAllViews();
			rootLayout.addView(getGroundImage().getImageView());
			for (int i = 0; i < imageControls.size(); i++) {
				try {
					ImageControl currentControl = imageControls.get(i);
					Bitmap currentBitmap = currentControl.getBitmap();
					if (currentControl != getGroundImage())
						currentBitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			imageControls.clear();
		}
	}
}
