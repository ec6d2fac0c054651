/*
 * Provides the shared touch and slider logic for effects that are applied to part of an image
 * through a brush-sized circle. perform() keeps the untouched image as originalBitmap and installs
 * a mutable working copy. It then builds the slider, the undo/redo bar and the circle overlay, and
 * records the first mosaic checkpoint. initMenu() has to run inside it before the radius is pushed
 * to partialView. Touches on the image are routed by pointerMode to the subclass hooks
 * onPointDown, onLineDrag or drawPath, while holding the compare button shows the original until
 * release. onOk and onCancel tear down the same views, and cancel also puts the original bitmap
 * back.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cn.garrilix.lib.MultiTouchTracker;
import cn.garrilix.lib.TouchTracker;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.adapter.AlphaAnimator;
import cn.garrilix.motu.image.TouchSnapshot;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.image.SelectionOverlayView;
import cn.garrilix.motu.layout.BeautifySeekLayout;
import cn.garrilix.motu.layout.DegreeBarLayout;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.MosaicUndoRedoLayout;
import cn.garrilix.motu.layout.SeekBarLayout;
import cn.garrilix.motu.photowonder.CrashHandler;

import com.baidu.photowonder.R;

/**
 * Subclasses set pointerMode, the radius bounds and the resource ids in their constructors, and
 * override the empty hooks to do the pixel work.
 */
public abstract class PartialEffect extends BaseEffect implements View.OnClickListener, View.OnTouchListener,
		AlphaAnimator.AlphaUpdateListener, MosaicUndoRedoLayout.OnUndoRedoListener
{
	/**
	 * Compare button inside the slider layout; its touches take the R.id.gk branch of onTouch.
	 */
	protected View touchView;
	private boolean enabled;

	protected TouchTracker touchTracker;
	/**
	 * Chooses the gesture handling in onTouch. Mode 0 applies onPointDown repeatedly along a drag,
	 * mode 1 applies it once where the finger lifts, and mode 2 passes the down and up points to
	 * onLineDrag.
	 */
	protected int pointerMode;

	/**
	 * View-space point of the latest single-finger ACTION_DOWN; mode 0 measures drag distance from
	 * it and mode 2 uses it as the line start.
	 */
	protected TouchPoint lastPoint;
	/**
	 * True from a single-finger down until the up that applies the effect; a second finger clears
	 * it so the stroke is abandoned.
	 */
	protected boolean pointDown;
	/**
	 * Set while a pinch is handled so the trailing single-finger ACTION_UP in mode 0 applies
	 * nothing; reset on the next down.
	 */
	protected boolean multiTouch;
	/**
	 * Until setDrawEnabled(true) is called, image touches show no preview and call no hook.
	 */
	private boolean drawEnabled;
	protected int pointerCount;

	protected SelectionOverlayView partialView = null;
	protected Button seekButton = null;
	protected GestureDetector gestureDetector;
	protected int titleResId;
	protected int hintResId;
	protected DegreeBarLayout degreeBarLayout;
	protected View seekLayout;
	/**
	 * Image as it was when perform() ran; shown while comparing and restored on cancel.
	 */
	protected Bitmap originalBitmap;
	/**
	 * Working bitmap installed as the ground bitmap; each compare press reassigns it to the
	 * current ground bitmap so release can restore it.
	 */
	protected Bitmap backupBitmap;

    /** 操作区域类型 */
    protected boolean fullImageMode = false;
    protected int beautifyLabelResId;

	/**
	 * When true, releasing the compare button leaves originalBitmap on screen.
	 */
	protected boolean keepBackup = false;
	/**
	 * When true, a new finger-down does not arm pointDown, so that gesture applies nothing.
	 */
	protected boolean pendingReset = false;

	/**
	 * Slider position, snapped by stopUpdate to one of the stops FIRST..MAX; starts at SECOND.
	 */
	protected int sliderProgress;
	protected int currentState = 0;
	protected boolean showMenu = true;

    protected boolean showToastOnStart = true;

    /**
     * Logical radius from calcRadius; the circle and the zoom view receive it multiplied by
     * radiusScale.
     */
    protected int currentRadius;
	protected float radiusScale;
	protected int defaultRadius;
	protected int maxRadius;
	protected int minRadius;

	private ZoomViewHolder cursorView = null;
	private boolean extraMode;
    /**
     * Set by any touch on the image; onOk tears down only when it is true.
     */
    protected boolean hasChanges;

    protected MosaicUndoRedoLayout mUndoRedoLayout;

    /**
     * Slider stops used by stopUpdate; MIDDLE is the progress at which calcRadius returns
     * defaultRadius.
     */
    protected final int FIRST = 0;
	protected final int SECOND = 25;
	protected final int MIDDLE = 50; //渐变的中间状态
	protected final int THIRD_QUARTER = 75;
	protected final int MAX = 100;

	protected String TAG = null;

	public PartialEffect(EditLayoutController lc)
	{
		super(lc);

		touchTracker = new MultiTouchTracker();
		enabled = true;

		pointerMode = 0;
		lastPoint = null;
		pointDown = false;
		multiTouch = false;
		pointerCount = 0;

		gestureDetector = null;

		sliderProgress = SECOND;

		currentRadius = 10;
		radiusScale = 1.0f;

		defaultRadius = 10;
		maxRadius = 20;
		minRadius = 5;

		drawEnabled = false;

		extraMode = false;
	}

    @Override
	public void perform()
	{
		setNewStateBack();

		getGroundImage().resetLayout();
		gestureDetector = getScreenControl().getGestureDetector();

		// initMenu creates partialView, which the setRadius call below depends on.
		initMenu();

		try {
		    // Keeps the current image for compare and cancel, and makes a mutable ARGB_8888 copy
		    // the ground bitmap so subclasses can write pixels into it.
		    originalBitmap = Bitmap.createBitmap(getScreenControl().getGroundBitmap());
	        backupBitmap = getScreenControl().getGroundBitmap().copy(Bitmap.Config.ARGB_8888, true);
	        getScreenControl().setGroundBitmap(backupBitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashHandler.reportCrash(getScreenControl());
            // If memory ran out before originalBitmap was set, the current ground bitmap stands in
            // so compare and cancel still have a bitmap.
            if (originalBitmap == null) {
                originalBitmap = getScreenControl().getGroundBitmap();
            }
        }

		if (titleResId != 0 && showToastOnStart) {
            ToastUtils.showTop(titleResId);
        }

        hasChanges = false;
		pendingReset = false;

		// With the default bounds 5, 10 and 20 and the starting progress 25, this gives 7.
		currentRadius = calcRadius(sliderProgress);
		partialView.setRadius((int) (currentRadius * radiusScale));

		cursorView = new ZoomViewHolder(getLayoutController().getActivity(), getScreenControl());
		cursorView.setOverlayEnabled(true);
		cursorView.setFixedSide(true);
		cursorView.setZoomData(partialView);
		cursorView.setRadius((int) (currentRadius * radiusScale));
        // Records the starting image as the first checkpoint in the mosaic controller, which undo
        // and redo step through.
        getLayoutController().getMosaicController().addCheckPoint(getGroundImage().getBitmap(), false);
	}

	/**
	 * Builds the slider layout with its compare button and the undo/redo bar, hooks both touch
	 * targets to onTouch, and creates the circle panel for the chosen area mode.
	 */
	protected void initMenu() {
        seekLayout = new BeautifySeekLayout(getLayoutController().getActivity(), null);
        addMenuLayout(seekLayout);
        ((BeautifySeekLayout) seekLayout).setBeautifyLabel(beautifyLabelResId);
        ((BeautifySeekLayout) seekLayout).setSeekbarType(false);
        seekLayout.setVisibility(View.VISIBLE);
        ((BeautifySeekLayout) seekLayout).getButton().setVisibility(View.VISIBLE);
        degreeBarLayout = ((BeautifySeekLayout) seekLayout).getmSeekBarLayout();
        new AlphaAnimator((SeekBarLayout) seekLayout, this, sliderProgress, true);

        seekButton = ((BeautifySeekLayout) seekLayout).getButton();
        seekButton.setOnClickListener(this);

        mUndoRedoLayout = new MosaicUndoRedoLayout(getLayoutController().getActivity(), null);
		getLayoutController().addMosaicLayout(mUndoRedoLayout);
		mUndoRedoLayout.setOnUndoRedoListener(this);
		mUndoRedoLayout.setVisibility(View.VISIBLE);
		mUndoRedoLayout.setUndoRedoEnabled(false, false);

        getGroundImage().getImageView().setOnTouchListener(this);
		partialView = getScreenControl().createBottomPanel(fullImageMode);

        touchView = seekLayout.findViewById(R.id.gk);
        touchView.setVisibility(View.VISIBLE);
        touchView.setOnTouchListener(this);
	}

	/**
	 * Tears down the circle panel, mosaic history, slider and undo/redo bar, and sets
	 * originalBitmap back on the ground image; always returns true.
	 */
	@Override
	public boolean onCancel()
	{
		if (partialView != null) {
            getScreenControl().removeBottomPanel();
        }
		partialView = null;

		if (getGroundImage() != null)
		{
			getGroundImage().setBitmap(originalBitmap);
		}
		getLayoutController().getMosaicController().release();
		if (seekLayout != null) {
            removeMenuLayout(seekLayout);
        }
		if (mUndoRedoLayout != null) {
            getLayoutController().removeMosaicLayout(mUndoRedoLayout);
            mUndoRedoLayout.setOnUndoRedoListener(null);
            mUndoRedoLayout = null;
        }
		hideCursor();
		return true;
	}

	/**
	 * Keeps the edited bitmap. With no changes it only shows a toast and returns false, leaving
	 * every view in place.
	 */
	@Override
	public boolean onOk()
	{
        if (hasChanges) {
		    if (partialView != null) {
		        getScreenControl().removeBottomPanel();
		    }
		    partialView = null;
		    getLayoutController().getMosaicController().release();
	        if (seekLayout != null) {
	            removeMenuLayout(seekLayout);
	        }
	        if (mUndoRedoLayout != null) {
	            getLayoutController().removeMosaicLayout(mUndoRedoLayout);
	            mUndoRedoLayout.setOnUndoRedoListener(null);
	            mUndoRedoLayout = null;
	        }
        } else {
            ToastUtils.showLongRes(R.string.iv);
        }
		hideCursor();
		return hasChanges;
	}
	
	/**
	 * Returns true for every event except a mode-2 tap whose up point equals its down point.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId())
		{
			case R.id.gk:
				touchTracker.setEvent(event);
				int action = touchTracker.getAction();
				pointerCount = touchTracker.getPointerCount();
				if (pointerCount == 1)
				{
					// Hides the other controls and swaps in the original; the current ground
					// bitmap is saved first so onTouchRelease can put it back.
					if (action == MotionEvent.ACTION_DOWN)
					{
                        UmengCount.onCompareButtonClick(getClass().getName(), getLayoutController());
						touchView.setPressed(true);
						getScreenControl().hideControls();
                        if (getScreenControl().mStickerBar != null) {
		                    getScreenControl().mStickerBar.hide();
                        }
						backupBitmap = getScreenControl().getGroundBitmap();
						getScreenControl().setGroundBitmap(originalBitmap);
                        getLayoutController().setTitleRes(R.string.nc);
					}
					else if (action == MotionEvent.ACTION_UP)
					{
						onTouchRelease();
					}
				}
				break;
			default:
			    // Any touch on the image counts as a change, even one the gesture detector
			    // consumes.
			    ToastUtils.cancelTopToast();
                hasChanges = true;

				// Events consumed by the shared gesture detector never reach the brush logic.
				if (gestureDetector.onTouchEvent(event))
				{
					return true;
				}
				else
				{
					touchTracker.setEvent(event);
					pointerCount = touchTracker.getPointerCount();
					action = touchTracker.getAction();
					if (pointerCount == 1)
					{
						if (action == MotionEvent.ACTION_DOWN)
						{
							if (lastPoint == null) {
                                lastPoint = new TouchPoint(touchTracker.getX(0), touchTracker
                                        .getY(0));
                            } else {
                                lastPoint.set(touchTracker.getX(0), touchTracker
                                        .getY(0));
                            }
							pointDown = true;
							multiTouch = false;
							if (pendingReset) { // whether reset last tag
                            	pointDown = false;
                            }
                            if (drawEnabled)
                            {
                                TouchPoint point = new TouchPoint(
                                        touchTracker.getX(0), touchTracker
                                        .getY(0));
                                showPartialAt(point);
                                moveCursor(point);
                            }
						}
						else
						{
							if (pointerMode == 0)
							{
								TouchPoint point = new TouchPoint(
										touchTracker.getX(0), touchTracker
										.getY(0));
								if (drawEnabled && pointDown && action == MotionEvent.ACTION_MOVE && point != null) {
                                    showPartialAt(point);
                                    moveCursor(point);
                                    // Distance is Manhattan and measured from the down point, not
                                    // the previous move. For a down at (100,100), a move to
                                    // (104,105) gives 9 and is skipped, while (106,105) gives 11
                                    // and calls onPointDown; every later move at least that far
                                    // away calls it again.
                                    if (Math.abs(point.x - lastPoint.x)
                                            + Math.abs(point.y - lastPoint.y) < 10) {
                                        break;
                                    }
                                    // In full-image mode, moves only update the preview and the
                                    // traced path is drawn on the up.
                                    if (!fullImageMode) {
                                        onPointDown(point
                                                .toImageCoords(getGroundImage()
                                                        .getImageMatrix()));
                                    }
                                } else if (action == MotionEvent.ACTION_UP && !multiTouch) {
                                    // Up of a gesture that stayed single-touch: brush mode applies
                                    // at the lift point, and full-image mode draws the path that
                                    // partialView traced.
                                    hidePartialView();
                                    hideCursor();
                                    if (!fullImageMode && drawEnabled) {
                                        onPointDown(point
                                                .toImageCoords(getGroundImage()
                                                        .getImageMatrix()));
                                    } else if (drawEnabled && partialView != null) {
                                        if (partialView.groundPath != null
                                                && partialView.guidePaint != null) {
                                            drawPath(partialView.groundPath,
                                                    partialView.guidePaint);
                                        }
                                    }
                                    pointDown = false;
                                }
							}
							else if (pointerMode == 1)
							{
								// Moves only update the preview. The effect is applied once at the
								// lift point, and the break then skips the shared up handling so
								// refreshPreview runs only once.
								TouchPoint point = new TouchPoint(
										touchTracker.getX(0), touchTracker
										.getY(0));
								if (drawEnabled) {
                                    if (action == MotionEvent.ACTION_MOVE) {
                                        if (!multiTouch && pointDown) {
                                            showPartialAt(point);
                                            moveCursor(point);
                                        }
                                    }
                                }
								if (drawEnabled) {
                                    if (pointDown && action == MotionEvent.ACTION_UP) {
                                        showPartialAt(point);
                                        moveCursor(point);
                                        onPointDown(point
                                                .toImageCoords(getGroundImage().getImageMatrix()));
                                        pointDown = false;
                                        refreshPreview();
                                        hidePartialView();
                                        hideCursor();
                                        break;
                                    }
                                }
							}
							else if (pointerMode == 2)
							{
								TouchPoint point = new TouchPoint(
										touchTracker.getX(0), touchTracker
										.getY(0));
								if (drawEnabled) {
                                    showPartialAt(point);
                                    moveCursor(point);
                                }
								if (pointDown && action == MotionEvent.ACTION_UP) {
                                    if (drawEnabled && getGroundImage() != null) {
                                        hidePartialView();
                                        hideCursor();
                                        onLineDrag(lastPoint
                                                .toImageCoords(getGroundImage()
                                                        .getImageMatrix()), point
                                                .toImageCoords(getGroundImage()
                                                        .getImageMatrix()));
                                        // A real drag ends the stroke; a tap with no movement
                                        // returns false and leaves pointDown set.
                                        if (lastPoint.x != point.x || lastPoint.y != point.y) {
                                            pointDown = false;
                                            break;
                                        } else {
                                            return false;
                                        }
                                    }
                                }
							}

							// Shared finger-up handling for the branches that did not break out:
							// hide the preview and add a checkpoint.
							if (action == MotionEvent.ACTION_UP && drawEnabled) {
								hidePartialView();
								hideCursor();
								refreshPreview();
							}
						}
					}
					else
					{
						// With two or more pointers, the first two are forwarded to the screen
						// control as a pinch snapshot, flagged when the action is ACTION_UP, and
						// any stroke in progress is abandoned.
						hidePartialView();
						hideCursor();
						TouchPoint point1 = new TouchPoint(touchTracker.getX(0),
								touchTracker.getY(0));
						TouchPoint point2 = new TouchPoint(touchTracker.getX(1),
								touchTracker.getY(1));
						boolean tag = false;
						if (touchTracker.getAction() == MotionEvent.ACTION_UP)
						{
							tag = true;
						}
						TouchSnapshot controlSnapshot = new TouchSnapshot(
								2, point1, point2, tag);
						getScreenControl().handleTouchEvent(controlSnapshot);
						pointDown = false;
						multiTouch = true;
					}
				}

				return true;
		}

		return true;
	}

	/**
	 * Ends a compare press by unpressing the button, restoring the working bitmap unless
	 * keepBackup is set, and showing the hint title.
	 */
	protected void onTouchRelease()
	{
		touchView.setPressed(false);

        if (!keepBackup) {
			getScreenControl().setGroundBitmap(backupBitmap);
		}
		getLayoutController().setTitleRes(hintResId);
	}

	/**
	 * Hook that receives the touch point after toImageCoords with the ground image matrix; empty
	 * here.
	 */
	protected void onPointDown(TouchPoint point)
	{
	}

	/**
	 * Mode-2 hook that receives both ends converted the same way; empty here.
	 */
	protected void onLineDrag(TouchPoint start, TouchPoint end)
	{
	}

    /** Subclasses draw the finished selection path here. */
	protected void drawPath(Path groundPath, AlphaPaint guidePaint)
	{
	}

	/**
	 * Adds the current ground bitmap as an undo checkpoint; skipped in full-image mode.
	 */
	protected void refreshPreview() {
        if (!fullImageMode) {
            getLayoutController().getMosaicController().addCheckPoint(getGroundImage().getBitmap(), false);
        }
    }

	/**
	 * Maps progress 0..100 piecewise linearly: 0 gives minRadius, MIDDLE gives defaultRadius and
	 * 100 gives maxRadius. The upper offset 2*default-max makes the two segments meet at 50. With
	 * 5, 10 and 20, progress 75 gives 0+75*0.2=15 and 100 gives 20, and the cast truncates 25 to 7
	 * from 7.5.
	 */
	protected int calcRadius(int progress)
	{
		int radius = 0;
		if (progress == MIDDLE) {
            radius = defaultRadius;
        } else
		{
			float scale;
			int offset;
			if (progress > MIDDLE)
			{
				scale = (((float) maxRadius) - (float) defaultRadius);
				scale /= MIDDLE;
				offset = 2 * defaultRadius - maxRadius;
			} else
			{
				scale = (((float) defaultRadius) - (float) minRadius);
				scale /= MIDDLE;
				offset = minRadius;
			}
			radius = (int) (offset + progress * scale);
		}

		return radius;
	}

	/**
	 * Also clears the traced path, so each gesture starts a fresh one.
	 */
	protected void hidePartialView()
	{
		if (partialView != null) {
            partialView.setVisibility(View.GONE);
            partialView.resetPath();
        }
	}

	/**
	 * Centres the circle on a view point; does nothing when the panel, the point or the ground
	 * image is missing.
	 */
	protected void showPartialAt(TouchPoint point)
	{
		if (partialView == null || point == null) {
            return;
        }
		if (getScreenControl() == null || getScreenControl().getGroundImage() == null)
        {
            return;
        }

        partialView.setMidPoint(point);
		partialView.setVisibility(View.VISIBLE);
	}

    @Override
    public void undo() {
        if (getLayoutController().getMosaicController().undo()) {

        }
    }

    @Override
    public void redo() {
        if (getLayoutController().getMosaicController().redo()) {

        }
    }

	/**
	 * Live slider callback. It resizes the circle and the zoom view, then shows the circle at the
	 * view centre, raised by a dimension resource, as a size preview.
	 */
	@Override
	public void update(int degree)
	{
		currentRadius = calcRadius(degree);
		if (partialView != null)
		{
			partialView.setRadius((int) (currentRadius * radiusScale));
			if (cursorView != null) {
                cursorView.setRadius((int) (currentRadius * radiusScale));
            }
			showPartialAt(new TouchPoint(ImageEditor.viewWidth / 2,
					(ImageEditor.viewHeight / 2)
					- getLayoutController().getActivity().getResources().getDimension(R.dimen.k)));
		}
	}

	/**
	 * Snaps the released slider to the nearest quarter stop, so 40 becomes 50 and 12 becomes 0. It
	 * moves the seek bar only when the value changed, then applies the radius and hides the
	 * preview.
	 */
	@Override
	public void stopUpdate(int degree, boolean flag)
	{
		sliderProgress = degree;
		if (sliderProgress < 13)
        {
            sliderProgress = 0;
        }
        else if (sliderProgress >= 13 && sliderProgress < 37)
        {
            sliderProgress = 25;
        }
        else if (sliderProgress >= 37 & sliderProgress < 62)
        {
            sliderProgress = 50;
        }
        else if (sliderProgress >= 62 && sliderProgress < 87)
        {
            sliderProgress = 75;
        }
        else
        {
            sliderProgress = 100;
        }

		if (degree != sliderProgress) {
            degreeBarLayout.getSeekBar().setProgress(sliderProgress);
        }
		currentRadius = calcRadius(sliderProgress);
		if (partialView != null) {
            partialView.setRadius((int) (currentRadius * radiusScale));
        }
		if (cursorView != null) {
            cursorView.setRadius((int) (currentRadius * radiusScale));
        }
		hidePartialView();
	}

	@Override
	public void onClick(View v)
	{
        if (!UiLockManager.isAvailable()) {
            ToastUtils.showTop(R.string.ea);
        }
	}

	public void setDrawEnabled(boolean enabled)
	{
		this.drawEnabled = enabled;
	}

	/**
	 * Shows the magnifier at the touch converted by the image matrix, with the raw point as its
	 * target.
	 */
	protected void moveCursor(TouchPoint modelPoint)
	{
		if (!drawEnabled)
        {
            return;
        }
		if (modelPoint == null)
        {
            return;
        }
		if (getGroundImage() == null)
        {
            return;
        }
		TouchPoint point = modelPoint.toImageCoords(getGroundImage().getImageMatrix());
		if (cursorView != null) {
			cursorView.showZoomAtWithTarget((int) point.x, (int) point.y,
					getGroundImage().getImageMatrix(), modelPoint);
		}
	}

	protected void hideCursor()
	{
		if (cursorView != null) {
            cursorView.hideZoomViews();
        }
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isExtraMode()
	{
		return extraMode;
	}

	public void setExtraMode(boolean b)
	{
		extraMode = b;
	}
}
