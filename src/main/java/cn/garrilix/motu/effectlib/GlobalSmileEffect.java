/*
 * Warps a photo with a smile-shaping filter whose strength comes from a slider. perform builds the
 * slider menu, installs a mutable copy of the ground bitmap as the displayed image, and starts a
 * background face detection. The default strength is applied only if a face is found. Each slider
 * release warps blurSourceBitmap again into that copy, so results never accumulate. Holding the
 * compare view shows blurSourceBitmap until the finger lifts.
 */
package cn.garrilix.motu.effectlib;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.makeup;
import cn.garrilix.motu.adapter.AlphaAnimator;
import cn.garrilix.motu.adapter.EffectGridAdapter;
import cn.garrilix.motu.image.cache.AsyncTask;
import cn.garrilix.motu.layout.BeautifySeekLayout;
import cn.garrilix.motu.layout.BottomItemLayout;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.photowonder.CrashHandler;

import com.baidu.photowonder.R;

public class GlobalSmileEffect extends GlobalEffect implements View.OnTouchListener {

	private BeautifySeekLayout seekLayout;
	private View touchView;
	/**
	 * Initial slider value and the strength applied after a face is found; applySmile divides by
	 * 100, so 25 becomes a warp factor of 0.25.
	 */
	private int smileStrength = 25;
	/**
	 * Mutable copy shown as the ground bitmap; applySmile writes each warp into it and
	 * restorePreview returns to it. It stays null if copying fails.
	 */
	private Bitmap savedBitmap;

	public GlobalSmileEffect(EditLayoutController layoutController) {
		super(layoutController);
		// Clears the inherited face-detection flag; this effect starts its own DetectFaceTask at
		// the end of perform instead.
		mShouldDetectFace = false;
	}

	@Override
	public void perform() {
		super.perform();
		getGroundImage().setTranslatable(true);
		getGroundImage().setScalable(true);

		seekLayout = new BeautifySeekLayout(getLayoutController().getActivity(), null);
		addMenuLayout(seekLayout);
		seekLayout.setBeautifyLabel(0);
		seekLayout.setSeekbarType(true);
		seekLayout.setVisibility(View.VISIBLE);
		seekLayout.initSeekBar();
		seekLayout.getButton().setVisibility(View.GONE);
		seekLayout.getBottomLayout().setPadding(
				getLayoutController().getActivity().getResources().getDimensionPixelSize(R.dimen.fi), 0, 0, 0);

		new AlphaAnimator(seekLayout, this, smileStrength);

		touchView = seekLayout.findViewById(R.id.gk);
		touchView.setVisibility(View.VISIBLE);
		touchView.setOnTouchListener(this);

		try {
			// copy(..., true) yields a mutable bitmap, which setPixels in applySmile requires.
			savedBitmap = getScreenControl().getGroundBitmap().copy(Bitmap.Config.ARGB_8888, true);
			getScreenControl().setGroundBitmap(savedBitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CrashHandler.reportCrash(getScreenControl());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Starts only after the copy is installed, because a positive detection result calls
		// applySmile straight away, and applySmile writes into savedBitmap.
		new DetectFaceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	protected void setNewStateBack() {
		// Runs only while the R.string.ps flag is unset, so this block acts once. After that flag
		// is set, the badge on item R.id.h2 is cleared only if the R.string.ph flag is also set.
		if (!AppSettings.is361FunctionNew(getActivity().getString(R.string.ps))) {
			AppSettings.set361FunctionNew(getActivity().getString(R.string.ps), true);
			//设置icon的new状态
			if (AppSettings.is361FunctionNew(getActivity().getString(R.string.ps)) && AppSettings.is361FunctionNew(getActivity().getString(R.string.ph))) {
				BottomItemLayout item = (BottomItemLayout) getLayoutController().getBottomMenu().findViewById(R.id.h2);
				item.setNew(false);
			}
			try {
				EffectGridAdapter adapter = new EffectGridAdapter(getLayoutController().getActivity(), R.array.l, getScreenControl());
				getLayoutController().getMenuListView().setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCancel() {
		getGroundImage().setBitmap(screenSnapshot);
		if (seekLayout != null) {
			seekLayout.getBottomLayout().setPadding(0, 0, 0, 0);
			removeMenuLayout(seekLayout);
		}
		return super.onCancel();
	}

	@Override
	public boolean onOk() {
		if (seekLayout != null) {
			if (seekLayout.getBottomLayout() != null)
				seekLayout.getBottomLayout().setPadding(0, 0, 0, 0);
			removeMenuLayout(seekLayout);
		}
		return super.onOk();
	}

	private void applySmile(int progress) {
		float factor = progress / 100.0F;
		try {
			int w = blurSourceBitmap.getWidth();
			int h = blurSourceBitmap.getHeight();
			int[] imageBuffer = new int[w * h];
			// Pixels always come from blurSourceBitmap rather than the current preview, so each
			// call warps the unmodified source and repeated releases do not stack.
			blurSourceBitmap.getPixels(imageBuffer, 0, w, 0, 0, w, h);
			makeup.warpSmile(imageBuffer, imageBuffer, w, h, factor);
			savedBitmap.setPixels(imageBuffer, 0, w, 0, 0, w, h);
			getGroundImage().refresh();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CrashHandler.reportCrash(getScreenControl());
		}
	}

	@Override
	public void update(int progress) {
	}

	@Override
	public void stopUpdate(int progress, boolean isStop) {
		applySmile(progress);
	}

	public boolean onTouch(View view, MotionEvent event) {
		boolean result = true;
		switch (view.getId()) {
		case R.id.gk:
			// effectMode holds the pointer count, and only single-pointer DOWN and UP events start
			// or end the comparison.
			gestureTracker.setEvent(event);
			int action = gestureTracker.getAction();
			effectMode = gestureTracker.getPointerCount();
			if (effectMode == 1) {
				if (action == MotionEvent.ACTION_DOWN) {
					UmengCount.onCompareButtonClick(GlobalSmileEffect.this.getClass().getName(), getLayoutController());
					touchView.setPressed(true);
					getScreenControl().prepareCompare();
					getScreenControl().setGroundBitmap(blurSourceBitmap);
					getLayoutController().setTitleRes(R.string.nc);
				} else if (action == MotionEvent.ACTION_UP) {
					restorePreview();
				}
			}
			break;
		default:
			result = false;
			break;
		}
		// Returning true for R.id.gk consumes the gesture, so the UP that ends the comparison is
		// delivered here.
		return result;
	}

	public void restorePreview() {
		touchView.setPressed(false);
		if (savedBitmap != null) {
			getScreenControl().setGroundBitmap(savedBitmap);
		}
		getLayoutController().setTitleRes(R.string.m5);
	}

	private class DetectFaceTask extends AsyncTask<Void, Void, Boolean> {

		private Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = getLayoutController().createLoadingDialog();
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getScreenControl().getHandler().detectFaces();
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A positive result applies smileStrength, the same value passed to AlphaAnimator in
			// perform.
			if (result) {// 返回为true则有人脸
				applySmile(smileStrength);
			} else {
				getScreenControl().showTip(R.array.a6);
			}
		}
	}
}
