/*
 * Hosts the camera preview and sizes itself to the preview's shape. applyCameraConfig stores the
 * sizer and preview size, and substitutes the sizer's preview area when the size is invalid. It
 * then sets layout params: full window width, height from the preview's width-to-height ratio
 * capped by the window height, top-aligned, centred horizontally and pushed down by the sizer's
 * top padding. Measurement takes the given sizes exactly, size changes go to SizeChangedListener,
 * and each layout pass is passed on to LayoutChangeHelper.
 */
package cn.garrilix.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import cn.garrilix.camera.util.PreviewSize;
import cn.garrilix.camera.util.PreviewSizer;
import cn.garrilix.camera.util.SizeUtils;
import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.DensityUtils;
import cn.garrilix.lib.logging.Logger2;

import com.baidu.photowonder.R;

public class PreviewFrameLayout extends RelativeLayout implements LayoutChangeSource {

	public interface SizeChangedListener {
		void onSizeChanged2(int w, int h);
	}

	private double aspectRatio;
	private SizeChangedListener sizeChangedListener;
	private PreviewSizer cameraConfig = null;
	private PreviewSize previewSize = null;

	private LayoutChangeHelper layoutChangeHelper;

	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setAspectRatio only stores the ratio and requests layout; measuring does not read it.
		setAspectRatio(4.0 / 3.0);
		layoutChangeHelper = new LayoutChangeHelper(this);
	}

	@Override
	protected void onFinishInflate() {
		// Inflates the stub only when the a_2.cCo flag is set; the null check allows layouts that
		// lack the stub.
		if (jp.co.cyberagent.android.gpuimage.camera.a_2.cCo) {
			ViewStub thumbnailEffectMaskStub = (ViewStub) findViewById(R.id.q_);
			if (null != thumbnailEffectMaskStub) {
				thumbnailEffectMaskStub.inflate();
			}
		}
	}

	public void setAspectRatio(double ratio) {
		// Zero and negative ratios throw; an unchanged ratio does not trigger another layout.
		if (ratio <= 0.0)
			throw new IllegalArgumentException();

		if (aspectRatio != ratio) {
			aspectRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);

		// The given sizes are forced as EXACTLY whatever the incoming mode. The layout params
		// are set by applyCameraConfig alone, not recomputed here.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void setOnSizeChangedListener(SizeChangedListener listener) {
		sizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (sizeChangedListener != null) {
			sizeChangedListener.onSizeChanged2(w, h);
		}
	}

	public void setOnLayoutChangeListener(LayoutChangeSource.LayoutChangeListener listener) {
		layoutChangeHelper.setOnLayoutChangeListener(listener);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		layoutChangeHelper.onLayout(changed, l, t, r, b);
	}

	private Point layoutForScreenBounds(PreviewSize previewSize, Activity activity) {
		// The cast assumes the parent gives RelativeLayout params.
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		LayoutParams params;

		if (layoutParams != null)
			params = (LayoutParams) layoutParams;
		else
			params = new LayoutParams(0, 0);

		int width, height;
		// Window sizes are kept in AppSettings. A smaller reading is replaced by the stored value
		// and a larger or equal one is saved, so the size used here never drops below the largest
		// recorded.
		width = DisplayUtil.getWindowWidth(activity);
		int lastWidth = AppSettings.getCameraScreenWidth();
		if (width < lastWidth) {
			Logger2.e("YTL", "1. width < lastWidth;  width=" + width + ";lastWidth=" + lastWidth);
			width = lastWidth;
		} else {
			AppSettings.setCameraScreenWidth(width);
		}
		height = DisplayUtil.getWindowHeight(activity);
		int lastHeight = AppSettings.getCameraScreenHeight();
		if (height < lastHeight) {
			Logger2.e("YTL", "2. height < lastHeight;  height=" + height + ";lastHeight=" + lastHeight);
			height = lastHeight;
		} else {
			AppSettings.setCameraScreenHeight(height);
		}

		params.width = width;
		// The preview's width over height is applied as the view's height over width. Example: a
		// 1920x1080 preview at width 1080 asks for height 1920; with window height 1800, the
		// height becomes 1800 and the width 1012.
		params.height = (int) ((double) width * previewSize.width / previewSize.height);
		if (params.height > height) {
			params.height = height;
			params.width = (int) ((double) height * previewSize.height / previewSize.width);
		}
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// cameraConfig must already be set, which applyCameraConfig does before calling this.
		params.setMargins(0, this.cameraConfig.getPaddingTop(), 0, 0);

		this.setLayoutParams(params);
		this.requestLayout();

		Logger2.i("CAM_preview", "resize2 [" + params.width + "x" + params.height + "]");
		return new Point(params.width, params.height);
	}

	/**
	 * Same sizing as layoutForScreenBounds, but from the DensityUtils screen sizes, and nothing is
	 * saved to AppSettings.
	 */
	private Point layoutForScreenWidth(PreviewSize previewSize) {
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		LayoutParams params;

		if (layoutParams != null)
			params = (LayoutParams) layoutParams;
		else
			params = new LayoutParams(0, 0);

		params.width = DensityUtils.screenWidth;
		params.height = (int) ((double) DensityUtils.screenWidth * previewSize.width / previewSize.height);
		if (params.height > DensityUtils.screenHeight) {
			params.height = DensityUtils.screenHeight;
			params.width = (int) ((double) DensityUtils.screenHeight * previewSize.height / previewSize.width);
		}

		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.setMargins(0, this.cameraConfig.getPaddingTop(), 0, 0);

		this.setLayoutParams(params);
		this.requestLayout();

		Logger2.i("CAM_preview", "resize[" + params.width + "x" + params.height + "]");
		return new Point(params.width, params.height);
	}

	public Point applyCameraConfig(PreviewSizer cameraConfig, PreviewSize previewSize, Activity activity) {
		this.cameraConfig = cameraConfig;
		this.previewSize = previewSize;

		// An invalid size is replaced by the config's preview area.
		if (!SizeUtils.isValid(this.previewSize)) {
			this.previewSize = new PreviewSize(cameraConfig.getPreviewAreaWidth(), cameraConfig.getPreviewAreaHeight());
		}

		// Returns the width and height placed in the layout params, before the layout pass runs.
		return layoutForScreenBounds(this.previewSize, activity);
	}
}
