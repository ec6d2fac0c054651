/*
 * Adjusts the brightness, contrast and saturation of the ground image from three two-way range
 * bars. Each bar release stores its value in r, g or b and then runs all three adjustments again
 * from blurSourceBitmap, so the settings combine without compounding. A compare view shows
 * blurSourceBitmap while pressed and screenSnapshot on release.
 */
package cn.garrilix.motu.effectlib;

import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.filters.BitmapFilters;
import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.view.TwoWaysRangeSeekBar;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.ToneMenuLayout;
import cn.garrilix.motu.photowonder.CrashHandler;

import com.baidu.photowonder.R;

public class GlobalToneEffect extends GlobalEffect {
	private View mToneMenu = null;
	/**
	 * Last value per adjustment: r drives brightness, g contrast and b saturation. perform resets
	 * each to 50, which is what a bar reporting 0 produces after the +50 offset.
	 */
	private int r;
	private int g;
	private int b;

	public GlobalToneEffect(EditLayoutController cont) {
		super(cont);
	}

	@Override
	public void update(int percentage) {
	}

	private void applyTone(int percentage, int whichColor) {
		try {
			int w = blurSourceBitmap.getWidth();
			int h = blurSourceBitmap.getHeight();
			int[] imageBuffer = new int[w * h];
			// Starting from the untouched source every time means only the stored r, g and b
			// decide the result, not how many releases happened.
			blurSourceBitmap.getPixels(imageBuffer, 0, w, 0, 0, w, h);
			switch (whichColor) {
			case 0:
				r = percentage;
				break;
			case 1:
				g = percentage;
				break;
			default:
				b = percentage;
				break;
			}

			// Brightness and contrast work on the int buffer. Saturation works on the bitmap, so
			// it has to run after setPixels.
			CMTProcessor.brightEffect(imageBuffer, w, h, r);
			CMTProcessor.contrastEffect(imageBuffer, w, h, g);
			getGroundImage().getBitmap().setPixels(imageBuffer, 0, w, 0, 0, w, h);
			BitmapFilters.adjustSaturation(getGroundImage().getBitmap(), b);

			getGroundImage().refresh();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CrashHandler.reportCrash(getScreenControl());
		}
	}

	public void perform() {
		super.perform();
		r = 50;
		g = 50;
		b = 50;
		mToneMenu = new ToneMenuLayout(getLayoutController().getActivity(), null);
		addMenuLayout(mToneMenu);
		((ToneMenuLayout) mToneMenu).getCompareView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					UmengCount.onCompareButtonClick(getClass().getName(), getLayoutController());
					getLayoutController().setTitleRes(R.string.nc);
					getGroundImage().setBitmap(blurSourceBitmap);
					break;
				case MotionEvent.ACTION_UP:
					getLayoutController().setTitle(getActivity().getString(R.string.ml));
					getGroundImage().setBitmap(screenSnapshot);
					break;
				default:
					break;
				}
				// Returning true keeps the touch stream, so ACTION_UP arrives to end the
				// comparison.
				return true;
			}
		});
		mToneMenu.setVisibility(View.VISIBLE);
		final TwoWaysRangeSeekBar rSeekBar = (TwoWaysRangeSeekBar) mToneMenu.findViewById(R.id.tc);
		final TwoWaysRangeSeekBar gSeekBar = (TwoWaysRangeSeekBar) mToneMenu.findViewById(R.id.tb);
		final TwoWaysRangeSeekBar bSeekBar = (TwoWaysRangeSeekBar) mToneMenu.findViewById(R.id.td);

		rSeekBar.setOnRangeSeekBarChangeListener(new TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener() {
			@Override
			public void onProgressChanged(TwoWaysRangeSeekBar bar, int minValue, boolean isCenter) {
			}

			@Override
			public void onStopTrackingTouch(TwoWaysRangeSeekBar bar, int maxValue) {
				// Bar values are offset by 50, so a reported 0 becomes 50 and -20 becomes 30. The
				// R.id.tc bar feeds slot 1, which is contrast.
				applyTone(maxValue + 50, 1);
			}

			@Override
			public void onStartTrackingTouch(TwoWaysRangeSeekBar bar, int minValue) {
			}
		});

		gSeekBar.setOnRangeSeekBarChangeListener(new TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener() {
			@Override
			public void onProgressChanged(TwoWaysRangeSeekBar bar, int minValue, boolean isCenter) {
			}

			@Override
			public void onStopTrackingTouch(TwoWaysRangeSeekBar bar, int maxValue) {
				// The R.id.tb bar feeds slot 0, brightness.
				applyTone(maxValue + 50, 0);
			}

			@Override
			public void onStartTrackingTouch(TwoWaysRangeSeekBar bar, int minValue) {
			}
		});

		bSeekBar.setOnRangeSeekBarChangeListener(new TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener() {
			@Override
			public void onProgressChanged(TwoWaysRangeSeekBar bar, int minValue, boolean isCenter) {
			}

			@Override
			public void onStopTrackingTouch(TwoWaysRangeSeekBar bar, int maxValue) {
				// The R.id.td bar feeds slot 2, saturation.
				applyTone(maxValue + 50, 2);
			}

			@Override
			public void onStartTrackingTouch(TwoWaysRangeSeekBar bar, int minValue) {
			}
		});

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

	@Override
	public void stopUpdate(int percentage, boolean trackingFinished) {
	}

	private void releaseMenuLayout() {
		if (mToneMenu != null) {
			removeMenuLayout(mToneMenu);
			// Nulling the field makes a second onOk or onCancel skip the removal.
			mToneMenu = null;
		}
	}

}
