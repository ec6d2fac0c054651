/*
 * Runs the interactive crop step of the photo editor. perform() freezes the ground image, adds the
 * ratio bar, overlay and corner handles, and lays out a starting crop rect. Touches on the image
 * then move, rotate and scale, or reshape that rect. onOk() or onCancel() tear it down again. All
 * gestures edit the static CropControl.corners array in place, and applyHandlePositions() copies
 * it to the views afterwards. perform() must run first, because every other method uses the
 * handles, overlay and bar it creates.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.MathUtils;
import cn.garrilix.lib.TouchHelper;
import cn.garrilix.lib.TouchHelperImpl;
import cn.garrilix.motu.image.CropControl;
import cn.garrilix.motu.image.CropOverlayView;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.layout.CropBarLayout;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.photowonder.CrashHandler;

import com.baidu.photowonder.R;

/**
 * Serves as the touch listener of the ground image view and as the bar's ratio listener. Both are
 * registered in perform(), so neither callback can fire before the objects they use exist.
 */
public class CropEffect extends BaseEffect implements View.OnTouchListener,
        CropBarLayout.CropScaleListener {
    /**
     * Handle views from the screen control. Handle i is drawn centred on CropControl.corners[i],
     * and indices 0 to 3 are the draggable corners. onOk() sets this to null.
     */
    private CropControl[] cropHandles = null;
    CropOverlayView cropOverlay;

    /**
     * Width-to-height ratio the rect must keep, with 0 meaning free. A value of 1.5 makes
     * updateCropHandles lay out a rect 1.5 times as wide as tall. It also makes corner drags scale
     * the whole rect instead of reshaping it.
     */
    private float aspectRatio = 0;

    protected TouchHelper touchHelper = new TouchHelperImpl();
    /**
     * Previous single-finger position. Each move takes its delta from this point and then
     * overwrites it, so deltas are per event rather than measured from the press.
     */
    private TouchPoint lastDownPoint = new TouchPoint();
    private TouchPoint currentPoint = new TouchPoint();

    /**
     * Current gesture: a corner value 0 to 3, modeTranslate, modeZoom or modeIdle. onTouch and
     * scaleCropRect tell gestures apart by value alone, so these values must stay distinct.
     */
    private int activeMode = -1;
    private final int modeZoom = 10;
    private final int modeTranslate = 5;
    private final int modeIdle = -1;

    // drag modes for the four corner handles
    private final int cornerIndexBottomRight = 2;
    /**
     * A press on handle 1 sets mode 0, handle 3 sets 1, handle 0 sets 2, and handle 2 sets 3.
     * scaleCropRect maps each value back to that same corner as the one being dragged.
     */
    private final int cornerIndexTopLeft = 0;
    private final int cornerIndexTopRight = 3;
    private final int cornerIndexBottomLeft = 1;

    /**
     * Positions of both fingers for the two-finger gesture, recorded on down and refreshed on each
     * move.
     */
    private TouchPoint startPoint0 = new TouchPoint();
    private TouchPoint lastPoint0 = new TouchPoint();
    private TouchPoint startPoint1 = new TouchPoint();
    private TouchPoint lastPoint1 = new TouchPoint();
    /**
     * Finger angle and distance at the previous event. After each move they take the current
     * values, so every event applies only its own change.
     */
    private double startAngle;
    private double currentAngle;
    private double startDistance;
    private double currentDistance;

    /**
     * Ratio bar, added to the menu in perform() and removed by releaseMenuLayout().
     */
    private CropBarLayout cropBar = null;

    public CropEffect(EditLayoutController layoutController) {
        super(layoutController);
        // This flag makes onOk() switch face detection back on after the crop is committed.
        mShouldDetectFace = true;
    }

    /**
     * Commits the crop. If the ground image view is visible, the screen control cuts the bitmap
     * from it. Otherwise the crop image's bitmap is copied and the ground view is made visible
     * again. In both cases the overlay is released, the content layout keeps only the ground image
     * view, the handles are dropped and the bar is removed.
     */
    @Override
    public boolean onOk() {
        if (getGroundImage().getImageView().getVisibility() == View.VISIBLE) {
            try {
                try {
                    Bitmap bmpDest = getScreenControl().cropBitmap();
                    getGroundImage().setBitmap(bmpDest);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (cropOverlay != null) {
                    cropOverlay.release();
                    cropOverlay = null;
                }
                getScreenControl().getContentLayout().removeAllViews();
                getScreenControl().getContentLayout().addView(getGroundImage()
                        .getImageView());
                for (int i = 0; i < cropHandles.length; ++i) {
                    cropHandles[i] = null;
                }
                cropHandles = null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                CrashHandler.reportCrash(getScreenControl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Bitmap.createBitmap(Bitmap) yields a separate bitmap holding the crop image's
            // pixels, and this becomes the ground image.
            Bitmap bmpDest = Bitmap.createBitmap(getScreenControl()
                    .getCropImage().getBitmap());

            getGroundImage().setBitmap(bmpDest);

            if (cropOverlay != null) {
                cropOverlay.release();
                cropOverlay = null;
            }
            getScreenControl().getContentLayout().removeAllViews();
            getScreenControl().getGroundImage().getImageView()
                    .setVisibility(View.VISIBLE);
            getScreenControl().getContentLayout().addView(getGroundImage()
                    .getImageView());
            for (int i = 0; i < cropHandles.length; ++i) {
                cropHandles[i] = null;
            }
            cropHandles = null;
        }
        releaseMenuLayout();
        // onCancel leaves this setting alone; only a commit restores face detection.
        if (mShouldDetectFace) {
            getScreenControl().getHandler().setFaceDetectEnabled(true);
        }
        return true;
    }

    /**
     * Discards the crop. The ground image view is shown again and becomes the only child of the
     * content layout, and its bitmap is unchanged.
     */
    @Override
    public boolean onCancel() {
        if (getGroundImage().getImageView().getVisibility() != View.VISIBLE) {
            getGroundImage().getImageView().setVisibility(View.VISIBLE);
        }
        if (cropOverlay != null) {
            cropOverlay.release();
            cropOverlay = null;
        }
        getScreenControl().getContentLayout().removeAllViews();
        getScreenControl().getContentLayout().addView(getGroundImage().getImageView());
        releaseMenuLayout();
        return true;
    }

    /**
     * Because of the null check, any call after the first does nothing.
     */
    private void releaseMenuLayout() {
        if (cropBar != null) {
            removeMenuLayout(cropBar);
            cropBar = null;
        }
    }

    /**
     * Entry point of the effect. The ground image's own panning and zooming are switched off so
     * that touches on its view only drive the crop rect through onTouch.
     */
    @Override
    public void perform() {
        getGroundImage().resetLayout();
        getGroundImage().setTranslatable(false);
        getGroundImage().setScalable(false);

        cropBar = new CropBarLayout(getLayoutController().getActivity(), null);
        cropBar.setScreenControl(getScreenControl());
        addMenuLayout(cropBar);
        cropBar.initialize();
        cropBar.setVisibility(View.VISIBLE);
        cropBar.setCropScaleChangedListener(this);
        cropOverlay = getScreenControl().createCropBar();

        cropHandles = getScreenControl().createRotateHandles();
        // The padding is half the width of handle 0's bitmap, which centres each handle on its
        // corner.
        CropControl.setPadding(cropHandles[0].bitmapWidth / 2);
        getGroundImage().getImageView().setOnTouchListener(this);

        updateCropHandles();
    }

    /**
     * Lays out a fresh rect inside the image as it appears on screen. The four bitmap corners are
     * mapped through the image matrix, opposite edges are averaged into a box, and a margin is
     * then taken off each side.
     */
    private void updateCropHandles() {
        float intialWidth = getGroundImage().bitmapWidth;
        float intialHeight = getGroundImage().bitmapHeight;
        TouchPoint leftPoint = new TouchPoint(0, 0).mapped(getGroundImage()
                .getImageMatrix());
        TouchPoint rightPoint = new TouchPoint(intialWidth, intialHeight)
                .mapped(getGroundImage().getImageMatrix());
        TouchPoint bottomLeftPoint = new TouchPoint(0, intialHeight)
                .mapped(getGroundImage().getImageMatrix());
        TouchPoint topRightPoint = new TouchPoint(intialWidth, 0)
                .mapped(getGroundImage().getImageMatrix());

        // leftPoint becomes the box's (left, top) and rightPoint its (right, bottom). For example,
        // mapped left-edge x values of 10 and 14 give a left of 12.
        leftPoint.x = (leftPoint.x + bottomLeftPoint.x) / 2;
        leftPoint.y = (leftPoint.y + topRightPoint.y) / 2;
        rightPoint.x = (topRightPoint.x + rightPoint.x) / 2;
        rightPoint.y = (rightPoint.y + bottomLeftPoint.y) / 2;

        float width = rightPoint.x - leftPoint.x;
        float height = rightPoint.y - leftPoint.y;
        float padx;
        float pady;
        // With a ratio, the side that limits the fit keeps a 10% margin and the other side is
        // padded to make the rect match the ratio exactly. Take a 1000 by 500 box with ratio 1: 1
        // × 500 is not above 1000, so pady is 50 and padx is (1000 − 400) / 2 = 300, leaving a 400
        // by 400 rect.
        if (aspectRatio != 0) {
            if (aspectRatio * height > width) {
                padx = width * 0.1f;
                pady = (height - width * 0.8f / aspectRatio) / 2;
            } else {
                pady = height * 0.1f;
                padx = (width - height * 0.8f * aspectRatio) / 2;
            }
        } else {
            // With a free ratio, every side gets a 10% margin, so the rect spans 80% of each
            // dimension.
            padx = width * 0.1f;
            pady = height * 0.1f;
        }

        // Corners start clockwise from top-left: 0 top-left, 1 top-right, 2 bottom-right, 3
        // bottom-left. Index 4 is the centre, which serves as the pivot for two-finger rotation
        // and scaling.
        CropControl.corners[0].set(leftPoint.x + padx,
                leftPoint.y + pady);
        CropControl.corners[2].set(rightPoint.x - padx,
                rightPoint.y - pady);
        // calculate the other two corners' points
        CropControl.corners[1].set(rightPoint.x - padx,
                leftPoint.y + pady);
        CropControl.corners[3].set(padx + leftPoint.x,
                rightPoint.y - pady);
        // calculate the rotate center point
        CropControl.corners[4].set(TouchPoint.midpoint(
                CropControl.corners[0],
                CropControl.corners[2]));
        CropControl.setPadding(cropHandles[0].bitmapWidth / 2);
        applyHandlePositions();
    }

    /**
     * Moves each handle's frame so its centre sits on its corner, then redraws the overlay and
     * refreshes the ground image matrix. Corner edits do not appear on screen until this runs.
     */
    private void applyHandlePositions() {
        for (int i = 0; i < cropHandles.length; ++i) {
            cropHandles[i].translateFrame(CropControl.corners[i].x
                    - CropControl.getPadding(), CropControl.corners[i].y
                    - CropControl.getPadding());
        }
        cropOverlay.invalidate();
        getGroundImage().refreshMatrix();
    }

    /**
     * Called by the bar. The ratio is stored only for a real choice, not the initial value, but
     * the rect is laid out again in both cases, which discards any edits the user made.
     */
    @Override
    public void onCropScaleChanged(float scale, boolean isInitialValue) {
        if (!isInitialValue) {
            aspectRatio = scale;
        }
        updateCropHandles();
        // Disables the bar view with id ix. The next press on the image enables it again.
        cropBar.setViewEnabled(R.id.ix, false);
        cropOverlay.setGroundControl(getScreenControl());
    }

    /**
     * Dispatches on the masked action. Down chooses the gesture, move applies it, and up ends it
     * and restores the handle image. Any other action returns the mode to idle.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        touchHelper.setEvent(event);
        int action = touchHelper.getAction();
        int count = touchHelper.getPointerCount();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Before a new gesture starts, the handle highlighted by the previous gesture gets its
            // normal image back, in case no up event reset it.
            if (activeMode == cornerIndexBottomRight) {
                updateHandleBitmap(0, false);
            } else if (activeMode == cornerIndexTopLeft) {
                updateHandleBitmap(1, false);
            } else if (activeMode == cornerIndexBottomLeft) {
                updateHandleBitmap(3, false);
            } else if (activeMode == cornerIndexTopRight) {
                updateHandleBitmap(2, false);
            }

            if (count == 1) {
                lastDownPoint.setPosition(touchHelper.getTouchX(0),
                        touchHelper.getTouchY(0));
                currentPoint.setPosition(touchHelper.getTouchX(0),
                        touchHelper.getTouchY(0));
                // Handles are hit-tested in the order 1, 3, 0, 2 with a tolerance of 20. Where
                // handle areas overlap on a small rect, the earlier one in this order wins. A
                // press that hits no handle moves the whole rect.
                if (cropHandles[1].containsPoint(
                        lastDownPoint, 20)) {
                    activeMode = cornerIndexTopLeft;
                    updateHandleBitmap(1, true);
                } else if (cropHandles[3].containsPoint(
                        lastDownPoint, 20)) {
                    activeMode = cornerIndexBottomLeft;
                    updateHandleBitmap(3, true);
                } else if (cropHandles[0].containsPoint(
                        lastDownPoint, 20)) {
                    activeMode = cornerIndexBottomRight;
                    updateHandleBitmap(0, true);
                } else if (cropHandles[2].containsPoint(
                        lastDownPoint, 20)) {
                    activeMode = cornerIndexTopRight;
                    updateHandleBitmap(2, true);
                } else {
                    activeMode = modeTranslate;
                }
            } else if (count == 2) {
                // With two pointers, the start points, angle and distance become the baseline for
                // rotating and scaling about the centre.
                activeMode = modeZoom;
                startPoint0.setPosition(touchHelper.getTouchX(0),
                        touchHelper.getTouchY(0));
                lastPoint0.setPosition(touchHelper.getTouchX(0),
                        touchHelper.getTouchY(0));
                startPoint1.setPosition(touchHelper.getTouchX(1),
                        touchHelper.getTouchY(1));
                lastPoint1.setPosition(touchHelper.getTouchX(1),
                        touchHelper.getTouchY(1));
                startAngle = MathUtils.angle(touchHelper);
                startDistance = MathUtils.distance(touchHelper);
            }
            cropBar.setViewEnabled(R.id.ix, true);
            handled = true;
            break;
        case MotionEvent.ACTION_UP:
            if (activeMode == cornerIndexBottomRight) {
                updateHandleBitmap(0, false);
            } else if (activeMode == cornerIndexTopLeft) {
                updateHandleBitmap(1, false);
            } else if (activeMode == cornerIndexBottomLeft) {
                updateHandleBitmap(3, false);
            } else if (activeMode == cornerIndexTopRight) {
                updateHandleBitmap(2, false);
            }
            activeMode = modeIdle;
            break;
        case MotionEvent.ACTION_MOVE:
            // Builds a rotation by the angle change and a scale by the distance ratio, both about
            // corners[4], and maps all five points through it. For example, a finger distance
            // going from 100 to 120 scales the rect by 1.2 about its centre.
            if (activeMode == modeZoom) {
                lastPoint0.setPosition(touchHelper.getTouchX(0),
                        touchHelper.getTouchY(0));
                lastPoint1.setPosition(touchHelper.getTouchX(1),
                        touchHelper.getTouchY(1));
                Matrix matrix = new Matrix();
                currentAngle = MathUtils.angle(touchHelper);
                currentDistance = MathUtils.distance(touchHelper);
                float scale = (float) (currentDistance / startDistance);
                matrix.postRotate((float) (currentAngle - startAngle),
                        CropControl.corners[4].x, CropControl.corners[4].y);
                matrix.postScale(scale, scale, CropControl.corners[4].x,
                        CropControl.corners[4].y);
                for (int i = 0; i < CropControl.corners.length; ++i) {
                    CropControl.corners[i] = CropControl.corners[i]
                            .mapped(matrix);
                }
                // When the rect is large enough, any corner that leaves the image (tolerance 20)
                // takes the step back: mapCopy maps all corners through the inverse of the same
                // matrix. When it is too small, the step is always taken back.
                if (CropControl.isLargeEnough(getScreenControl())) {
                    for (int i = 0; i < CropControl.corners.length; ++i) {
                        if (!getGroundImage().containsPoint(
                                CropControl.corners[i], 20)) {
                            for (int j = 0; j < CropControl.corners.length; ++j) {
                                CropControl.corners[j] = CropControl.corners[j]
                                        .mapCopy(matrix);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < CropControl.corners.length; ++i) {
                        CropControl.corners[i] = CropControl.corners[i]
                                .mapCopy(matrix);
                    }
                }

                // Rebasing here keeps each event to its own change. Without it, the rotation and
                // scale would compound on every move.
                startAngle = currentAngle;
                startDistance = currentDistance;

                applyHandlePositions();
            } else if (activeMode == modeTranslate) {
                currentPoint.setPosition(touchHelper.getTouchX(0),
                        touchHelper.getTouchY(0));
                float dx = currentPoint.x - lastDownPoint.x;
                float dy = currentPoint.y - lastDownPoint.y;
                // Applying x and y as separate steps lets the rect slide along an image edge. If
                // the x step would push a corner out, only that step is refused and the y step can
                // still apply.
                moveCropRegion(dx, dy);
                lastDownPoint.set(currentPoint);
                applyHandlePositions();
            } else if (activeMode == cornerIndexBottomRight
                    || activeMode == cornerIndexTopLeft
                    || activeMode == cornerIndexTopRight
                    || activeMode == cornerIndexBottomLeft) {
                currentPoint.setPosition(touchHelper.getTouchX(0),
                        touchHelper.getTouchY(0));
                // A move with no change in position skips the reshape and layout but still counts
                // as handled.
                if (currentPoint.x != lastDownPoint.x
                        || currentPoint.y != lastDownPoint.y) {
                    scaleCropRect(lastDownPoint, currentPoint);
                    lastDownPoint.set(currentPoint);
                    applyHandlePositions();
                } else {
                    handled = true;
                    break;
                }
            }
            handled = true;
            break;
        default:
            activeMode = modeIdle;
            break;
        }
        return handled;
    }

    /**
     * Swaps a handle's image: bitmap 1 from the screen control marks the handle being dragged, and
     * bitmap 2 is its normal look.
     */
    private void updateHandleBitmap(int position, boolean activeMode) {
        Bitmap bitmap;
        if (activeMode) {
            bitmap = getScreenControl().loadHandleBitmap(1);
        } else {
            bitmap = getScreenControl().loadHandleBitmap(2);
        }
        cropHandles[position].getImageView().setImageBitmap(bitmap);
        cropHandles[position].getImageView().invalidate();
    }

    /**
     * Reshapes the rect for a corner drag from p0 to p1 while the opposite corner, stopPoint,
     * stays put. The role variables are references into CropControl.corners, so set() edits the
     * shared corners directly. That is why copies are taken first, so the step can be undone.
     * Always returns true.
     */
    private boolean scaleCropRect(TouchPoint p0, TouchPoint p1) {
        float xVariety = p1.x - p0.x;
        float yVariety = p1.y - p0.y;
        TouchPoint startPoint = null;
        TouchPoint stopPoint = null;
        TouchPoint ifixPoint = null;
        TouchPoint jfixPoint = null;
        TouchPoint ipoint = new TouchPoint();
        TouchPoint jpoint = new TouchPoint();
        TouchPoint cpoint = new TouchPoint();
        TouchPoint oldACwise = null;
        TouchPoint oldBCwise = null;
        TouchPoint oldDiagonal = null;
        TouchPoint rotatePoint = CropControl.corners[4];
        TouchPoint oldRotatePoint = new TouchPoint(CropControl.corners[4]);
        TouchPoint newRotatePoint;
        // If the dragged corner is k, then ifix is k+1, stop is k+2 and jfix is k+3, modulo 4. For
        // example, mode 2 drags corner 0 against corner 2.
        if (activeMode == cornerIndexBottomRight) {
            startPoint = CropControl.corners[0];
            ifixPoint = CropControl.corners[1];
            stopPoint = CropControl.corners[2];
            jfixPoint = CropControl.corners[3];

            oldACwise = new TouchPoint(CropControl.corners[0]);
            oldDiagonal = new TouchPoint(CropControl.corners[1]);
            oldBCwise = new TouchPoint(CropControl.corners[3]);
        } else if (activeMode == cornerIndexTopLeft) {
            startPoint = CropControl.corners[1];
            ifixPoint = CropControl.corners[2];
            stopPoint = CropControl.corners[3];
            jfixPoint = CropControl.corners[0];

            oldACwise = new TouchPoint(CropControl.corners[1]);
            oldDiagonal = new TouchPoint(CropControl.corners[2]);
            oldBCwise = new TouchPoint(CropControl.corners[0]);
        } else if (activeMode == cornerIndexBottomLeft) {
            startPoint = CropControl.corners[3];
            ifixPoint = CropControl.corners[0];
            stopPoint = CropControl.corners[1];
            jfixPoint = CropControl.corners[2];

            oldACwise = new TouchPoint(CropControl.corners[3]);
            oldDiagonal = new TouchPoint(CropControl.corners[0]);
            oldBCwise = new TouchPoint(CropControl.corners[2]);
        } else if (activeMode == cornerIndexTopRight) {
            startPoint = CropControl.corners[2];
            ifixPoint = CropControl.corners[3];
            stopPoint = CropControl.corners[0];
            jfixPoint = CropControl.corners[1];

            oldACwise = new TouchPoint(CropControl.corners[2]);
            oldDiagonal = new TouchPoint(CropControl.corners[3]);
            oldBCwise = new TouchPoint(CropControl.corners[1]);
        }

        // Free ratio: the dragged corner follows the finger, and the two neighbours slide along
        // their sides toward or away from stopPoint. The y of jrPoint, taken from side start–jfix,
        // times the drag length is taken off side stop–ifix, and the reverse holds for irPoint.
        if (aspectRatio == 0) { // free aspect ratio
            cpoint.set(startPoint);
            cpoint.offset(xVariety, yVariety);
            TouchPoint ipfix = new TouchPoint(ifixPoint.x - startPoint.x,
                    ifixPoint.y - startPoint.y);
            TouchPoint jpfix = new TouchPoint(jfixPoint.x - startPoint.x,
                    jfixPoint.y - startPoint.y);
            TouchPoint irPoint = TouchPoint.intersect(new TouchPoint(xVariety,
                    yVariety), ipfix, new TouchPoint());
            TouchPoint jrPoint = TouchPoint.intersect(new TouchPoint(xVariety,
                    yVariety), jpfix, new TouchPoint());

            float orgDistance = TouchPoint.distance(startPoint, cpoint);
            float irdistance = jrPoint.y * orgDistance;
            float jrdistance = irPoint.y * orgDistance;

            float idistance = TouchPoint.distance(stopPoint, ifixPoint);
            float jdistance = TouchPoint.distance(stopPoint, jfixPoint);
            Matrix m = new Matrix();
            // Scaling about stopPoint by (side − shrink) / side moves ifix along its side. A side
            // of 200 with a shrink of 20 gives 0.9, leaving ifix 180 from stopPoint.
            float scale = (idistance - irdistance) / idistance;
            m.setScale(scale, scale, stopPoint.x, stopPoint.y);
            ipoint = ifixPoint.mapped(m);
            m.reset();
            scale = (jdistance - jrdistance) / jdistance;
            m.setScale(scale, scale, stopPoint.x, stopPoint.y);
            jpoint = jfixPoint.mapped(m);
            // The new centre is the midpoint of the new diagonal running from stopPoint to the
            // dragged corner.
            newRotatePoint = TouchPoint.midpoint(stopPoint, cpoint);
        } else { // keep the aspect ratio fixed
            // Fixed ratio: the drag becomes a single factor, and every point, centre included, is
            // scaled by it about stopPoint, so shape and ratio are kept. With a 500 diagonal and
            // roratio 50, allratio is 1.1, so each point moves 10% further from stopPoint.
            TouchPoint updatePoint = new TouchPoint(startPoint);
            TouchPoint rPoint = new TouchPoint(xVariety, yVariety);
            TouchPoint fixPoint = new TouchPoint(startPoint.x - stopPoint.x,
                    startPoint.y - stopPoint.y);
            updatePoint.offset(xVariety, yVariety);
            TouchPoint intersectionPoint = TouchPoint.intersect(fixPoint,
                    rPoint, new TouchPoint());
            float fixdistance = TouchPoint.distance(startPoint, stopPoint);
            float updatedistance = TouchPoint.distance(startPoint, updatePoint);
            float roratio = intersectionPoint.y * updatedistance;
            float allratio = (roratio + fixdistance) / fixdistance;
            Matrix matrix = new Matrix();
            matrix.postScale(allratio, allratio, stopPoint.x, stopPoint.y);
            cpoint = startPoint.mapped(matrix);
            ipoint = ifixPoint.mapped(matrix);
            jpoint = jfixPoint.mapped(matrix);
            newRotatePoint = rotatePoint.mapped(matrix);
        }
        // The step is committed only if all three moved corners lie inside the image within a
        // tolerance of 20. Otherwise it is ignored as a whole.
        if (getGroundImage().containsPoint(cpoint, 20)
                && getGroundImage().containsPoint(jpoint, 20)
                && getGroundImage().containsPoint(ipoint, 20)) {
            startPoint.set(cpoint);
            jfixPoint.set(jpoint);
            ifixPoint.set(ipoint);
            rotatePoint.set(newRotatePoint);
        }
        // A rect that has become too small is restored from the copies, whether or not the step
        // was committed.
        if (!CropControl.isLargeEnough(getScreenControl())) {
            startPoint.set(oldACwise);
            jfixPoint.set(oldBCwise);
            ifixPoint.set(oldDiagonal);
            rotatePoint.set(oldRotatePoint);
        }
        return true;
    }

    private void moveCropRegion(float x, float y) {
        translateHandles(x, 0);
        translateHandles(0, y);
    }

    /**
     * Moves all five points as one unit. Shifted copies are checked first, and the corners are
     * overwritten only if every copy lies inside the image within a tolerance of 20. A refused
     * step leaves the rect as it was.
     */
    private void translateHandles(float dx, float dy) {
        TouchPoint[] newPoints = new TouchPoint[5];
        for (int i = 0; i < newPoints.length; ++i) {
            newPoints[i] = new TouchPoint();
            newPoints[i].set(CropControl.corners[i]);
            newPoints[i].offset(dx, dy);
        }

        for (int i = 0; i < CropControl.corners.length; ++i) {
            if (!getGroundImage().containsPoint(newPoints[i], 20)) {
                for (int j = 0; j < newPoints.length; ++j) {
                    newPoints[j] = null;
                }
                return;
            }
        }
        for (int i = 0; i < CropControl.corners.length; ++i) {
            CropControl.corners[i].set(newPoints[i]);
        }
        for (int i = 0; i < newPoints.length; ++i) {
            newPoints[i] = null;
        }
    }
}
