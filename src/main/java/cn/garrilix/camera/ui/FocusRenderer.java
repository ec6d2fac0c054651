/*
 * Draws the autofocus indicator at a chosen spot. setFocusAt and setFocusAtCenter place a box the
 * size of the focus drawable inside a given width and height, but only while no focus cycle is
 * active. onFocusStarted begins a cycle that draws the focusing drawable, the success or failure
 * callback switches the drawable, and drawing that result ends the cycle. setBlockFocus stops all
 * drawing and clears the state.
 */
package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.View;

import cn.garrilix.camera.util.CameraUtil;

import com.baidu.photowonder.R;

/**
 * 负责绘制对焦点的View组件
 *
 */
public class FocusRenderer extends View implements OrientationListener, FocusIndicator {
	private int focusWidth;
	private int focusHeight;
	private int rotateDirection;
	private boolean focusing;
	private boolean focusFailed;

	private RectF focusRect;
	private Drawable focusDrawable;
	private Drawable idleDrawable;
	private Drawable failedDrawable;

	/**
	 * Volatile so writes from the focus callbacks are seen by onDraw. While true, the position
	 * setters and onFocusStarted do nothing.
	 */
	private volatile boolean active;
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * Vertical offset subtracted from the touch y in setFocusAt; updateStartFromTop sets it to 0
	 * in portrait and to topSpace otherwise.
	 */
	private int startFromTop = 0;
	private boolean blockFocus = false;

	public FocusRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);
		focusRect = new RectF();
		init();
	}

	public FocusRenderer(Context context) {
		super(context);
		focusRect = new RectF();
		init();
	}

	private void init() {
		Resources resources = getResources();
		focusDrawable = resources.getDrawable(R.drawable.r6);
		idleDrawable = resources.getDrawable(R.drawable.r7);
		failedDrawable = resources.getDrawable(R.drawable.r8);

		focusWidth = focusDrawable.getIntrinsicWidth();
		focusHeight = focusDrawable.getIntrinsicHeight();
	}

	public void setRotateDirection(int deg) {
		rotateDirection = deg;
		invalidate();
	}

	@Override
	public void onOrientationChanged(int orientation, boolean isPortrait) {
		int rotate = RotationUtil.toRotateDirection(orientation, mOrientation);
		setRotateDirection(rotate);
	}

	public void setStartFromTop(int top) {
		this.startFromTop = top;
	}

	public void updateStartFromTop(boolean portrait, int topSpace) {
		if (portrait) {
			setStartFromTop(0);
		} else {
			setStartFromTop(topSpace);
		}
	}

	public int getStartTop() {
		return startFromTop;
	}

	public void setFocusAtCenter(int width, int height) {
		if (!active) {
			// Example: width 1080, height 1440 and a 150 px drawable give left 465 and top 645,
			// each kept between 0 and the size minus the drawable size.
			int midwidth = width / 2;
			int midheight = height / 2;

			// focus点的左上角坐标
			int left = CameraUtil.clamp(midwidth - focusWidth / 2, 0, width - focusWidth);
			int top = CameraUtil.clamp(midheight - focusHeight / 2, 0, height - focusHeight);

			Rect focus = new Rect(left, top, focusWidth + left, focusHeight + top);
			focusRect.set(focus);
		}
	}

	/**
	 * 在(x,y)处显示对焦点。这里x，y的坐标系统是相对于屏幕的。
	 *
	 * @param x
	 *            位于相对屏幕的像素坐标系统中的x坐标。
	 * @param y
	 *            位于相对屏幕的像素坐标系统中的y坐标。
	 */
	public void setFocusAt(float x, float y, int width, int height) {
		if (!active) {
			// Converts screen y into view y before placing the box. Example: x 20, y 300,
			// startFromTop 100 and a 150 px drawable make y 200; left -55 is clamped to 0 and top
			// is 125.
			y -= startFromTop;

			// 映射到view的坐标系统中，坐标原点为Rect.center，并防止越界
			int left = CameraUtil.clamp((int) x - focusWidth / 2, 0, width - focusWidth);
			int top = CameraUtil.clamp((int) y - focusHeight / 2, 0, height - focusHeight);

			Rect focus = new Rect(left, top, focusWidth + left, focusHeight + top);
			focusRect.set(focus);
		}
	}

	@Deprecated
	public void setFocus(Rect viewRect) {
		if (!active) {
			focusRect.set(viewRect);
		}
	}

	/**
	 * Blocking clears any cycle; unblocking only allows drawing again.
	 */
	public void setBlockFocus(boolean isBlockFocus) {
		blockFocus = isBlockFocus;
		if (blockFocus) {
			clear();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!blockFocus) {
			if (!active) {
				super.onDraw(canvas);
			} else {
				canvas.save();
				// After onFocusFailed, failedDrawable is drawn; after onFocusSucceeded,
				// idleDrawable is drawn. Either final branch clears active, so the
				// result shows until the next redraw, which then draws nothing.
				if (focusing) {
					focusDrawable.setBounds((int) focusRect.left, (int) focusRect.top, (int) focusRect.right,
							(int) focusRect.bottom);
					focusDrawable.draw(canvas);
				} else if (focusFailed) {
					failedDrawable.setBounds((int) focusRect.left, (int) focusRect.top, (int) focusRect.right,
							(int) focusRect.bottom);
					failedDrawable.draw(canvas);
					active = false;
				} else {
					idleDrawable.setBounds((int) focusRect.left, (int) focusRect.top, (int) focusRect.right,
							(int) focusRect.bottom);
					idleDrawable.draw(canvas);
					active = false;
				}
				canvas.restore();
				super.onDraw(canvas);
			}
		}
	}

	public int getFocusWidth() {
		return focusWidth;
	}

	public int getFocusHeight() {
		return focusHeight;
	}

	@Override
	public void onFocusStarted() {
		// A start while a cycle is active is ignored, so the current box and state stay until the
		// cycle ends or clear is called.
		if (!active) {
			active = true;
			focusing = true;
			focusFailed = false;
			postInvalidate();
		}
	}

	@Override
	public void onFocusSucceeded(boolean timeout) {
		// These callbacks do not check active; if no cycle is active, onDraw still draws nothing.
		focusing = false;
		focusFailed = false;
		postInvalidate();
	}

	@Override
	public void onFocusFailed(boolean timeout) {
		focusing = false;
		focusFailed = true;
		postInvalidate();
	}

	@Override
	public void clear() {
		// focusing is left set here, but onFocusStarted resets it before the next cycle.
		active = false;
		focusFailed = false;
		postInvalidate();
	}
}
