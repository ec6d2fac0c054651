/*
 * Sharpens the ground image with a strength slider. perform shows a loading dialog and builds a
 * fully sharpened copy of blurSourceBitmap on a background thread. Once that copy is ready, each
 * slider change blends it with the source by progress / 100 instead of sharpening again. Closing
 * the effect recycles the copy.
 */
package cn.garrilix.motu.effectlib;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.garrilix.lib.filters.BitmapFilters;
import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.motu.adapter.AlphaAnimator;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.UnshapeMenuLayout;
import cn.garrilix.motu.photowonder.CrashHandler;

public class GlobalUnsharpEffect extends GlobalEffect {

	protected Dialog progressDialog;
	private UnshapeMenuLayout unsharpMenu = null;
	private Bitmap sharpenedBitmap;

	public GlobalUnsharpEffect(EditLayoutController layoutController) {
		super(layoutController);
	}

	@Override
	public void update(int progress) {
		// Null until SharpenTask finishes, so slider moves before then are ignored. Progress 50
		// gives k = 0.5.
		if (sharpenedBitmap != null) {
			double k = progress / 100.0;
			Bitmap result = BitmapFilters.blendBitmaps(sharpenedBitmap, blurSourceBitmap, k, getScreenControl());
			// A null blend result is reported as a crash, and the display is left unchanged.
			if (result == null) {
				CrashHandler.reportCrash(getScreenControl());
			} else {
				getGroundImage().setBitmap(result);
				getGroundImage().refresh();
			}
		}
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
		if (unsharpMenu != null) {
			removeMenuLayout(unsharpMenu);
			unsharpMenu = null;
		}
		// After recycling, the field is nulled so that update stops using it.
		if (sharpenedBitmap != null) {
			sharpenedBitmap.recycle();
			sharpenedBitmap = null;
		}
	}

	@Override
	public void perform() {
		super.perform();
		unsharpMenu = new UnshapeMenuLayout(getLayoutController().getActivity(), null);
		addMenuLayout(unsharpMenu);
		new AlphaAnimator(unsharpMenu.getDegreeBarLayout(), this, 50);
		// 弹出loading框
		progressDialog = getLayoutController().createLoadingDialog();
		progressDialog.show();
		// 所有操作转移至线程中进行
		new SharpenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	public void stopUpdate(int progress, boolean fromUser) {
		update(progress);
	}

	protected class SharpenTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Boolean result = true;
			try {
				// The copy gives a mutable target with the source's config. The sharpen pass, at
				// level 6, runs on an int buffer read from the untouched source.
				sharpenedBitmap = blurSourceBitmap.copy(blurSourceBitmap.getConfig(), true);
				int w = blurSourceBitmap.getWidth();
				int h = blurSourceBitmap.getHeight();
				int[] imageBuffer = new int[w * h];
				blurSourceBitmap.getPixels(imageBuffer, 0, w, 0, 0, w, h);
				CMTProcessor.sharpenEffect(imageBuffer, w, h, 6);
				sharpenedBitmap.setPixels(imageBuffer, 0, w, 0, 0, w, h);
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
				result = false;
			}
			return Boolean.valueOf(result);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (null != progressDialog) {
				progressDialog.dismiss();
			}
			if (result) {
				// Shows the first blend at 50, the same start value given to AlphaAnimator in
				// perform.
				update(50);
			} else {
				CrashHandler.reportCrash(getScreenControl());
			}
		}
	}
}
