package cn.garrilix.motu.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.MathUtils;
import cn.garrilix.lib.Sentinel;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.lib.logging.UiHandler;
import cn.garrilix.motu.dailog.ConfirmDialog;
import cn.garrilix.motu.dailog.DialogUtils;
import cn.garrilix.motu.effectlib.BaseEffect;
import cn.garrilix.motu.effectlib.ZoomViewHolder;
import cn.garrilix.motu.image.text.TextBubble;
import cn.garrilix.motu.image.text.TextControl;
import cn.garrilix.motu.image.text.TextInputActivity;
import cn.garrilix.motu.image.text.TextModel;
import cn.garrilix.motu.layout.CropBarLayout;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.photowonder.CrashHandler;
import cn.garrilix.motu.photowonder.MotuToastDialog;
import cn.garrilix.motu.photowonder.PhotoWonder;

import com.facebook.ads.R;

import java.util.ArrayList;
import java.util.List;

public class ImageEditor implements View.OnTouchListener {
    /**
     * Static editing-area size: init sets it to the full screen, computeLayoutParams later
     * overwrites it with the area left between the bars, and addTextControl reads viewHeight to
     * place the first text.
     */
    public static int viewWidth;
    public static int viewHeight;
    private ViewGroup.LayoutParams mTopBarParams;
    private ViewGroup.LayoutParams mBottomMenuParams;
    private ImageView mBlurView;
    private TouchPoint mDownPoint;
    public BaseEffect mEffect;
    /**
     * Selection remembered outside the current gesture; the sticker, crop and text routines copy
     * it into mSavedSelection and fall back to it when a non-tap touch misses every control. Both
     * removal methods reset it to -1.
     */
    public int mControlActiveStickerIndex;
    public MaskView mMaskView;
    public CanvasImageView mCanvasView;
    /**
     * Image matrix of the top control, captured just before a delete tap removes that control.
     */
    public Matrix rotateMatrix;
    /**
     * Finger distance and angle from the previous two-finger event; each new event compares its
     * own values against these to get the step's scale and rotation, then replaces them.
     */
    private float mLastDistance;
    private float mCurDistance;
    private double mLastAngle;
    private double mCurAngle;
    /**
     * Copy of mControlActiveStickerIndex, refreshed on each event until a gesture starts using it,
     * so the fallback choice stays fixed for the rest of that gesture.
     */
    private int mSavedSelection;
    /**
     * Position in mControlList of the text whose input screen startTextEdit opened;
     * updateEditingText writes the returned text there, and removeTextAt sets it to -1 when it
     * removes a text during an edit.
     */
    private int mActiveTextIndexOnControlList;
    private PointListener mPointListener;
    /**
     * Same values as the negative literals the find methods return: -2 makes a drag scale and
     * rotate the selected control, -3 deletes it on tap, and -4 and -5 are further bar areas. The
     * routines compare against the literals, not these fields.
     */
    public final int HIT_NONE = -1;
    public final int HIT_SCALE_BUTTON = -2;
    public final int HIT_DELETE_BUTTON = -3;
    public final int HIT_FLIP_BUTTON = -4;
    public final int HIT_OUTSIDE = -5;
    public final int HINT_FIRST = 1;
    public final int HINT_SECOND = 2;
    public final int HINT_THIRD = 3;
    public final int MODE_FIRST = 1;
    public final int MODE_SECOND = 2;
    public final int MODE_THIRD = 3;
    private final String TAG = "SaveAndShareCompareActivity";
    /**
     * Overlay controls in drawing order: the last entry is topmost, hit tests scan from the end,
     * and the point handles in mTextColorControlArr live here as well as in that array.
     */
    private ArrayList<ImageControl> mControlList = new ArrayList<>();
    /**
     * Bars drawn next to the selected control: mTextBar in text mode, mPreviewBar in crop mode and
     * mStickerBar in sticker mode; each is built by its own create method and stays null until
     * then.
     */
    public DualImageControl mTextBar = null;
    public PreviewOverlayControl mPreviewBar = null;
    /**
     * mContentLayout holds the ground view and every control view; mOverlayLayout is a separate
     * container used only by the overlay add and remove methods.
     */
    public RelativeLayout mContentLayout = null;
    public RelativeLayout mOverlayLayout = null;
    public ToggleImageControl mStickerBar = null;
    /**
     * Mode flags read by handleTouchEvent: IsSticker wins over mIsOpenTextLayout, which wins over
     * mCropMode, and setStickerOn and setTextOn keep the first two from both being on.
     */
    public Boolean IsSticker = false;
    public Boolean mIsOpenTextLayout = false;
    public Boolean mIsLocked = false;
    public Boolean mIsAnimating = false;
    public Boolean mIsCropping = false;
    public Boolean mControlsVisible = true;
    private boolean mSkipLayout = false;
    public Boolean mIsTouchUp = false;
    /**
     * Point-handle controls built by createControls and indexed like mControlPoints; each handle's
     * tag is its index as a decimal string, which is how a drag is tied back to its stored point.
     */
    public ScaleRotateControl[] mTextColorControlArr = null;
    public Boolean mIsScaling = false;
    public Boolean mIsDeleteButtonPressed = false;
    public Boolean mTouchedEmpty = false;
    public Boolean mUseSavedSelection = false;
    public Boolean mIsDoubleFinger = false;
    /**
     * True while no control has been shown in the current gesture; the first event that selects
     * something, presses delete or scales shows every control once and clears it, and touch-up
     * sets it back.
     */
    public Boolean mReset = true;
    /**
     * True only on the event where the pointer count changed, the start of a one- or two-finger
     * phase; routines decide the selection only at that moment.
     */
    public Boolean mIsFirstTouch = false;
    /**
     * Selected control index, kept across events and used for the actual transform; -1 means none.
     */
    public int mImageControlLastIndex = -1;
    public int mControlActiveTextIndex = -1;
    /**
     * Flipped each time a control is moved to the end of the list, and set back to true when a
     * delete empties the list.
     */
    public boolean mTextToTheTopImageControlList = true;
    /**
     * Hit-test result for the current event: a list index, -1 for a miss, or a negative bar code.
     */
    public int mImageControlCurIndex = -1;
    /**
     * True from startTextEdit until the text is written back or the edit is cleared; while true,
     * transformStickers does not change the selection on new touches.
     */
    public boolean mIsEditingStickerState = false;
    /**
     * Set when a touch begins on the text that was already selected; a later single-tap release
     * with it set opens that text for editing.
     */
    public boolean mIsAddSticker = false;
    boolean mExtraFlag = false;
    boolean mTextBarWasVisible = false;
    boolean mIsEditStickerState = true;
    private GroundImage mGroundImage = null;
    /**
     * Wrapper around a separate view that shows crop results; it starts on the ground bitmap and
     * is kept out of the layout until a preview.
     */
    private ImageControl mCropImage = null;
    private SelectionOverlayView mSelectionView = null;
    private Activity mActivity = null;
    private EditLayoutController mLayoutController = null;
    private CropOverlayView mCropOverlay = null;
    /**
     * Five handle controls from createRotateHandles, allocated once and refilled on each call.
     */
    private CropControl[] mCropControls = null;
    private boolean mCropMode = false;
    private Boolean mPointMode = false;
    private Boolean mPointAdjustMode = false;
    private Boolean mIsMoving = false;
    private Boolean mControlsWereVisible = false;
    private GestureDetector mGestureDetector = null;
    /**
     * Whether the finger has left the touch-slop circle around mDownPoint in the current gesture;
     * before that, transformTextControl does not move the control.
     */
    private boolean mHasMoved = false;
    /**
     * Cascade offset in pixels for new stickers and texts, so each new one lands 40 further right
     * and down than the previous one.
     */
    private int mOffset = 0;
    private ControlListener mControlListener = null;
    /**
     * Image-space positions of the point handles, one per handle in createControls order; drags in
     * point modes write new positions back here by tag.
     */
    private ArrayList<Point> mControlPoints = null;
    private Point[] mFirstPointCache = null;
    private Point[] mSecondPointCache = null;
    /**
     * Pointer count of the previous event; a change makes handleTouchEvent rebase its last-point
     * state so a new finger does not cause a jump. Release sets it to 0.
     */
    private int mLastPointerCount = 0;
    /**
     * Set when the pointer count changes; the next one- or two-finger branch takes the current
     * fingers as its baseline and produces no movement on that event.
     */
    private Boolean mResetSingle = false;
    private Boolean mResetMulti = false;
    /**
     * Last, current, start and end finger positions; mStartPoint1 and mEndPoint1 are the previous
     * and current first-finger positions handed to the transform routines and used for hit tests.
     */
    private TouchPoint mLastPoint1 = new TouchPoint();
    private TouchPoint mLastPoint2 = new TouchPoint();
    private TouchPoint mCurPoint1 = new TouchPoint();
    private TouchPoint mCurPoint2 = new TouchPoint();
    private TouchPoint mStartPoint1 = new TouchPoint();
    private TouchPoint mEndPoint1 = new TouchPoint();
    private TouchPoint mStartPoint2 = new TouchPoint();
    private TouchPoint mEndPoint2 = new TouchPoint();
    /**
     * Makes the first two-finger step after a baseline report zero rotation.
     */
    private boolean mFirstRotate = true;
    /**
     * Cleared at the start of each onTouch; it is true for the rest of that dispatch only if
     * onSingleTap runs after the clear.
     */
    private Boolean mIsSingleTap = false;
    private UiHandler mHandler = new UiHandler(this);

    /**
     * Point-mode flag; in sticker mode it routes touches to transformTextBubble.
     */
    public Boolean getFlagP() {
        return mPointMode;
    }

    public void setPointListener(PointListener listener) {
        this.mPointListener = listener;
    }

    public EditLayoutController getLayoutController() {
        return mLayoutController;
    }

    /**
     * Must be called before any other method. Ground and crop wrappers start on the same bitmap
     * object, and the ground view's layout is reset before the touch listener is bound.
     */
    public void init(EditLayoutController layoutController, Bitmap bitmap) {
        viewWidth = DisplayUtil.getScreenWidth();
        viewHeight = DisplayUtil.getScreenHeight();
        this.mLayoutController = layoutController;
        mActivity = this.mLayoutController.getActivity();
        ImageView groundView = (ImageView) mActivity.findViewById(R.id.image);
        mGroundImage = new GroundImage(groundView, bitmap, this);
        ImageView cropView = (ImageView) mActivity.findViewById(com.baidu.photowonder.R.id.n1);
        mCropImage = new GroundImage(cropView, mGroundImage.getBitmap(), this);
        mContentLayout = (RelativeLayout) mActivity.findViewById(com.baidu.photowonder.R.id.n0);
        mOverlayLayout = (RelativeLayout) mActivity.findViewById(com.baidu.photowonder.R.id.mu);
        mGroundImage.resetLayout();
        // The crop view stays out of the layout until showCropPreview adds it, and endCrop takes
        // it out again.
        mContentLayout.removeView(mCropImage.getImageView());
        mBlurView = (ImageView) mActivity.findViewById(com.baidu.photowonder.R.id.mv);
        // The blur is built off the UI thread on the shared thread-pool executor, so it runs
        // alongside other AsyncTasks instead of queuing behind them.
        new BlurTask(mActivity, mBlurView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
        // The detector belongs to the ground image; onTouch feeds every event to it before doing
        // anything else.
        mGestureDetector = mGroundImage.getGestureDetector();
        bindTouchListener();
    }

    public UiHandler getHandler() {
        return mHandler;
    }

    /**
     * Re-runs the ground layout, makes this editor the ground view's touch listener and the ground
     * image the detector's double-tap listener. Exceptions are printed and dropped, so a call
     * before init leaves touch unbound instead of throwing.
     */
    public void bindTouchListener() {
        try {
            mGroundImage.resetLayout();
            mGroundImage.getImageView().setOnTouchListener(this);
            mGestureDetector.setOnDoubleTapListener(mGroundImage);
            // Long-press detection is off, so a finger held still is never reported as a long
            // press.
            mGestureDetector.setIsLongpressEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GestureDetector getGestureDetector() {
        return mGestureDetector;
    }

    /**
     * Builds the sticker-mode bar, which transformControls shows at the selected index and toggles
     * on empty taps.
     */
    public void prepareFrameBar() {
        createFrameBar();
    }

    /**
     * Same two-view, two-drawable construction as createStickerBar and createBubbleBar; only the
     * control type and the field it is stored in differ.
     */
    private void createFrameBar() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-2, -2);
        ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(layoutParams);
        // MATRIX scale type lets the control position its bitmap through the view's image matrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap bitmap = ((BitmapDrawable) mActivity.getResources().getDrawable(com.baidu.photowonder.R.drawable.ob))
                .getBitmap();
        ImageView imageView2 = new ImageView(mActivity);
        imageView2.setLayoutParams(layoutParams);
        imageView2.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap bitmap2 = ((BitmapDrawable) mActivity.getResources().getDrawable(com.baidu.photowonder.R.drawable.o9))
                .getBitmap();
        mStickerBar = new ToggleImageControl(imageView, bitmap, imageView2, bitmap2, this);
    }

    /**
     * Adds a sticker above every existing control, cascaded from the previous one, shows the
     * sticker and preview bars on it and makes it the selection. A null bitmap returns null and
     * changes nothing.
     */
    public ScaleRotateControl addBitmapControl(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // With a 900-pixel-wide ground view the limit is 300: offsets run 40, 80, up to 280, and
        // the eighth add reaches 320, so the offset restarts at half the bitmap width minus 450,
        // which is -350 for a 200-pixel-wide bitmap.
        mOffset += 40;
        if (mOffset >= getGroundImage().getImageView().getWidth() / 3) {
            mOffset = bitmap.getWidth() / 2 - getGroundImage().getImageView().getWidth() / 2;
        }
        ImageView imageView = new ImageView(mActivity);
        ScaleRotateControl scaleRotateControl = new ScaleRotateControl(imageView, bitmap, this);
        addView(imageView);
        mControlList.add(scaleRotateControl);
        scaleRotateControl.translate(mOffset, mOffset);
        if (mStickerBar != null) {
            mStickerBar.show(mControlList.size() - 1);
        }
        if (mPreviewBar != null) {
            mPreviewBar.show(mControlList.size() - 1);
        }
        scaleRotateControl.refreshMatrix();
        // The current hit is cleared and the last index points at the new control, so it stays
        // selected until the next touch decides again.
        mImageControlCurIndex = -1;
        mImageControlLastIndex = mControlList.size() - 1;
        return scaleRotateControl;
    }

    /**
     * Adds a text control and its bubble view at the top of the stack and selects it; the text bar
     * must already exist from createStickerBar, since it is shown without a null check. The first
     * text in an empty list is lifted above its default position, later ones follow the shared
     * cascade.
     */
    public TextControl addTextControl(Bitmap bitmap, TextModel textModel) {
        mOffset += 40;
        if (mOffset >= getGroundImage().getImageView().getWidth() / 3) {
            mOffset = bitmap.getWidth() / 2 - getGroundImage().getImageView().getWidth() / 2;
        }
        ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        TextControl textControl = new TextControl(imageView, bitmap, textModel, this);
        addView(imageView);
        // The bubble view is added after the image view so it draws on top of it.
        addView(textControl.getBubble());
        mControlList.add(textControl);
        int size = mControlList.size();
        if (size == 1) {
            // Integer half height times 0.4: a viewHeight of 1000 gives 200, so the text moves up
            // 200 and the cascade continues from 200, putting a second text at 240 if that stays
            // under the width limit.
            int offsetY = (int) (viewHeight / 2 * 0.4);
            textControl.translate(0.0F, -offsetY);
            mOffset = offsetY;
        } else {
            textControl.translate(mOffset, mOffset);
        }
        mTextBar.show(size - 1);
        textControl.refreshMatrix();
        mImageControlCurIndex = -1;
        mImageControlLastIndex = size - 1;
        return textControl;
    }

    /**
     * Adds three controls placed from one base matrix, each offset by its own point; the first two
     * show bitmap and the third bitmap2. The list order is the second view's control, then the
     * first, then the third, so the first view's control sits in the middle. The selection is
     * cleared afterwards.
     */
    public void addImageControls(Bitmap bitmap, Bitmap bitmap2, Point point, Point point2, Point point3, Matrix matrix, int yoff, int xoff) {
        ImageView imageView = new ImageView(mActivity);
        ImageView imageView2 = new ImageView(mActivity);
        ImageView imageView3 = new ImageView(mActivity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-2, -2);
        imageView.setLayoutParams(layoutParams);
        imageView2.setLayoutParams(layoutParams);
        imageView3.setLayoutParams(layoutParams);
        Point point4 = new Point();
        point4.x = 0;
        point4.y = 0;
        // All three share one (0,0) point.
        ScaleRotateControl scaleRotateControl = new ScaleRotateControl(imageView, bitmap, point4, this);
        ScaleRotateControl scaleRotateControl2 = new ScaleRotateControl(imageView2, bitmap, point4, this);
        ScaleRotateControl scaleRotateControl3 = new ScaleRotateControl(imageView3, bitmap2, point4, this);
        addView(imageView);
        addView(imageView2);
        addView(imageView3);
        mControlList.add(scaleRotateControl2);
        mControlList.add(scaleRotateControl);
        mControlList.add(scaleRotateControl3);
        Matrix matrix2 = new Matrix();
        matrix2.set(matrix);
        // preTranslate shifts in the control's own coordinates before the base matrix applies,
        // with half of yoff taken off y: a point (10, 50) and yoff 20 give a pre-translation of
        // (10, 40).
        matrix2.preTranslate(point.x, point.y - yoff / 2);
        scaleRotateControl.setMatrix(matrix2);
        scaleRotateControl.refreshMatrix();
        Matrix matrix3 = new Matrix();
        matrix3.set(matrix);
        matrix3.preTranslate(point2.x, point2.y - yoff / 2);
        scaleRotateControl2.setMatrix(matrix3);
        scaleRotateControl2.refreshMatrix();
        Matrix matrix4 = new Matrix();
        matrix4.set(matrix);
        matrix4.preTranslate(point3.x, point3.y - yoff / 2);
        scaleRotateControl3.setMatrix(matrix4);
        mImageControlCurIndex = -1;
        mImageControlLastIndex = -1;
    }

    /**
     * Removes every point handle from the layout and mControlList, releases it, and drops the two
     * point caches. mControlPoints is left as it is, so updateControlPoint can still replace
     * points but finds no handles to move.
     */
    public void clearControlsAndBuild() {
        if (mTextColorControlArr != null) {
            for (int i = 0; i < mTextColorControlArr.length; i++) {
                if (mTextColorControlArr[i] != null) {
                    mContentLayout.removeView(mTextColorControlArr[i].getImageView());
                    mControlList.remove(mTextColorControlArr[i]);
                    mTextColorControlArr[i].release();
                    mTextColorControlArr[i] = null;
                }
            }
            mTextColorControlArr = null;
        }
        if (mFirstPointCache != null) {
            for (int i2 = 0; i2 < mFirstPointCache.length; i2++) {
                mFirstPointCache[i2] = null;
            }
            mFirstPointCache = null;
        }
        if (mSecondPointCache != null) {
            for (int i3 = 0; i3 < mSecondPointCache.length; i3++) {
                mSecondPointCache[i3] = null;
            }
            mSecondPointCache = null;
        }
    }

    /**
     * Replaces the stored point at index and moves the handle whose tag equals index so its bitmap
     * centre lands on that point as mapped through the ground matrix, then scales it by scale
     * about that centre. mControlPoints must be non-null and index inside it; returns the handle
     * array, or null when there is none.
     */
    public ScaleRotateControl[] updateControlPoint(int index, Point point, float scale) {
        mControlPoints.remove(index);
        mControlPoints.add(index, point);
        if (mTextColorControlArr != null) {
            // The copy only supplies the handle size; every handle shares the bitmap decoded in
            // createControls.
            Bitmap bitmap = BitmapUtils.copyBitmap(mTextColorControlArr[0].getBitmap(), false);
            for (ScaleRotateControl control : mTextColorControlArr) {
                if (control != null) {
                    Integer tagCode = Integer.parseInt(control.getTag());
                    if (tagCode.intValue() == index) {
                        Matrix matrix = new Matrix();
                        matrix.set(getGroundImage().getImageMatrix());
                        // With an identity ground matrix and a 40×40 handle, the centre is (20,20)
                        // and the target (100,60), so the matrix moves by (80,40); the centre then
                        // maps to (100,60) and the scale is applied around it, keeping the handle
                        // centred on the point.
                        Point centerPoint = TouchPoint.mapPoint(new Point(bitmap.getWidth() / 2, bitmap.getHeight() / 2), matrix);
                        Point targetPoint = TouchPoint.mapPoint(new Point(point.x, point.y), matrix);
                        matrix.postTranslate(targetPoint.x - centerPoint.x, targetPoint.y - centerPoint.y);
                        Point tmpPoint = TouchPoint.mapPoint(new Point(bitmap.getWidth() / 2, bitmap.getHeight() / 2), matrix);
                        matrix.postScale(scale, scale, tmpPoint.x, tmpPoint.y);
                        mTextColorControlArr[tagCode.intValue()].setMatrix(matrix);
                        mTextColorControlArr[tagCode.intValue()].refreshMatrix();
                        mTextColorControlArr[tagCode.intValue()].setTag("" + tagCode);
                        mImageControlCurIndex = -1;
                        mImageControlLastIndex = -1;
                    }
                }
            }
        }
        return mTextColorControlArr;
    }

    /**
     * Rebuilds the point handles: old points and handles are dropped, then one ScaleRotateControl
     * per point is created, centred on its point through baseMatrix, tagged with its index and
     * appended to mControlList above existing controls. Returns the new array, indexed like
     * points.
     */
    public ScaleRotateControl[] createControls(ArrayList<Point> points, float scale, Matrix baseMatrix, int styleId, int resId, int pressedResId) {
        if (mControlPoints != null) {
            mControlPoints.clear();
            mControlPoints = null;
        }
        mControlPoints = new ArrayList<>();
        if (mTextColorControlArr != null) {
            for (ScaleRotateControl scaleRotateControl : mTextColorControlArr) {
                if (scaleRotateControl != null) {
                    removeView(scaleRotateControl.getImageView());
                    mControlList.remove(scaleRotateControl);
                    scaleRotateControl.release();
                }
            }
            mTextColorControlArr = null;
        }
        mTextColorControlArr = new ScaleRotateControl[points.size()];
        // Both bitmaps are decoded once and shared by every handle; the pressed one is attached
        // only when its resource differs from the normal one.
        Bitmap normalBit = BitmapFactory.decodeResource(mActivity.getResources(), resId);
        Bitmap pressIdBit = BitmapFactory.decodeResource(mActivity.getResources(), pressedResId);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-2, -2);
        for (int i = 0; i < points.size(); i++) {
            // The point is copied, so later changes to the caller's list do not move the stored
            // position.
            mControlPoints.add(new Point(points.get(i)));
            ImageView controlView = new ImageView(mActivity);
            controlView.setLayoutParams(layoutParams);
            mTextColorControlArr[i] = new ScaleRotateControl(controlView, normalBit, this);
            if (pressedResId != resId) {
                mTextColorControlArr[i].setPressedBitmap(pressIdBit);
            }
            addView(controlView);
            Matrix matrix = new Matrix();
            matrix.set(baseMatrix);
            // Same centring as updateControlPoint: the bitmap centre is translated onto the mapped
            // point, then scaled about its new position.
            Point cheesePoint = TouchPoint.mapPoint(new Point(normalBit.getWidth() / 2, normalBit.getHeight() / 2), matrix);
            Point point2 = TouchPoint.mapPoint(new Point(points.get(i).x, points.get(i).y), matrix);
            matrix.postTranslate(point2.x - cheesePoint.x, point2.y - cheesePoint.y);
            Point tmpPoint = TouchPoint.mapPoint(new Point(normalBit.getWidth() / 2, normalBit.getHeight() / 2), matrix);
            matrix.postScale(scale, scale, tmpPoint.x, tmpPoint.y);
            mTextColorControlArr[i].setMatrix(matrix);
            mTextColorControlArr[i].refreshMatrix();
            mTextColorControlArr[i].setTag("" + i);
            mControlList.add(mTextColorControlArr[i]);
            mImageControlCurIndex = -1;
            mImageControlLastIndex = -1;
        }
        return mTextColorControlArr;
    }

    /**
     * Creates a drawing mask sized to the editing area and given the ground matrix so it lines up
     * with the photo; being added last, it draws above the other content.
     */
    public MaskView createMaskView() {
        ViewGroup.LayoutParams layoutParams = computeLayoutParams();
        mMaskView = new MaskView(mActivity, true, mLayoutController);
        mMaskView.setLayoutParams(layoutParams);
        Matrix groundMatrix = mGroundImage.getImageMatrix();
        mMaskView.setImageMatrix(groundMatrix);
        addView(mMaskView);
        return mMaskView;
    }

    /**
     * Returns layout params for the editing area and, as a side effect, stores that size in the
     * static viewWidth and viewHeight. A 1080×1920 screen with a 120-pixel top bar, a 200-pixel
     * bottom menu, g5 of 40 and g4 of 20 gives 1040×1560. The bar heights come from their layout
     * params, so those must hold pixel sizes for the subtraction to mean anything.
     */
    private ViewGroup.LayoutParams computeLayoutParams() {
        mTopBarParams = mLayoutController.getMainTopBar().getLayoutParams();
        mBottomMenuParams = mLayoutController.getBottomMenu().getLayoutParams();
        int dimensionPixelSize = mActivity.getResources().getDimensionPixelSize(com.baidu.photowonder.R.dimen.g4);
        int dimensionPixelSize2 = mActivity.getResources().getDimensionPixelSize(com.baidu.photowonder.R.dimen.g5);
        viewHeight = DisplayUtil.getScreenHeight() - mTopBarParams.height - mBottomMenuParams.height - dimensionPixelSize2;
        viewWidth = DisplayUtil.getScreenWidth() - dimensionPixelSize * 2;
        return new ViewGroup.LayoutParams(viewWidth, viewHeight);
    }

    /**
     * Creates a canvas view and a mask view of the editing-area size, both given the ground
     * matrix; the canvas is added first so the mask draws above it. Only the mask is returned; the
     * canvas stays reachable through mCanvasView.
     */
    public MaskView createEffectViews() {
        ViewGroup.LayoutParams layoutParams = computeLayoutParams();
        mMaskView = new MaskView(mActivity, false, mLayoutController);
        mMaskView.setLayoutParams(layoutParams);
        Matrix groundMatrix = mGroundImage.getImageMatrix();
        mMaskView.setImageMatrix(groundMatrix);
        mCanvasView = new CanvasImageView(mActivity, false, mLayoutController);
        mCanvasView.setLayoutParams(layoutParams);
        mCanvasView.setImageMatrix(groundMatrix);
        addView(mCanvasView);
        addView(mMaskView);
        return mMaskView;
    }

    /**
     * Removes the control at position from the list and layout, clears the selection, hides the
     * sticker and preview bars and passes the removed control to the listener's onBubbleAdded.
     * Throws IllegalArgumentException for an out-of-range position; the entry must be a
     * ScaleRotateControl because of the cast at the end.
     */
    public void removeControlAt(int position) {
        if (position < 0 || position >= mControlList.size()) {
            throw new IllegalArgumentException();
        }
        mControlActiveStickerIndex = -1;
        ImageControl imageControl = mControlList.get(position);
        ImageView imageView = imageControl.imageView;
        mControlList.remove(position);
        mContentLayout.removeView(imageView);
        resetSelection();
        if (mStickerBar != null) {
            mStickerBar.hide();
        }
        if (mPreviewBar != null) {
            mPreviewBar.hide();
        }
        notifyBubbleRemoved((ScaleRotateControl) imageControl);
    }

    /**
     * Like removeControlAt but by reference: the view leaves the layout only if the control was in
     * the list, while the selection reset, bar hiding and listener call happen either way.
     */
    public void removeControl(ImageControl control) {
        mControlActiveStickerIndex = -1;
        ImageView view = control.imageView;
        if (mControlList.remove(control)) {
            mContentLayout.removeView(view);
        }
        resetSelection();
        if (mStickerBar != null) {
            mStickerBar.hide();
        }
        if (mPreviewBar != null) {
            mPreviewBar.hide();
        }
        notifyBubbleRemoved((ScaleRotateControl) control);
    }

    public void resetSelection() {
        mImageControlCurIndex = -1;
        mImageControlLastIndex = -1;
    }

    /**
     * Recycles the mask and canvas bitmaps, drops both views and strips the layout back to the
     * ground view. Controls stay in mControlList even though their views leave the layout.
     */
    public void recycleViews() {
        if (mMaskView != null && mMaskView.bitmap != null) {
            mMaskView.bitmap.recycle();
            mMaskView.bitmap = null;
            if (mMaskView.getmDrawState() != null && mMaskView.getmDrawState().getZoomCallback() != null) {
                mMaskView.getmDrawState().getZoomCallback().hideZoomViews();
            }
        }
        if (mCanvasView != null && mCanvasView.bitmap != null) {
            mCanvasView.bitmap.recycle();
            mCanvasView.bitmap = null;
        }
        mMaskView = null;
        mCanvasView = null;
        mContentLayout.removeAllViews();
        // Re-adding the ground view keeps the photo on screen after removeAllViews.
        if (getGroundImage() != null) {
            mContentLayout.addView(getGroundImage().getImageView());
        }
    }

    /**
     * Removes every overlay: the sticker bar is dropped, the layout is reduced to the ground view,
     * and every control's bitmap is recycled before the list is cleared. Any exception is printed
     * and dropped.
     */
    public void resetToGround() {
        try {
            if (mStickerBar != null) {
                removeView(mStickerBar.getImageView());
                mStickerBar = null;
            }
            mContentLayout.removeAllViews();
            mContentLayout.addView(getGroundImage().getImageView());
            int size = mControlList.size();
            for (int i = 0; i < size; i++) {
                mControlList.get(i).getBitmap().recycle();
            }
            clearControlList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the text-mode bar (mTextBar) from the same drawable pair as the sticker bar;
     * addTextControl and transformStickers need it.
     */
    public void createStickerBar() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-2, -2);
        ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap bitmap = ((BitmapDrawable) mActivity.getResources().getDrawable(com.baidu.photowonder.R.drawable.ob))
                .getBitmap();
        ImageView imageView2 = new ImageView(mActivity);
        imageView2.setLayoutParams(layoutParams);
        imageView2.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap bitmap2 = ((BitmapDrawable) mActivity.getResources().getDrawable(com.baidu.photowonder.R.drawable.o9))
                .getBitmap();
        mTextBar = new DualImageControl(imageView, bitmap, imageView2, bitmap2, this);
    }

    /**
     * Builds the crop-mode bar (mPreviewBar), whose third hit area gives the -4 code that
     * transformBubbles uses to rotate the top control.
     */
    public void createBubbleBar() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-2, -2);
        ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap bitmap = ((BitmapDrawable) mActivity.getResources().getDrawable(com.baidu.photowonder.R.drawable.ob))
                .getBitmap();
        ImageView imageView2 = new ImageView(mActivity);
        imageView2.setLayoutParams(layoutParams);
        imageView2.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap bitmap2 = ((BitmapDrawable) mActivity.getResources().getDrawable(com.baidu.photowonder.R.drawable.o9))
                .getBitmap();
        mPreviewBar = new PreviewOverlayControl(imageView, bitmap, imageView2, bitmap2, this);
    }

    /**
     * Removes the text control at position with its bubble view, clears the selection and hides
     * the text bar. An edit in progress is cancelled first, so updateEditingText cannot write into
     * a control whose index has shifted. Throws IllegalArgumentException for an out-of-range
     * position.
     */
    public void removeTextAt(int position) {
        if (position < 0 || position >= mControlList.size()) {
            throw new IllegalArgumentException();
        }
        mControlActiveStickerIndex = -1;
        if (mIsEditingStickerState) {
            mActiveTextIndexOnControlList = -1;
            clearEditingState();
        }
        // The cast requires a TextControl at that position.
        TextControl textControl = (TextControl) mControlList.get(position);
        ImageView imageView = textControl.imageView;
        mControlList.remove(position);
        mContentLayout.removeView(imageView);
        mContentLayout.removeView(textControl.getBubble());
        resetSelection();
        mTextBar.hide();
        mControlActiveTextIndex = -1;
    }

    /**
     * Resets the cascade offset and active text, drops both bars, reduces the layout to the ground
     * view, then recycles every control's bitmap and empties the list. mStickerBar is only nulled;
     * its view leaves with removeAllViews.
     */
    public void clearAll() {
        mOffset = 0;
        mControlActiveTextIndex = -1;
        mStickerBar = null;
        if (mTextBar != null) {
            removeView(mTextBar.getImageView());
            mTextBar = null;
        }
        mContentLayout.removeAllViews();
        mContentLayout.addView(getGroundImage().getImageView());
        int size = mControlList.size();
        for (int i = 0; i < size; i++) {
            mControlList.get(i).getBitmap().recycle();
        }
        clearControlList();
    }

    public void addView(View view) {
        mContentLayout.addView(view);
    }

    /**
     * Removes view only if it is a child of the content layout, so a view never added, or already
     * removed, is ignored.
     */
    public void removeView(View view) {
        if (mContentLayout != null) {
            int childCount = mContentLayout.getChildCount();
            int index = mContentLayout.indexOfChild(view);
            if (index >= 0 && index < childCount) {
                mContentLayout.removeView(view);
            }
        }
    }

    public void addOverlayView(View view) {
        mOverlayLayout.addView(view);
    }

    public void removeOverlayView(View view) {
        if (mOverlayLayout != null) {
            int childCount = mOverlayLayout.getChildCount();
            int index = mOverlayLayout.indexOfChild(view);
            if (index >= 0 && index < childCount) {
                mOverlayLayout.removeView(view);
            }
        }
    }

    /**
     * Draws every control in controlList onto the ground bitmap in place and returns that same
     * bitmap, or null for a null or empty list. Each entry must be a TextControl; one that is not,
     * or that fails while drawing, is printed and skipped so the rest still render. The ground
     * bitmap must be mutable, since a Canvas is made over it.
     */
    public Bitmap renderControls(List<ImageControl> controlList, AlphaPaint paint) {
        if (controlList == null || controlList.size() <= 0) {
            return null;
        }
        Canvas canvas = new Canvas(mGroundImage.getBitmap());
        AlphaPaint paint2 = new AlphaPaint();
        // A copy of the caller's paint is used because its alpha is overwritten for each control.
        if (paint != null) {
            paint2.set(paint);
        }
        int size = controlList.size();
        Matrix matrix = new Matrix();
        // The inverse ground matrix maps screen positions back to bitmap pixels: with the photo
        // shown at scale 2 and offset 100, a control at screen x 300 lands at bitmap x 100.
        mGroundImage.getImageMatrix().invert(matrix);
        for (int i = 0; i < size; i++) {
            try {
                TextControl textControl = (TextControl) controlList.get(i);
                paint2.setAlpha(textControl.getAlpha());
                Matrix matrix2 = textControl.getImageMatrix();
                matrix2.postConcat(matrix);
                // Controls whose file name is bubble01.png or bubble02.png contribute only their
                // bubble text, not their image.
                if (!textControl.getModel().mFileName.equalsIgnoreCase("bubble01.png")
                        && !textControl.getModel().mFileName.equalsIgnoreCase("bubble02.png")) {
                    canvas.drawBitmap(textControl.getBitmap(), matrix2, paint2);
                }
                // Reported for each control reached, whether or not its image was drawn.
                UmengCount.onEvent(mActivity, "素材之泡泡", "" + textControl.getModel().getMaterialId());
                TextBubble bubble = textControl.getBubble();
                // A bubble with blank text is skipped; otherwise its drawing cache is drawn with
                // only the inverse ground matrix, then recycled, and the cache is turned off
                // again.
                if (!bubble.getText().toString().trim().equals("")) {
                    bubble.setDrawingCacheEnabled(true);
                    Bitmap bitmap = bubble.getDrawingCache();
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, matrix, paint2);
                        bitmap.recycle();
                    }
                    bubble.setDrawingCacheEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mGroundImage.getBitmap();
    }

    /**
     * Draws bp at the top-left of the ground bitmap with an identity matrix, in place; null does
     * nothing.
     */
    public void drawOnGround(Bitmap bp) {
        if (bp != null) {
            Canvas canvas = new Canvas(mGroundImage.getBitmap());
            AlphaPaint paint = new AlphaPaint();
            canvas.drawBitmap(bp, new Matrix(), paint);
        }
    }

    public GroundImage getGroundImage() {
        return mGroundImage;
    }

    public Bitmap getGroundBitmap() {
        if (mGroundImage == null) {
            return null;
        }
        return mGroundImage.getBitmap();
    }

    public void setGroundBitmap(Bitmap bp) {
        if (mGroundImage != null) {
            mGroundImage.setBitmap(bp);
        }
    }

    /**
     * Ends any gesture on the photo before a compare press swaps the shown bitmap, so the photo
     * sits back in the frame and the next touch starts afresh.
     */
    public void prepareCompare() {
        mLastPointerCount = 0;
        resetSelection();
        if (mGroundImage != null) {
            mGroundImage.onTouchFinished();
        }
    }

    public ImageView getGroundImageView() {
        return mGroundImage.getImageView();
    }

    /**
     * Marks the current dispatch as a single tap; the transform routines read it on the same event
     * to toggle bars, delete, or open text editing.
     */
    public void onSingleTap() {
        mIsSingleTap = true;
    }

    /**
     * Turns a snapshot into per-event motion. One finger gives the move since the last event; two
     * fingers give the midpoint move, a step scale and rotation against the previous distance and
     * angle, and the new midpoint as pivot. The first event after the pointer count changes only
     * records a baseline, with zero translation and scale 1; rotation stays at its initial 1.0 for
     * one finger and on a two-finger baseline. The mode flags then pick the handler.
     */
    public void handleTouchEvent(TouchSnapshot ts) {
        int pointerCount = ts.pointerCount;
        float translateX = 0.0F;
        float translateY = 0.0F;
        double rotation = 1.0;
        TouchPoint turingPoint = null;
        // Any change in finger count, such as a second finger landing, makes both branches rebase,
        // so the sudden midpoint jump is not treated as movement.
        if (pointerCount != mLastPointerCount) {
            mLastPointerCount = pointerCount;
            mResetSingle = true;
            mResetMulti = true;
        }
        if (ts.isUp) {
            // Zeroing the count on release makes the next touch rebase whatever its finger count.
            mLastPointerCount = 0;
            mIsTouchUp = true;
        } else {
            mIsTouchUp = false;
        }
        float scale;
        if (pointerCount == 1) {
            if (mResetSingle) {
                mLastPoint1.set(ts.firstPoint);
            } else {
                // Last point (100,200) and current (130,190) give a translation of (30,-10).
                translateX = ts.firstPoint.x - mLastPoint1.x;
                translateY = ts.firstPoint.y - mLastPoint1.y;
            }
            mStartPoint1.set(mLastPoint1);
            mEndPoint1.set(ts.firstPoint);
            mLastPoint1.set(ts.firstPoint);
            scale = 1.0F;
        } else {
            if (mResetMulti) {
                mFirstRotate = true;
                mLastPoint1.set(ts.firstPoint);
                mLastPoint2.set(ts.secondPoint);
                mLastDistance = TouchPoint.distance(mLastPoint1, mLastPoint2);
                mLastAngle = MathUtils.angleBetween(mLastPoint1.x, mLastPoint1.y, mLastPoint2.x, mLastPoint2.y);
                // Current values are set equal to the baseline so the bookkeeping at the end of
                // this branch leaves the baseline unchanged.
                mCurDistance = mLastDistance;
                mCurAngle = mLastAngle;
                rotation = 1.0;
                scale = 1.0F;
            } else {
                mCurPoint1.set(ts.firstPoint);
                mCurPoint2.set(ts.secondPoint);
                mCurDistance = TouchPoint.distance(mCurPoint1, mCurPoint2);
                mCurAngle = MathUtils.angleBetween(mCurPoint1.x, mCurPoint1.y, mCurPoint2.x, mCurPoint2.y);
                if (mFirstRotate) {
                    // The first step after a baseline reports 0 instead of an angle difference.
                    rotation = 0.0;
                    mFirstRotate = false;
                } else {
                    rotation = mCurAngle - mLastAngle;
                }
                // Ignore pinch scaling while the fingers are too close and clamp each step
                if (mCurDistance > 20.0F) {
                    // Fingers going from 200 to 230 apart give 1.15, capped at 1.05; 200 to 180
                    // gives 0.9, raised to 0.952381, the reciprocal of 1.05; a fast pinch
                    // therefore scales over several events.
                    scale = mCurDistance / mLastDistance;
                    if (scale > 1.05F) {
                        scale = 1.05F;
                    } else if (scale < 0.9523809956314903) {
                        scale = 0.952381F;
                    }
                } else {
                    scale = 1.0F;
                }
            }
            mStartPoint1.set(mLastPoint1);
            mStartPoint2.set(mLastPoint2);
            mEndPoint1.set(ts.firstPoint);
            mEndPoint2.set(ts.secondPoint);
            // Translation is the move of the finger midpoint: start fingers (100,100),(300,100)
            // and end fingers (110,120),(330,120) give midpoints (200,100) and (220,120), so a
            // translation of (20,20) with pivot (220,120).
            float offsetX = -(mStartPoint1.x + mStartPoint2.x) / 2.0F;
            translateX = (mEndPoint1.x + mEndPoint2.x) / 2.0F + offsetX;
            translateY = -(mStartPoint1.y + mStartPoint2.y) / 2.0F + (mEndPoint1.y + mEndPoint2.y) / 2.0F;
            turingPoint = new TouchPoint();
            turingPoint.x = (mEndPoint1.x + mEndPoint2.x) / 2.0F;
            turingPoint.y = (mEndPoint1.y + mEndPoint2.y) / 2.0F;
            mLastPoint1.set(mEndPoint1);
            mLastPoint2.set(mEndPoint2);
            mLastDistance = mCurDistance;
            mLastAngle = mCurAngle;
        }
        // The reset flags are cleared here, so only the single rebase event has mIsFirstTouch set.
        if (!mResetSingle && !mResetMulti) {
            mIsFirstTouch = false;
        } else {
            mResetSingle = false;
            mResetMulti = false;
            mIsFirstTouch = true;
        }
        // In sticker mode the sub-flags are checked in order: animating, cropping, point-adjust,
        // point, then the plain sticker routine; outside sticker mode, text layout beats crop
        // mode, and with no mode the ground image moves.
        if (IsSticker) {
            if (mIsAnimating) {
                // Animating uses the same routine as plain sticker mode, only without the catch
                // around it.
                transformControls(translateX, translateY, scale, mIsFirstTouch, pointerCount, ts, turingPoint, rotation);
            } else if (mIsCropping) {
                transformTextControl(translateX, translateY, scale, mIsFirstTouch, pointerCount, ts, turingPoint);
            } else if (mPointAdjustMode) {
                transformTextEffect(translateX, translateY, scale, mIsFirstTouch, pointerCount, ts, turingPoint);
            } else if (mPointMode) {
                transformTextBubble(translateX, translateY, scale, mIsFirstTouch, pointerCount, ts, turingPoint);
            } else {
                try {
                    transformControls(translateX, translateY, scale, mIsFirstTouch, pointerCount, ts, turingPoint, rotation);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError ome) {
                    ome.printStackTrace();
                    CrashHandler.reportCrash(this);
                }
            }
        } else if (mIsOpenTextLayout) {
            transformStickers(translateX, translateY, scale, mIsFirstTouch, pointerCount, ts, turingPoint, rotation);
        } else if (mCropMode) {
            try {
                transformBubbles(translateX, translateY, scale, mIsFirstTouch, pointerCount, ts, turingPoint, rotation);
            } catch (Exception e2) {
                e2.printStackTrace();
            } catch (OutOfMemoryError ome2) {
                ome2.printStackTrace();
                CrashHandler.reportCrash(this);
            }
        } else {
            applyGroundTransform(translateX, translateY, scale, turingPoint);
        }
    }

    /**
     * Applies the move to the ground photo and keeps the mask and canvas views on its matrix. A
     * single tap also clears the menu selection unless setSkipLayout(true) was called, and on
     * release the photo is clamped back into bounds unless locked. Exceptions are printed and
     * dropped.
     */
    private void applyGroundTransform(float translateX, float translateY, float scale, TouchPoint turingPoint) {
        try {
            if (mIsSingleTap && !mSkipLayout) {
                mLayoutController.clearMenuSelection();
            }
            mGroundImage.transformGesture(translateX, translateY, scale, false, null, null, turingPoint);
            if (mIsTouchUp && !mIsLocked) {
                mGroundImage.clampToBounds();
            }
            if (mMaskView != null) {
                mMaskView.setImageMatrix(getGroundImage().getImageMatrix());
                mMaskView.onMatrixChanged();
            }
            if (mCanvasView != null) {
                mCanvasView.setImageMatrix(getGroundImage().getImageMatrix());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text-mode hit test: when the text layout is open, the text bar's four areas are tested first
     * and return -2 to -5; otherwise the topmost editable control containing the point is
     * returned, scanning from the end of the list, or -1 if none does. The text bar must exist
     * whenever mIsOpenTextLayout is true.
     */
    public int findControlIndex(TouchPoint inputPoint) {
        if (mIsOpenTextLayout) {
            if (mTextBar.containsPoint(inputPoint, 10)) {
                return -2;
            }
            if (mTextBar.hitTest(inputPoint, 10)) {
                return -3;
            }
            if (mTextBar.hitTestRight(inputPoint, 10)) {
                return -4;
            }
            if (mTextBar.hitTestBottom(inputPoint, 10)) {
                return -5;
            }
        }
        int size = mControlList.size() - 1;
        while (true) {
            if (size < 0) {
                size = -1;
                break;
            }
            ImageControl control = mControlList.get(size);
            if (control != null && control.isEditable() && control.containsPoint(inputPoint, 10)) {
                break;
            }
            size--;
        }
        return size;
    }

    /**
     * Hit test for sticker and crop modes: the sticker bar's two areas (-2, -3) in sticker mode
     * when visible, the preview bar's three (-2 to -4) in crop mode when visible, then the topmost
     * editable control, or -1. mStickerBar must be non-null while IsSticker is true.
     */
    private int findTopControlIndex(TouchPoint pt) {
        if (IsSticker && mStickerBar.visible) {
            if (mStickerBar.containsPoint(pt, 10)) {
                return -2;
            }
            if (mStickerBar.hitTest(pt, 10)) {
                return -3;
            }
        }
        if (mCropMode && mPreviewBar != null && mPreviewBar.visible) {
            if (mPreviewBar.containsPoint(pt, 10)) {
                return -2;
            }
            if (mPreviewBar.hitTest(pt, 10)) {
                return -3;
            }
            if (mPreviewBar.dispatchTouch(pt, 10)) {
                return -4;
            }
        }
        int size = mControlList.size() - 1;
        while (true) {
            if (size < 0) {
                size = -1;
                break;
            }
            ImageControl tmpControl = mControlList.get(size);
            if (tmpControl != null && tmpControl.isEditable() && tmpControl.containsPoint(pt, 10)) {
                break;
            }
            size--;
        }
        return size;
    }

    /**
     * Like the other scans but skips controls whose view is not VISIBLE (visibility 0), so hidden
     * handles cannot be grabbed.
     */
    private int findVisibleControlIndex(TouchPoint pt) {
        for (int i = mControlList.size() - 1; i >= 0; i--) {
            ImageControl control = mControlList.get(i);
            if (control != null && control.isEditable() && control.getImageView().getVisibility() == 0 && control.containsPoint(pt, 10)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sticker-mode gesture handler. It first settles the selection for this event, then either
     * finishes the gesture on release or moves the selected control, scales it, or moves the
     * photo. gestureType is the raw pointer count, and the photo branch acts only on counts of 1
     * or 2.
     */
    private void transformControls(float translateX, float translateY, float scale, Boolean firstLocation, int gestureType, TouchSnapshot controlPoint, TouchPoint groundPoint, double rotation) {
        mImageControlCurIndex = findTopControlIndex(mStartPoint1);
        // A tap on empty space reports -1 to the listener, unless the delete button is already
        // held in this gesture.
        if (mImageControlCurIndex == -1 && mIsSingleTap && !mIsDeleteButtonPressed) {
            notifyHit(mImageControlCurIndex);
        }
        if (!mUseSavedSelection) {
            mSavedSelection = mControlActiveStickerIndex;
        }
        // A drag that misses every control falls back to the remembered selection and keeps it for
        // the rest of the gesture.
        if (mImageControlCurIndex == -1 && !mIsSingleTap && mSavedSelection >= 0) {
            mImageControlCurIndex = mSavedSelection;
            mUseSavedSelection = true;
        }
        // Once the gesture has touched empty space it stays there: later events are forced to -1
        // even if a finger slides over a control.
        if (mImageControlCurIndex == -1) {
            mTouchedEmpty = true;
        }
        if (mTouchedEmpty) {
            mImageControlCurIndex = -1;
        }
        // Likewise, once the delete button is hit, every later event in the gesture keeps code -3
        // until release.
        if (mIsDeleteButtonPressed) {
            mImageControlCurIndex = -3;
        }
        if (mImageControlCurIndex == -3) {
            mIsDeleteButtonPressed = true;
        }
        // Controls are shown once per gesture, on the first event that selects something, presses
        // delete or scales.
        if (mReset && (mImageControlCurIndex >= 0 || mIsDeleteButtonPressed || mIsScaling)) {
            mReset = false;
            showControls();
        }
        // Release clears every per-gesture flag so the next touch starts from a clean selection.
        if (mIsTouchUp) {
            mReset = true;
            mIsDoubleFinger = false;
            mIsScaling = false;
            mIsDeleteButtonPressed = false;
            mTouchedEmpty = false;
            mUseSavedSelection = false;
            if (mEffect instanceof ZoomViewHolder.ZoomCallback) {
                ((ZoomViewHolder.ZoomCallback) mEffect).hideZoomViews();
            }
            // A tap on empty space with controls present toggles the sticker bar, except while
            // animating.
            if (mImageControlCurIndex == -1 && mIsSingleTap && mControlList.size() > 0 && !mIsAnimating) {
                mStickerBar.toggleVisibility();
            }
            // The delete button always removes the last entry, which is the selected one because a
            // dragged control is moved to the end. The matching name in UmengCount.pendingLabels
            // is removed at the same index to keep the two lists parallel.
            if (mImageControlCurIndex == -3 && mIsSingleTap && mControlList.size() > 0) {
                // rotateMatrix receives the removed control's matrix; removeControlAt then clears
                // the selection, hides the bars and notifies the listener.
                rotateMatrix = mControlList.get(mControlList.size() - 1).imageView.getImageMatrix();
                if (UmengCount.pendingLabels != null && UmengCount.pendingLabels.size() > 0) {
                    UmengCount.pendingLabels.remove(mControlList.size() - 1);
                }
                removeControlAt(mControlList.size() - 1);
                if (mControlList.size() == 0) {
                    mTextToTheTopImageControlList = true;
                }
            }
            // Every release ends the ground image's touch handling here.
            mGroundImage.onTouchFinished();
        } else {
            if (mIsTouchUp && mImageControlLastIndex >= 0) {
                showControls();
            }
            // The selection is decided only on the first event of a finger phase; later events
            // keep it while the fingers move.
            if (firstLocation) {
                // Pressing the scale part of the bar with a control selected switches the gesture
                // to scale-and-rotate.
                if (mImageControlCurIndex == -2 && mImageControlLastIndex >= 0) {
                    mIsScaling = true;
                }
                if (mImageControlCurIndex == -1) {
                    mImageControlLastIndex = -1;
                }
                if (mImageControlCurIndex >= 0) {
                    mImageControlLastIndex = mImageControlCurIndex;
                }
            }
            // A control is moved or scaled when one was hit by a touch that is not two-finger, or
            // when scaling is on; otherwise the photo moves.
            if (mImageControlCurIndex != -1 && gestureType != 2 || mIsScaling) {
                if (mImageControlLastIndex == -1) {
                    mImageControlLastIndex = mControlList.size() - 1;
                }
                if (mIsScaling) {
                    // The selected control takes this event's scale and angle; mIsDoubleFinger is
                    // passed through and is true only when a second finger started the scaling.
                    ScaleRotateControl curControl = (ScaleRotateControl) mControlList.get(mImageControlLastIndex);
                    curControl.transformGestureFull(translateX, translateY, scale, true, mStartPoint1, mEndPoint1, mIsDoubleFinger.booleanValue(), rotation);
                    if (mEffect instanceof ZoomViewHolder.ZoomCallback) {
                        float[] controlMatrix = new float[9];
                        mGroundImage.getImageMatrix().getValues(controlMatrix);
                        TouchPoint surfacePoint = curControl.getCenterPoint();
                        // The control's screen centre is turned into bitmap pixels with the ground
                        // matrix's translation and x scale: scale 2 and translation (100,50) turn
                        // (300,250) into (100,100). The x scale serves both axes, which matches
                        // only while the ground matrix scales both axes equally.
                        int controlX = (int) ((surfacePoint.x - controlMatrix[2]) / controlMatrix[0]);
                        int controlY = (int) ((surfacePoint.y - controlMatrix[5]) / controlMatrix[0]);
                        if (!mIsTouchUp) {
                            ((ZoomViewHolder.ZoomCallback) mEffect).onZoom(controlX, controlY, controlPoint.getStartPoint());
                        }
                    }
                } else {
                    int controlSize = mControlList.size();
                    // An index beyond the current list falls back to the top control; an empty
                    // list ends the event.
                    if (mImageControlLastIndex >= controlSize || mImageControlLastIndex < 0) {
                        mImageControlLastIndex = controlSize - 1;
                    }
                    if (mImageControlLastIndex < 0) {
                        return;
                    }
                    ScaleRotateControl curControl = (ScaleRotateControl) mControlList.get(mImageControlLastIndex);
                    // Dragging a control that is not topmost moves it to the end of the list and
                    // to the front of the layout, so it draws above the others and stays the last
                    // entry.
                    if (mImageControlLastIndex != controlSize - 1) {
                        mTextToTheTopImageControlList = !mTextToTheTopImageControlList;
                        mControlList.remove(mImageControlLastIndex);
                        mControlList.add(curControl);
                        curControl.imageView.bringToFront();
                        // The matching UmengCount.pendingLabels entry moves to the end too,
                        // keeping label i paired with control i; it stays put when the labels list
                        // is too short.
                        if (mImageControlLastIndex != controlSize - 1 && UmengCount.pendingLabels != null
                                && UmengCount.pendingLabels.size() > mImageControlLastIndex && mImageControlLastIndex >= 0) {
                            String removeCode = UmengCount.pendingLabels.get(mImageControlLastIndex);
                            UmengCount.pendingLabels.remove(mImageControlLastIndex);
                            UmengCount.pendingLabels.add(removeCode);
                        }
                    }
                    // After the move the selected control is always the last entry.
                    mImageControlLastIndex = controlSize - 1;
                    ScaleRotateControl topControl = (ScaleRotateControl) mControlList.get(mImageControlLastIndex);
                    topControl.transformGesture(translateX, translateY, scale, false, mStartPoint1, mEndPoint1);
                    // When the snapshot's flag is set, the listener is told about the moved
                    // control and the zoom views are hidden after the step.
                    if (controlPoint.getFlag()) {
                        notifyControlAdded(topControl);
                    }
                    if (mEffect instanceof ZoomViewHolder.ZoomCallback) {
                        float[] controlMatrix = new float[9];
                        mGroundImage.getImageMatrix().getValues(controlMatrix);
                        TouchPoint point2 = topControl.getCenterPoint();
                        int controlX = (int) ((point2.x - controlMatrix[2]) / controlMatrix[0]);
                        int controlY = (int) ((point2.y - controlMatrix[5]) / controlMatrix[0]);
                        if (!mIsTouchUp) {
                            ((ZoomViewHolder.ZoomCallback) mEffect).onZoom(controlX, controlY, controlPoint.getStartPoint());
                        }
                    }
                    if (mIsTouchUp) {
                        mGroundImage.onTouchFinished();
                    }
                    if (controlPoint.getFlag() && mEffect instanceof ZoomViewHolder.ZoomCallback) {
                        ((ZoomViewHolder.ZoomCallback) mEffect).hideZoomViews();
                    }
                }
            } else {
                // Two fingers with a selection turn on scaling for the following events; without
                // one they pan and pinch the photo about the finger midpoint.
                if (gestureType == 2) {
                    if (mImageControlLastIndex >= 0) {
                        mIsScaling = true;
                        mIsDoubleFinger = true;
                    } else {
                        mGroundImage.dragGesture(translateX, translateY, scale, Boolean.valueOf(false), mStartPoint1, mEndPoint1, groundPoint);
                    }
                }
                // One finger on empty space drags the photo without scaling.
                if (gestureType == 1) {
                    mGroundImage.dragGesture(translateX, translateY, 1.0F, Boolean.valueOf(false), mStartPoint1, mEndPoint1, null);
                }
            }
            // The sticker bar follows the selected control on every event that is not a release.
            if (mImageControlLastIndex >= 0) {
                mStickerBar.show(mImageControlLastIndex);
            }
        }
    }

    /**
     * Crop-mode counterpart of transformControls with the same selection and drag rules, but it
     * uses the preview bar and adds code -4, which on a single tap replaces the top control's
     * bitmap with a rotated copy.
     */
    private void transformBubbles(float translateX, float translateY, float scale, Boolean firstLocation, int gestureType, TouchSnapshot controlPoint, TouchPoint groundPoint, double rotation) {
        mImageControlCurIndex = findTopControlIndex(mStartPoint1);
        if (mImageControlCurIndex == -1 && mIsSingleTap && !mIsDeleteButtonPressed) {
            notifyHit(mImageControlCurIndex);
        }
        if (!mUseSavedSelection) {
            mSavedSelection = mControlActiveStickerIndex;
        }
        if (mImageControlCurIndex == -1 && !mIsSingleTap && mSavedSelection >= 0) {
            mImageControlCurIndex = mSavedSelection;
            mUseSavedSelection = true;
        }
        if (mImageControlCurIndex == -1) {
            mTouchedEmpty = true;
        }
        if (mTouchedEmpty) {
            mImageControlCurIndex = -1;
        }
        if (mIsDeleteButtonPressed) {
            mImageControlCurIndex = -3;
        }
        if (mImageControlCurIndex == -3) {
            mIsDeleteButtonPressed = true;
        }
        if (mReset && (mImageControlCurIndex >= 0 || mIsDeleteButtonPressed || mIsScaling)) {
            mReset = false;
            showControls();
        }
        if (mIsTouchUp) {
            mReset = true;
            mIsDoubleFinger = false;
            mIsScaling = false;
            mIsDeleteButtonPressed = false;
            mTouchedEmpty = false;
            mUseSavedSelection = false;
            if (mEffect instanceof ZoomViewHolder.ZoomCallback) {
                ((ZoomViewHolder.ZoomCallback) mEffect).hideZoomViews();
            }
            // Empty taps toggle the preview bar here instead of the sticker bar.
            if (mImageControlCurIndex == -1 && mIsSingleTap && mControlList.size() > 0 && !mIsAnimating) {
                mPreviewBar.toggleVisibility();
            }
            // Delete tap, as in transformControls: the top control and its label at the same index
            // are removed.
            if (mImageControlCurIndex == -3 && mIsSingleTap && mControlList.size() > 0) {
                rotateMatrix = mControlList.get(mControlList.size() - 1).imageView.getImageMatrix();
                if (UmengCount.pendingLabels != null && UmengCount.pendingLabels.size() > 0) {
                    UmengCount.pendingLabels.remove(mControlList.size() - 1);
                }
                removeControlAt(mControlList.size() - 1);
                if (mControlList.size() == 0) {
                    mTextToTheTopImageControlList = true;
                }
            }
            // A tap on the preview bar's -4 area rotates the top control's bitmap with
            // BitmapUtils.rotateBitmap and refreshes it in place.
            if (mImageControlCurIndex == -4 && mIsSingleTap && mControlList.size() > 0) {
                ImageControl control = mControlList.get(mControlList.size() - 1);
                control.setBitmap(BitmapUtils.rotateBitmap(Sentinel.THIRD, control.getBitmap(), false));
                control.refresh();
            }
            mGroundImage.onTouchFinished();
        } else {
            if (mIsTouchUp && mImageControlLastIndex >= 0) {
                showControls();
            }
            if (firstLocation) {
                if (mImageControlCurIndex == -2 && mImageControlLastIndex >= 0) {
                    mIsScaling = true;
                }
                if (mImageControlCurIndex == -1) {
                    mImageControlLastIndex = -1;
                }
                if (mImageControlCurIndex >= 0) {
                    mImageControlLastIndex = mImageControlCurIndex;
                }
            }
            if (mImageControlCurIndex != -1 && gestureType != 2 || mIsScaling) {
                if (mImageControlLastIndex == -1) {
                    mImageControlLastIndex = mControlList.size() - 1;
                }
                if (mIsScaling) {
                    ScaleRotateControl control = (ScaleRotateControl) mControlList.get(mImageControlLastIndex);
                    control.transformGestureFull(translateX, translateY, scale, true, mStartPoint1, mEndPoint1, mIsDoubleFinger.booleanValue(), rotation);
                    if (mEffect instanceof ZoomViewHolder.ZoomCallback) {
                        float[] out1 = new float[9];
                        mGroundImage.getImageMatrix().getValues(out1);
                        TouchPoint surfacePoint = control.getCenterPoint();
                        int controlX = (int) ((surfacePoint.x - out1[2]) / out1[0]);
                        int controlY = (int) ((surfacePoint.y - out1[5]) / out1[0]);
                        if (!mIsTouchUp) {
                            ((ZoomViewHolder.ZoomCallback) mEffect).onZoom(controlX, controlY, controlPoint.getStartPoint());
                        }
                    }
                } else {
                    int controlSize2 = mControlList.size();
                    if (mImageControlLastIndex >= controlSize2 || mImageControlLastIndex < 0) {
                        mImageControlLastIndex = controlSize2 - 1;
                    }
                    if (mImageControlLastIndex < 0) {
                        return;
                    }
                    ScaleRotateControl control2 = (ScaleRotateControl) mControlList.get(mImageControlLastIndex);
                    if (mImageControlLastIndex != controlSize2 - 1) {
                        mTextToTheTopImageControlList = !mTextToTheTopImageControlList;
                        mControlList.remove(mImageControlLastIndex);
                        mControlList.add(control2);
                        control2.imageView.bringToFront();
                        if (mImageControlLastIndex != controlSize2 - 1 && UmengCount.pendingLabels != null
                                && UmengCount.pendingLabels.size() > mImageControlLastIndex && mImageControlLastIndex >= 0) {
                            String tmp = UmengCount.pendingLabels.get(mImageControlLastIndex);
                            UmengCount.pendingLabels.remove(mImageControlLastIndex);
                            UmengCount.pendingLabels.add(tmp);
                        }
                    }
                    mImageControlLastIndex = controlSize2 - 1;
                    ScaleRotateControl control3 = (ScaleRotateControl) mControlList.get(mImageControlLastIndex);
                    control3.transformGesture(translateX, translateY, scale, false, mStartPoint1, mEndPoint1);
                    if (controlPoint.getFlag()) {
                        notifyControlAdded(control3);
                    }
                    if (mEffect instanceof ZoomViewHolder.ZoomCallback) {
                        float[] value = new float[9];
                        mGroundImage.getImageMatrix().getValues(value);
                        TouchPoint cenp = control3.getCenterPoint();
                        int controlX = (int) ((cenp.x - value[2]) / value[0]);
                        int controlY = (int) ((cenp.y - value[5]) / value[0]);
                        if (!mIsTouchUp) {
                            ((ZoomViewHolder.ZoomCallback) mEffect).onZoom(controlX, controlY, controlPoint.getStartPoint());
                        }
                    }
                    if (mIsTouchUp) {
                        mGroundImage.onTouchFinished();
                    }
                    if (controlPoint.getFlag() && mEffect instanceof ZoomViewHolder.ZoomCallback) {
                        ((ZoomViewHolder.ZoomCallback) mEffect).hideZoomViews();
                    }
                }
            } else {
                if (gestureType == 2) {
                    if (mImageControlLastIndex >= 0) {
                        mIsScaling = true;
                        mIsDoubleFinger = true;
                    } else {
                        mGroundImage.dragGesture(translateX, translateY, scale, Boolean.valueOf(false), mStartPoint1, mEndPoint1, groundPoint);
                    }
                }
                if (gestureType == 1) {
                    mGroundImage.dragGesture(translateX, translateY, 1.0F, Boolean.valueOf(false), mStartPoint1, mEndPoint1, null);
                }
            }
            // The preview bar follows the selected control.
            if (mImageControlLastIndex >= 0) {
                mPreviewBar.show(mImageControlLastIndex);
            }
        }
    }

    /**
     * Hides every control view (visibility 8, GONE) and tells the listener; mControlsVisible
     * records the state for transformTextControl.
     */
    public void hideControls() {
        mControlsVisible = false;
        if (mControlList != null) {
            for (ImageControl obj : mControlList) {
                if (obj != null && obj.getImageView() != null) {
                    obj.getImageView().setVisibility(8);
                }
            }
        }
        notifyHideControls();
    }

    /**
     * Makes every control view VISIBLE (0) and tells the listener; every entry and its view must
     * be non-null here.
     */
    public void showControls() {
        mControlsVisible = true;
        if (mControlList != null) {
            for (ImageControl obj : mControlList) {
                obj.getImageView().setVisibility(0);
            }
        }
        notifyShowControls();
    }

    /**
     * Cropping-mode gesture handler over visible controls. The first hit of a gesture stays
     * selected until release, and the first event shows all controls after noting whether they
     * were visible. One finger on a control reports a zoom origin and, once past the touch slop,
     * moves the control; release reports its new centre through onMove. mEffect must implement
     * ZoomCallback here, since onDuration is called on the callback without a null check.
     */
    private void transformTextControl(float translateX, float translateY, float scale, Boolean firstLocation, int gestureType, TouchSnapshot controlPoint, TouchPoint groundPoint) {
        ZoomViewHolder.ZoomCallback callback;
        if (mEffect instanceof ZoomViewHolder.ZoomCallback) {
            callback = (ZoomViewHolder.ZoomCallback) mEffect;
        } else {
            callback = null;
        }
        mImageControlCurIndex = findVisibleControlIndex(mStartPoint1);
        // The first control hit becomes the selection, and later hits cannot change it until
        // release.
        if (mImageControlLastIndex < 0 && mImageControlCurIndex >= 0) {
            mImageControlLastIndex = mImageControlCurIndex;
        }
        if (mImageControlLastIndex >= 0) {
            mImageControlCurIndex = mImageControlLastIndex;
        }
        // First event of the gesture: the down point and the prior visibility are recorded and the
        // controls are shown.
        if (!mIsMoving) {
            mDownPoint = controlPoint.firstPoint;
            mHasMoved = false;
            mIsMoving = true;
            mControlsWereVisible = mControlsVisible;
            showControls();
        }
        // The finger only counts as moving once it leaves the touch slop around the down point
        if (!mHasMoved) {
            // The threshold is the hy dimension in pixels; a drag shorter than it never moves the
            // control.
            float threshold = mActivity.getResources().getDimension(com.baidu.photowonder.R.dimen.hy);
            if (TouchPoint.distance(mDownPoint, controlPoint.firstPoint) > threshold) {
                mHasMoved = true;
            }
        }
        // A tap on empty space hides the controls again if they were visible before the gesture
        // began.
        if (mControlsWereVisible && mImageControlCurIndex == -1 && mIsSingleTap && mIsTouchUp) {
            hideControls();
        }
        // Every event passes the current time to the effect.
        callback.onDuration(System.currentTimeMillis());
        if (mImageControlCurIndex >= 0 && gestureType == 1) {
            Matrix groundMatrix = getGroundImage().getImageMatrix();
            TouchPoint origin;
            // Before the slop is passed the zoom stays at the down point, so a small wobble does
            // not shift the magnified area.
            if (mHasMoved) {
                origin = controlPoint.getStartPoint().toImageCoords(groundMatrix);
            } else {
                origin = mDownPoint.toImageCoords(groundMatrix);
            }
            if (mHasMoved) {
                ((ScaleRotateControl) mControlList.get(mImageControlCurIndex)).transformGesture(translateX, translateY, scale, false, mStartPoint1, mEndPoint1);
            }
            if (!mIsTouchUp) {
                callback.onZoom((int) origin.x, (int) origin.y, controlPoint.getStartPoint());
            }
        }
        if (mImageControlCurIndex >= 0 && mIsTouchUp) {
            // Only a real move reports a new position; a plain tap on a control just hides the
            // zoom views.
            if (mHasMoved) {
                Matrix groundMatrix2 = getGroundImage().getImageMatrix();
                callback.reset();
                float[] matrix = new float[9];
                groundMatrix2.getValues(matrix);
                TouchPoint centerPoint = mControlList.get(mImageControlCurIndex).getCenterPoint();
                // Centre turned into bitmap pixels as in transformControls: screen coordinate
                // minus translation, divided by the x scale.
                callback.onMove((int) ((centerPoint.x - matrix[2]) / matrix[0]), (int) ((centerPoint.y - matrix[5]) / matrix[0]), mImageControlCurIndex);
            }
            callback.hideZoomViews();
        }
        // Two fingers always act on the photo here, even with a control selected; one finger acts
        // on it only when no control is selected.
        if (mImageControlCurIndex == -1 || gestureType == 2) {
            if (gestureType == 2) {
                mGroundImage.zoomGesture(translateX, translateY, scale, Boolean.valueOf(false), mStartPoint1, mEndPoint1, groundPoint);
            }
            if (gestureType == 1) {
                mGroundImage.dragGesture(translateX, translateY, 1.0F, Boolean.valueOf(false), mStartPoint1, mEndPoint1, null);
            }
        }
        // Release ends move tracking and the selection, so the next gesture records a new down
        // point.
        if (mIsTouchUp) {
            mHasMoved = false;
            mGroundImage.onTouchFinished();
            mImageControlLastIndex = -1;
            mIsMoving = false;
        }
    }

    /**
     * Point-mode gesture handler for the point handles. One finger on a visible handle brings it
     * to the top, marks it pressed and moves it, reporting its centre for the zoom view. On a
     * one-finger release the handle's centre, mapped back into image coordinates, replaces its
     * entry in mControlPoints and goes to the point listener; the tag, not the list position,
     * picks the entry, because list order changes as handles are brought to the top.
     */
    private void transformTextBubble(float translateX, float translateY, float scale, Boolean firstLocation, int gestureType, TouchSnapshot controlPoint, TouchPoint groundPoint) {
        ZoomViewHolder.ZoomCallback callback;
        if (mEffect instanceof ZoomViewHolder.ZoomCallback) {
            callback = (ZoomViewHolder.ZoomCallback) mEffect;
        } else {
            callback = null;
        }
        mImageControlCurIndex = findVisibleControlIndex(mStartPoint1);
        if (firstLocation) {
            if (mImageControlCurIndex == -1) {
                mImageControlLastIndex = -1;
            }
            if (mImageControlCurIndex >= 0) {
                mImageControlLastIndex = mImageControlCurIndex;
            }
        }
        // Only a pointer count of exactly 2 is excluded, so three or more fingers on a handle also
        // move it.
        if (mImageControlCurIndex != -1 && gestureType != 2) {
            if (mImageControlLastIndex == -1) {
                mImageControlLastIndex = mControlList.size() - 1;
            }
            int controlSize = mControlList.size();
            if (mImageControlLastIndex >= controlSize || mImageControlLastIndex < 0) {
                mImageControlLastIndex = controlSize - 1;
            }
            if (mImageControlLastIndex < 0) {
                return;
            }
            ScaleRotateControl curControl = (ScaleRotateControl) mControlList.get(mImageControlLastIndex);
            // Unlike transformControls, no label list or list-order flag is touched here.
            if (mImageControlLastIndex != controlSize - 1) {
                mControlList.remove(mImageControlLastIndex);
                mControlList.add(curControl);
                curControl.imageView.bringToFront();
            }
            // After the possible move the handle is the last entry, at index size - 1.
            controlSize--;
            mImageControlLastIndex = controlSize;
            curControl.setPressed(true);
            curControl.transformGesture(translateX, translateY, scale, false, mStartPoint1, mEndPoint1);
            if (callback != null) {
                float[] value = new float[9];
                mGroundImage.getImageMatrix().getValues(value);
                TouchPoint surfacePoint = curControl.getCenterPoint();
                int controlX = (int) ((surfacePoint.x - value[2]) / value[0]);
                int controlY = (int) ((surfacePoint.y - value[5]) / value[0]);
                if (!mIsTouchUp) {
                    callback.onZoom(controlX, controlY, controlPoint.getStartPoint());
                }
            }
        } else {
            // Two fingers pan and pinch the photo when nothing is selected; with a selection they
            // only clear the hit handle's pressed look.
            if (gestureType == 2) {
                if (mImageControlLastIndex < 0) {
                    mGroundImage.dragGesture(translateX, translateY, scale, Boolean.valueOf(false), mStartPoint1, mEndPoint1, groundPoint);
                } else if (mImageControlCurIndex >= 0 && mImageControlCurIndex < mControlList.size()) {
                    ((ScaleRotateControl) mControlList.get(mImageControlCurIndex)).setPressed(false);
                }
            }
            if (gestureType == 1) {
                mGroundImage.dragGesture(translateX, translateY, 1.0F, Boolean.valueOf(false), mStartPoint1, mEndPoint1, null);
            }
        }
        if (mIsTouchUp && gestureType == 1 && mImageControlCurIndex >= 0 && mImageControlCurIndex < mControlList.size()) {
            Matrix groundMatrix = getGroundImage().getImageMatrix();
            float[] value2 = new float[9];
            groundMatrix.getValues(value2);
            TouchPoint centerPoint = mControlList.get(mImageControlCurIndex).getCenterPoint();
            int controlX = (int) ((centerPoint.x - value2[2]) / value2[0]);
            int controlY = (int) ((centerPoint.y - value2[5]) / value2[0]);
            if (callback != null) {
                callback.reset();
                callback.onMove(controlX, controlY, mImageControlCurIndex);
                callback.hideZoomViews();
            }
            ScaleRotateControl curControl2 = (ScaleRotateControl) mControlList.get(mImageControlCurIndex);
            String mControlTag = curControl2.getTag();
            if (mControlTag != null) {
                Integer tagCode = 0;
                try {
                    tagCode = Integer.parseInt(mControlTag);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (tagCode != null && mControlPoints != null && tagCode.intValue() >= 0 && tagCode.intValue() < mControlPoints.size()
                        && mControlPoints.get(tagCode) != null) {
                    // The handle's bitmap centre is mapped through the handle's matrix to the
                    // screen, then unmapped through the ground matrix into image pixels, the space
                    // updateControlPoint maps from.
                    Point rotatePoint = TouchPoint.mapPoint(new Point(mTextColorControlArr[tagCode.intValue()].getBitmap().getWidth() / 2,
                            mTextColorControlArr[tagCode.intValue()].getBitmap().getHeight() / 2), curControl2.getImageMatrix());
                    mControlPoints.remove(tagCode.intValue());
                    mControlPoints.add(tagCode.intValue(), TouchPoint.unmapPoint(rotatePoint, getGroundImage().getImageMatrix()));
                    if (mPointListener != null) {
                        mPointListener.onPointChanged(tagCode, mControlPoints.get(tagCode));
                    }
                }
            }
            curControl2.setPressed(false);
        }
        // Release always clears the selection, hides the zoom views and ends the ground image's
        // touch handling.
        if (mIsTouchUp) {
            mImageControlLastIndex = -1;
            if (callback != null) {
                callback.hideZoomViews();
            }
            mGroundImage.onTouchFinished();
        }
    }

    /**
     * Point-adjust mode handler whose body matches transformTextBubble step for step: drag a
     * visible handle to the top and move it, pinch or pan the photo otherwise, and on a one-finger
     * release write the handle's image-space centre into mControlPoints by tag and notify the
     * point listener.
     */
    private void transformTextEffect(float translateX, float translateY, float scale, Boolean firstLocation, int gestureType, TouchSnapshot controlPoint, TouchPoint groundPoint) {
        ZoomViewHolder.ZoomCallback callback;
        if (mEffect instanceof ZoomViewHolder.ZoomCallback) {
            callback = (ZoomViewHolder.ZoomCallback) mEffect;
        } else {
            callback = null;
        }
        mImageControlCurIndex = findVisibleControlIndex(mStartPoint1);
        if (firstLocation) {
            if (mImageControlCurIndex == -1) {
                mImageControlLastIndex = -1;
            }
            if (mImageControlCurIndex >= 0) {
                mImageControlLastIndex = mImageControlCurIndex;
            }
        }
        // Three or more fingers on a handle also move it, as in transformTextBubble.
        if (mImageControlCurIndex != -1 && gestureType != 2) {
            if (mImageControlLastIndex == -1) {
                mImageControlLastIndex = mControlList.size() - 1;
            }
            int controlSize = mControlList.size();
            if (mImageControlLastIndex >= controlSize || mImageControlLastIndex < 0) {
                mImageControlLastIndex = controlSize - 1;
            }
            if (mImageControlLastIndex < 0) {
                return;
            }
            ScaleRotateControl curControl = (ScaleRotateControl) mControlList.get(mImageControlLastIndex);
            if (mImageControlLastIndex != controlSize - 1) {
                mControlList.remove(mImageControlLastIndex);
                mControlList.add(curControl);
                curControl.imageView.bringToFront();
            }
            controlSize--;
            mImageControlLastIndex = controlSize;
            curControl.setPressed(true);
            curControl.transformGesture(translateX, translateY, scale, false, mStartPoint1, mEndPoint1);
            if (callback != null) {
                float[] value = new float[9];
                mGroundImage.getImageMatrix().getValues(value);
                TouchPoint surfacePoint = curControl.getCenterPoint();
                int controlX = (int) ((surfacePoint.x - value[2]) / value[0]);
                int controlY = (int) ((surfacePoint.y - value[5]) / value[0]);
                if (!mIsTouchUp) {
                    callback.onZoom(controlX, controlY, controlPoint.getStartPoint());
                }
            }
        } else {
            if (gestureType == 2) {
                if (mImageControlLastIndex < 0) {
                    mGroundImage.dragGesture(translateX, translateY, scale, Boolean.valueOf(false), mStartPoint1, mEndPoint1, groundPoint);
                } else if (mImageControlCurIndex >= 0 && mImageControlCurIndex < mControlList.size()) {
                    ((ScaleRotateControl) mControlList.get(mImageControlCurIndex)).setPressed(false);
                }
            }
            if (gestureType == 1) {
                mGroundImage.dragGesture(translateX, translateY, 1.0F, Boolean.valueOf(false), mStartPoint1, mEndPoint1, null);
            }
        }
        if (mIsTouchUp && gestureType == 1 && mImageControlCurIndex >= 0 && mImageControlCurIndex < mControlList.size()) {
            Matrix groundMatrix = getGroundImage().getImageMatrix();
            float[] value2 = new float[9];
            groundMatrix.getValues(value2);
            TouchPoint centerPoint = mControlList.get(mImageControlCurIndex).getCenterPoint();
            int controlX = (int) ((centerPoint.x - value2[2]) / value2[0]);
            int controlY = (int) ((centerPoint.y - value2[5]) / value2[0]);
            if (callback != null) {
                callback.reset();
                callback.onMove(controlX, controlY, mImageControlCurIndex);
                callback.hideZoomViews();
            }
            ScaleRotateControl curControl2 = (ScaleRotateControl) mControlList.get(mImageControlCurIndex);
            String mControlTag = curControl2.getTag();
            if (mControlTag != null) {
                Integer tagCode = 0;
                try {
                    tagCode = Integer.parseInt(mControlTag);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The update only happens when the tag gives an index inside mControlPoints whose
                // entry is non-null.
                if (tagCode != null && mControlPoints != null && tagCode.intValue() >= 0 && tagCode.intValue() < mControlPoints.size()
                        && mControlPoints.get(tagCode) != null) {
                    Point rotatePoint = TouchPoint.mapPoint(new Point(mTextColorControlArr[tagCode.intValue()].getBitmap().getWidth() / 2,
                            mTextColorControlArr[tagCode.intValue()].getBitmap().getHeight() / 2), curControl2.getImageMatrix());
                    mControlPoints.remove(tagCode.intValue());
                    mControlPoints.add(tagCode.intValue(), TouchPoint.unmapPoint(rotatePoint, getGroundImage().getImageMatrix()));
                    if (mPointListener != null) {
                        mPointListener.onPointChanged(tagCode, mControlPoints.get(tagCode));
                    }
                }
            }
            curControl2.setPressed(false);
        }
        if (mIsTouchUp) {
            mImageControlLastIndex = -1;
            if (callback != null) {
                callback.hideZoomViews();
            }
            mGroundImage.onTouchFinished();
        }
    }

    /**
     * Text-mode gesture handler. It tracks whether a gesture is running and whether the text bar
     * was visible when it started, settles the selection like transformControls with sticky scale
     * (-2) and delete (-3) codes, then handles an empty tap, deletes the top text, or moves,
     * scales and reorders the selected text with its bubble. While a text is being edited, new
     * touches do not change the selection.
     */
    private void transformStickers(float translateX, float translateY, float scale, Boolean firstLocation, int gestureType, TouchSnapshot controlPoint, TouchPoint groundPoint, double rotation) {
        mImageControlCurIndex = findControlIndex(mStartPoint1);
        // mIsEditStickerState is true while a gesture runs; on its first event the text bar's
        // visibility is captured.
        if (mIsTouchUp) {
            mIsEditStickerState = false;
        } else if (!mIsEditStickerState) {
            mIsEditStickerState = true;
            mTextBarWasVisible = mTextBar.visible;
        }
        if (!mUseSavedSelection) {
            mSavedSelection = mControlActiveStickerIndex;
        }
        if (mImageControlCurIndex == -1 && !mIsSingleTap && mSavedSelection >= 0) {
            mImageControlCurIndex = mSavedSelection;
            mUseSavedSelection = true;
        }
        if (mImageControlCurIndex == -1) {
            mTouchedEmpty = true;
        }
        if (mTouchedEmpty) {
            mImageControlCurIndex = -1;
        }
        // Once scaling starts, every later event in the gesture counts as a press on the scale
        // part.
        if (mIsScaling) {
            mImageControlCurIndex = -2;
        }
        if (mIsDeleteButtonPressed) {
            mImageControlCurIndex = -3;
        }
        if (mImageControlCurIndex == -3) {
            mIsDeleteButtonPressed = true;
        }
        if (mReset && (mImageControlCurIndex >= 0 || mIsDeleteButtonPressed || mIsScaling)) {
            mReset = false;
            showControls();
        }
        if (mIsTouchUp) {
            mReset = true;
            mIsDoubleFinger = false;
            mIsScaling = false;
            mIsDeleteButtonPressed = false;
            mTouchedEmpty = false;
            mUseSavedSelection = false;
        }
        // An empty tap toggles the text bar only if it was showing at gesture start, so it can
        // hide the bar but not show it, and drops the selection and active text index.
        if (mIsTouchUp && mImageControlCurIndex == -1 && mIsSingleTap && mControlList.size() > 0) {
            if (mTextBarWasVisible) {
                mTextBar.toggleVisibility();
            }
            mIsScaling = false;
            mIsDeleteButtonPressed = false;
            mTouchedEmpty = false;
            mUseSavedSelection = false;
            mImageControlLastIndex = -1;
            mControlActiveTextIndex = -1;
        } else {
            if (mIsTouchUp && mImageControlLastIndex >= 0) {
                showControls();
            }
            // A delete tap removes the top text and its bubble through removeTextAt.
            if (mImageControlCurIndex == -3 && mIsSingleTap && mControlList.size() > 0) {
                rotateMatrix = mControlList.get(mControlList.size() - 1).imageView.getImageMatrix();
                removeTextAt(mControlList.size() - 1);
                if (mControlList.size() == 0) {
                    mTextToTheTopImageControlList = true;
                }
                mIsScaling = false;
                mIsDeleteButtonPressed = false;
                mTouchedEmpty = false;
                mUseSavedSelection = false;
            } else if (!mIsDeleteButtonPressed) {
                if (firstLocation) {
                    if (mImageControlCurIndex == -2 && mImageControlLastIndex >= 0) {
                        mIsScaling = true;
                    }
                    if (!mIsEditingStickerState) {
                        if (mImageControlCurIndex == -1) {
                            mImageControlLastIndex = -1;
                        }
                        // Touching the already selected text sets mIsAddSticker, which the final
                        // block turns into an edit on release; touching another text selects it
                        // instead.
                        if (mImageControlCurIndex >= 0) {
                            if (mImageControlLastIndex != mImageControlCurIndex) {
                                mImageControlLastIndex = mImageControlCurIndex;
                                mIsAddSticker = false;
                            } else {
                                mIsAddSticker = true;
                            }
                            // mControlActiveTextIndex holds the model's position field of the
                            // selected text, not its list index.
                            mControlActiveTextIndex = ((TextControl) mControlList.get(mImageControlLastIndex)).getModel().position;
                        }
                    }
                }
                if (mImageControlCurIndex != -1 && gestureType != 2 || mIsScaling) {
                    if (mImageControlLastIndex == -5 && !mIsScaling) {
                        mGroundImage.transformGestureWithoutPivot(translateX, translateY, scale, Boolean.valueOf(false), mStartPoint1, mEndPoint1);
                        if (mIsTouchUp) {
                            mGroundImage.onTextTouchFinished();
                        }
                    } else {
                        if (mImageControlLastIndex == -1) {
                            mImageControlLastIndex = mControlList.size() - 1;
                            mControlActiveTextIndex = ((TextControl) mControlList.get(mImageControlLastIndex)).getModel().position;
                        }
                        if (mIsScaling) {
                            ((TextControl) mControlList.get(mImageControlLastIndex))
                                    .transformGestureFull(translateX, translateY, scale, true, mStartPoint1, mEndPoint1, mIsDoubleFinger.booleanValue(), rotation);
                        } else {
                            int controlSize = mControlList.size();
                            if (mImageControlLastIndex >= controlSize || mImageControlLastIndex < 0) {
                                mImageControlLastIndex = controlSize - 1;
                                mControlActiveTextIndex = ((TextControl) mControlList.get(mImageControlLastIndex)).getModel().position;
                            }
                            if (mImageControlLastIndex < 0) {
                                return;
                            }
                            TextControl curControl = (TextControl) mControlList.get(mImageControlLastIndex);
                            if (mImageControlLastIndex != controlSize - 1) {
                                mTextToTheTopImageControlList = !mTextToTheTopImageControlList;
                                mControlList.remove(mImageControlLastIndex);
                                mControlList.add(curControl);
                                // The bubble is brought forward after the image so it stays above
                                // its own text image.
                                curControl.imageView.bringToFront();
                                curControl.getBubble().bringToFront();
                            }
                            mImageControlLastIndex = controlSize - 1;
                            TextControl tmpControl = (TextControl) mControlList.get(mImageControlLastIndex);
                            mControlActiveTextIndex = tmpControl.getModel().position;
                            tmpControl.transformGesture(translateX, translateY, scale, false, mStartPoint1, mEndPoint1);
                            if (mIsTouchUp) {
                                mGroundImage.onTextTouchFinished();
                            }
                        }
                    }
                } else {
                    // Two fingers with a selection switch to scale-and-rotate for later events;
                    // otherwise the photo moves, with the pinch pivot for two fingers.
                    if (gestureType == 2) {
                        if (mImageControlLastIndex >= 0) {
                            mIsScaling = true;
                            mIsDoubleFinger = true;
                        } else {
                            mGroundImage.transformGesture(translateX, translateY, scale, Boolean.valueOf(false), mStartPoint1, mEndPoint1, groundPoint);
                        }
                    }
                    if (gestureType == 1) {
                        // A one-finger photo move here passes the event's scale through, which is
                        // 1 for one finger.
                        mGroundImage.transformGesture(translateX, translateY, scale, Boolean.valueOf(false), mStartPoint1, mEndPoint1, null);
                    }
                    if (mIsTouchUp) {
                        mGroundImage.onTextTouchFinished();
                    }
                }
                if (mImageControlLastIndex >= 0) {
                    mTextBar.show(mImageControlLastIndex);
                }
            }
        }
        // A tap on the text already selected opens its text for editing.
        if (mIsTouchUp && mIsSingleTap && mIsAddSticker && mImageControlLastIndex >= 0 && mImageControlLastIndex < mControlList.size()) {
            mIsAddSticker = false;
            startTextEdit(mImageControlLastIndex);
        }
    }

    /**
     * Empties the list only; views stay in the layout and bitmaps are not recycled.
     */
    public void clearControlList() {
        mControlList.clear();
    }

    public ArrayList<ImageControl> getControlList() {
        return mControlList;
    }

    /**
     * Concatenates one matrix onto every control, so all overlays receive the same change
     * together.
     */
    public void concatMatrix(Matrix matrix) {
        for (ImageControl control : mControlList) {
            control.concatMatrix(matrix);
        }
    }

    public RelativeLayout getContentLayout() {
        return mContentLayout;
    }

    /**
     * Turning sticker mode on turns text mode off; turning it off leaves text mode as it is.
     */
    public void setStickerOn(Boolean isSticker) {
        this.IsSticker = isSticker;
        if (isSticker) {
            mIsOpenTextLayout = false;
        }
    }

    public void setAnimating(Boolean isAnimating) {
        this.mIsAnimating = isAnimating;
    }

    public void setCropping(Boolean isCropping) {
        this.mIsCropping = isCropping;
    }

    /**
     * Turning text mode on turns sticker mode off; turning it off leaves sticker mode as it is.
     */
    public void setTextOn(Boolean isTextOn) {
        this.mIsOpenTextLayout = isTextOn;
        if (isTextOn) {
            IsSticker = false;
        }
    }

    /**
     * While locked, a released photo is not clamped back into bounds in applyGroundTransform.
     */
    public void setLocked(Boolean isLocked) {
        this.mIsLocked = isLocked;
    }

    /**
     * Point mode; in handleTouchEvent the point-adjust flag set by setFlagQ is checked before it.
     */
    public void setFlagP(Boolean pointMode) {
        this.mPointMode = pointMode;
    }

    public void setFlagQ(Boolean pointAdjustMode) {
        this.mPointAdjustMode = pointAdjustMode;
    }

    public boolean getFlagQ() {
        return mPointAdjustMode;
    }

    /**
     * Entry point for touches on the ground view. The gesture detector sees each event first, and
     * an event it consumes goes no further. Otherwise only the first two pointers are packed into
     * a TouchSnapshot, with the release flag set for ACTION_UP (1) or ACTION_POINTER_UP (6).
     * Always returns true so the view keeps receiving the event stream.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mIsSingleTap = false;
        if (!mGestureDetector.onTouchEvent(event)) {
            try {
                int action = event.getAction() & 0xff;
                TouchSnapshot ts;
                if (event.getPointerCount() == 1) {
                    TouchPoint point = new TouchPoint(event.getX(0), event.getY(0));
                    // A single finger fills both slots with the same point.
                    ts = new TouchSnapshot(1, point, point, action == 1 || action == 6);
                } else {
                    TouchPoint point = new TouchPoint(event.getX(0), event.getY(0));
                    TouchPoint point2 = new TouchPoint(event.getX(1), event.getY(1));
                    // When one of two fingers lifts, the event counts as a full release, so the
                    // remaining finger rebases on its next move.
                    ts = new TouchSnapshot(event.getPointerCount(), point, point2, action == 1 || action == 6);
                }
                handleTouchEvent(ts);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError ome) {
                ome.printStackTrace();
                // Running out of memory during a touch is reported through CrashHandler instead of
                // propagating.
                CrashHandler.reportCrash(this);
            }
        }
        return true;
    }

    /**
     * Ends the edit state without touching the remembered text index.
     */
    public void clearEditingState() {
        mIsEditingStickerState = false;
    }

    /**
     * Writes text into the bubble chosen by startTextEdit and ends the edit state; an index
     * outside the list, such as -1 after removeTextAt, leaves every bubble unchanged.
     */
    public void updateEditingText(String text) {
        mIsEditingStickerState = false;
        try {
            if (mActiveTextIndexOnControlList >= 0 && mActiveTextIndexOnControlList < mControlList.size()) {
                ((TextControl) mControlList.get(mActiveTextIndexOnControlList)).getBubble().setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the text input screen with the bubble's current text under the extra
     * text_bubble_pre_str and request code 9, and records which text is being edited. Throws
     * IllegalArgumentException for a bad index; the entry must be a TextControl and the activity a
     * PhotoWonder.
     */
    public void startTextEdit(int textIndex) {
        if (textIndex < 0 || textIndex >= mControlList.size()) {
            throw new IllegalArgumentException();
        }
        mIsEditingStickerState = true;
        this.mActiveTextIndexOnControlList = textIndex;
        TextBubble bubble = ((TextControl) mControlList.get(textIndex)).getBubble();
        Intent intent = new Intent(mLayoutController.getActivity(), TextInputActivity.class);
        intent.putExtra("text_bubble_pre_str", bubble.getText().toString());
        ((PhotoWonder) mLayoutController.getActivity()).startActivityForResult(intent, 9);
    }

    /**
     * Creates five handle controls on each call, the first four with handle bitmap 2 and the last
     * with bitmap 3, all square at the ex dimension, and adds their views to the content layout.
     * The array is allocated once and its entries are replaced on later calls.
     */
    public CropControl[] createRotateHandles() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mActivity.getResources()
                .getDimensionPixelSize(com.baidu.photowonder.R.dimen.ex),
                mActivity.getResources().getDimensionPixelSize(com.baidu.photowonder.R.dimen.ex));
        if (mCropControls == null) {
            mCropControls = new CropControl[5];
        }
        for (int i = 0; i < 4; i++) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setLayoutParams(params);
            Bitmap bitmap = loadHandleBitmap(2);
            mCropControls[i] = new CropControl(imageView, bitmap, this);
            getContentLayout().addView(imageView);
        }
        ImageView imageView2 = new ImageView(mActivity);
        imageView2.setLayoutParams(params);
        Bitmap bitmap3 = loadHandleBitmap(3);
        mCropControls[4] = new CropControl(imageView2, bitmap3, this);
        getContentLayout().addView(imageView2);
        return mCropControls;
    }

    /**
     * createRotateHandles must have run, since the array is read without a null check.
     */
    public void hideRotateHandles() {
        for (int i = 0; i < mCropControls.length; i++) {
            mCropControls[i].imageView.setVisibility(8);
        }
    }

    public void showRotateHandles() {
        for (int i = 0; i < mCropControls.length; i++) {
            mCropControls[i].imageView.setVisibility(0);
        }
    }

    /**
     * Reuses one overlay across calls, wires it to this editor, sizes it to the editing area
     * (updating viewWidth and viewHeight), makes it visible and adds it to the layout.
     */
    public CropOverlayView createCropBar() {
        if (mCropOverlay == null) {
            mCropOverlay = new CropOverlayView(mActivity);
        }
        mCropOverlay.setGroundControl(this);
        mCropOverlay.setVisibility(0);
        ViewGroup.LayoutParams layoutParams = computeLayoutParams();
        mCropOverlay.setLayoutParams(layoutParams);
        getContentLayout().addView(mCropOverlay);
        return mCropOverlay;
    }

    /**
     * Switches the view to the crop result: the crop image shows the cropped bitmap with a fresh
     * layout, while the handles, overlay and ground photo are hidden. endCrop undoes each step.
     */
    private void showCropPreview(Bitmap cropped) {
        mCropImage.setBitmap(cropped);
        mCropImage.resetLayout();
        mCropImage.getImageView().setVisibility(0);
        mContentLayout.addView(mCropImage.getImageView());
        hideRotateHandles();
        mCropOverlay.setVisibility(8);
        mGroundImage.getImageView().setVisibility(8);
    }

    /**
     * Returns from the preview to editing: the crop view is hidden and detached, the ground,
     * handles and overlay are shown, and the bar leaves preview mode.
     */
    public void endCrop(CropBarLayout cropbarlayout) {
        mCropImage.getImageView().setVisibility(8);
        mGroundImage.getImageView().setVisibility(0);
        mContentLayout.removeView(mCropImage.getImageView());
        showRotateHandles();
        mCropOverlay.setVisibility(0);
        if (cropbarlayout != null) {
            cropbarlayout.setPreviewMode(false);
        }
    }

    /**
     * Crops and shows the preview; a failure is reported through CrashHandler, and the bar is
     * still switched to preview mode afterwards.
     */
    public void applyCrop(CropBarLayout cropbarlayout) {
        try {
            showCropPreview(cropBitmap());
        } catch (Exception e) {
            e.printStackTrace();
            CrashHandler.reportCrash(this);
        } catch (OutOfMemoryError ome) {
            ome.printStackTrace();
            CrashHandler.reportCrash(this);
        }
        if (cropbarlayout != null) {
            cropbarlayout.setPreviewMode(true);
        }
    }

    /**
     * Fills rect with [left, top, width, height] of the crop in pixels of the straightened photo,
     * without building that bitmap. The crop frame's top edge comes from the CropControl corners;
     * the rotation matrix combines the ground image's rotation with undoing that edge's angle;
     * both frame corners are mapped to image pixels, rotated, and shifted so the rotated photo
     * centre sits at the middle of a width×height box. Left and top are clamped at 0, right and
     * bottom at width and height.
     */
    public void computeCropBounds(int[] rect) {
        int topIndex = CropControl.findTopIndex();
        TouchPoint newLeft;
        TouchPoint newRight;
        TouchPoint rightBottomCorner;
        // In portrait the top edge runs from the corner before the top one to the top one,
        // otherwise from the top one to the next; the bottom-right corner is always the one after
        // the edge's right end.
        if (CropControl.isPortrait()) {
            newLeft = CropControl.corners[(topIndex + 3) % 4];
            newRight = CropControl.corners[topIndex];
            rightBottomCorner = CropControl.corners[(topIndex + 1) % 4];
        } else {
            newLeft = CropControl.corners[topIndex];
            newRight = CropControl.corners[(topIndex + 1) % 4];
            rightBottomCorner = CropControl.corners[(topIndex + 2) % 4];
        }
        double rotation = MathUtils.angleBetween(newLeft.x, newLeft.y, newRight.x, newRight.y);
        Bitmap bitmap = mGroundImage.getBitmap();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        Matrix groundMatrix = mGroundImage.getImageMatrix();
        TouchPoint sinCos = TouchPoint.rotationSinCos(groundMatrix);
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.setSinCos(sinCos.x, sinCos.y);
        rotationMatrix.postRotate((float) (rotation * -1.0));
        TouchPoint leftTop2 = newLeft.toImageCoords(groundMatrix);
        TouchPoint rightBottom2 = rightBottomCorner.toImageCoords(groundMatrix);
        TouchPoint leftTop3 = leftTop2.transform(rotationMatrix);
        TouchPoint rightBottom3 = rightBottom2.transform(rotationMatrix);
        // Rotation is about the origin, so the rotated centre generally moves away from (bw/2,
        // bh/2), and the corners are shifted by the same amount to re-centre them.
        TouchPoint rotatedCenter = new TouchPoint(bw / 2, bh / 2).transform(rotationMatrix);
        TouchPoint left = new TouchPoint(0.0F, 0.0F);
        TouchPoint rightTop = new TouchPoint(bw, 0.0F);
        TouchPoint rightBottom = new TouchPoint(bw, bh);
        TouchPoint left2 = left.transform(rotationMatrix);
        TouchPoint rightTop2 = rightTop.transform(rotationMatrix);
        TouchPoint rightBottomRotated = rightBottom.transform(rotationMatrix);
        // These are lengths of rotated edges, which rotation leaves unchanged, so width and height
        // come out equal to bw and bh.
        float width = TouchPoint.distance(left2, rightTop2);
        float height = TouchPoint.distance(rightTop2, rightBottomRotated);
        leftTop3.x += width / 2.0F - rotatedCenter.x;
        leftTop3.y += height / 2.0F - rotatedCenter.y;
        rightBottom3.x += width / 2.0F - rotatedCenter.x;
        rightBottom3.y += height / 2.0F - rotatedCenter.y;
        // With no rotation on a 1000×800 photo shown at scale 1, frame corners at (100,50) and
        // (600,450) give [100, 50, 500, 400]; a left of -20 would become 0 and the width would
        // shrink by 20.
        float l = leftTop3.x;
        float r = rightBottom3.x;
        float t = leftTop3.y;
        float b = rightBottom3.y;
        if (l <= 0.0F) {
            l = 0.0F;
        }
        if (t <= 0.0F) {
            t = 0.0F;
        }
        float r2 = (r >= width ? width : r) - l;
        float b2 = (b >= height ? height : b) - t;
        rect[0] = (int) Math.floor(l);
        rect[1] = (int) Math.floor(t);
        rect[2] = (int) Math.floor(r2);
        rect[3] = (int) Math.floor(b2);
    }

    /**
     * Same corner and rotation steps as computeCropBounds, but it builds the rotated bitmap,
     * measures against its size and returns it; rect is filled relative to that bitmap.
     */
    public Bitmap computeRotatedBounds(int[] rect) {
        int topIndex = CropControl.findTopIndex();
        TouchPoint newLeft;
        TouchPoint newRight;
        TouchPoint rightBottomCorner;
        if (CropControl.isPortrait()) {
            newLeft = CropControl.corners[(topIndex + 3) % 4];
            newRight = CropControl.corners[topIndex];
            rightBottomCorner = CropControl.corners[(topIndex + 1) % 4];
        } else {
            newLeft = CropControl.corners[topIndex];
            newRight = CropControl.corners[(topIndex + 1) % 4];
            rightBottomCorner = CropControl.corners[(topIndex + 2) % 4];
        }
        double rotation = MathUtils.angleBetween(newLeft.x, newLeft.y, newRight.x, newRight.y);
        Bitmap bitmap = mGroundImage.getBitmap();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        Matrix groundMatrix = mGroundImage.getImageMatrix();
        TouchPoint sinCos = TouchPoint.rotationSinCos(groundMatrix);
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.setSinCos(sinCos.x, sinCos.y);
        rotationMatrix.postRotate((float) (rotation * -1.0));
        TouchPoint leftTop2 = newLeft.toImageCoords(groundMatrix);
        TouchPoint rightBottom2 = rightBottomCorner.toImageCoords(groundMatrix);
        TouchPoint leftTop3 = leftTop2.transform(rotationMatrix);
        TouchPoint rightBottom3 = rightBottom2.transform(rotationMatrix);
        TouchPoint rotatedCenter = new TouchPoint(bw / 2, bh / 2).transform(rotationMatrix);
        // Bitmap.createBitmap with a rotating matrix returns a bitmap the size of the rotated
        // bounding box, filtered: a 1000×800 photo turned 90 degrees becomes 800×1000, and its
        // centre is where the rotated photo centre is moved to.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, rotationMatrix, true);
        leftTop3.x += rotatedBitmap.getWidth() / 2 - rotatedCenter.x;
        leftTop3.y += rotatedBitmap.getHeight() / 2 - rotatedCenter.y;
        rightBottom3.x += rotatedBitmap.getWidth() / 2 - rotatedCenter.x;
        rightBottom3.y += rotatedBitmap.getHeight() / 2 - rotatedCenter.y;
        float l = leftTop3.x;
        float r = rightBottom3.x;
        float t = leftTop3.y;
        float b = rightBottom3.y;
        if (l <= 0.0F) {
            l = 0.0F;
        }
        if (t <= 0.0F) {
            t = 0.0F;
        }
        float right = r >= rotatedBitmap.getWidth() ? rotatedBitmap.getWidth() : r;
        float bottom = b >= rotatedBitmap.getHeight() ? rotatedBitmap.getHeight() : b;
        float r2 = right - l;
        float b2 = bottom - t;
        rect[0] = (int) Math.floor(l);
        rect[1] = (int) Math.floor(t);
        rect[2] = (int) Math.floor(r2);
        rect[3] = (int) Math.floor(b2);
        return rotatedBitmap;
    }

    /**
     * Cuts the rectangle out of the rotated bitmap. Bitmap.createBitmap can hand back its source
     * when nothing changes, so the rotated bitmap is recycled only when a separate result was
     * made. A rectangle of zero or negative size makes createBitmap throw, which applyCrop
     * catches.
     */
    public Bitmap cropBitmap() {
        int[] bounds = new int[4];
        Bitmap originalBitmap = computeRotatedBounds(bounds);
        Bitmap result = Bitmap.createBitmap(originalBitmap, bounds[0], bounds[1], bounds[2], bounds[3]);
        if (result != originalBitmap) {
            originalBitmap.recycle();
        }
        return result;
    }

    public ImageControl getCropImage() {
        return mCropImage;
    }

    /**
     * Returns the bitmap of one of three handle drawables chosen by flag 1, 2 or 3, scaled to its
     * own size.
     */
    public Bitmap loadHandleBitmap(int flag) {
        Drawable drawable = null;
        if (flag == 1) {
            drawable = mActivity.getResources().getDrawable(com.baidu.photowonder.R.drawable.p3);
        } else if (flag == 2) {
            drawable = mActivity.getResources().getDrawable(com.baidu.photowonder.R.drawable.p2);
        } else if (flag == 3) {
            drawable = mActivity.getResources().getDrawable(com.baidu.photowonder.R.drawable.jj);
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
    }

    /**
     * Reuses one selection overlay, reinitialising its paints on reuse, adds it hidden to the
     * content layout and sizes it to the ground image's view size.
     */
    public SelectionOverlayView createBottomPanel(boolean reset) {
        if (mSelectionView == null) {
            mSelectionView = new SelectionOverlayView(mActivity, reset, this);
        } else {
            mSelectionView.initPaints();
        }
        getContentLayout().addView(mSelectionView);
        mSelectionView.setVisibility(8);
        ViewGroup.LayoutParams params = mSelectionView.getLayoutParams();
        params.height = getGroundImage().viewHeight;
        params.width = getGroundImage().viewWidth;
        mSelectionView.setLayoutParams(params);
        mSelectionView.invalidate();
        return mSelectionView;
    }

    /**
     * Detaches the selection overlay and drops it, so the next createBottomPanel builds a new one.
     */
    public void removeBottomPanel() {
        getContentLayout().removeView(mSelectionView);
        mSelectionView = null;
    }

    public void setControlListener(ControlListener listener) {
        this.mControlListener = listener;
    }

    /**
     * Each notify helper does nothing when no listener is set.
     */
    private void notifyHit(int controlIndex) {
        if (mControlListener != null) {
            mControlListener.onHit(controlIndex);
        }
    }

    /**
     * Removals are reported through onBubbleAdded.
     */
    private void notifyBubbleRemoved(ScaleRotateControl control) {
        if (mControlListener != null) {
            mControlListener.onBubbleAdded(control);
        }
    }

    private void notifyControlAdded(ImageControl control) {
        if (mControlListener != null) {
            mControlListener.onControlAdded(control);
        }
    }

    private void notifyShowControls() {
        if (mControlListener != null) {
            mControlListener.onShowControls();
        }
    }

    private void notifyHideControls() {
        if (mControlListener != null) {
            mControlListener.onHideControls();
        }
    }

    /**
     * Checks whether the photo suits an effect, showing a toast and returning false if not:
     * CropEffect needs both sides at least 55 pixels, LongLegEffect needs the long side at most
     * three times the short one. Any other name passes; a null name or a missing ground image
     * returns false without a toast.
     */
    public boolean canUseEffect(String effectName) {
        if (effectName == null || mGroundImage == null) {
            return false;
        }
        Bitmap groundBitmap = mGroundImage.getBitmap();
        if (effectName.equals("CropEffect")) {
            if (groundBitmap.getHeight() < 55 || groundBitmap.getWidth() < 55) {
                ToastUtils.showCenterLong(com.baidu.photowonder.R.string.dt);
                return false;
            }
        } else if (effectName.equals("LongLegEffect")) {
            int width = groundBitmap.getWidth();
            int height = groundBitmap.getHeight();
            // 1200×300 gives 4.0 and is refused; 900×300 gives exactly 3.0 and passes.
            if ((width > height ? width * 1.0F / height : height * 1.0F / width) > 3.0F) {
                ToastUtils.showCenterLong(com.baidu.photowonder.R.string.h3);
                return false;
            }
        }
        return true;
    }

    /**
     * Shows an animated hint over a photo area derived from the tap points, growing from 1.0 to
     * 1.2 about its own centre over 700 ms while its frame animation plays. When the scale
     * animation ends the view is removed and the listener's onDismissed runs; if anything fails
     * before that, onDismissed is called at once so the caller is not left waiting.
     */
    public void playHintAnimation(TouchPoint p1, TouchPoint p2, TouchPoint p3, MotuToastDialog.ToastListener listener, int gestureType) {
        try {
            final ImageView imageview = createHintView(p1, p2, p3, gestureType);
            final MotuToastDialog.ToastListener toastListener = listener;
            // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5 means the view's own centre.
            ScaleAnimation anim = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, 1, 0.5F, 1, 0.5F);
            anim.setDuration(700L);
            addView(imageview);
            imageview.setAnimation(anim);
            ((AnimationDrawable) imageview.getDrawable()).start();
            anim.start();
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageview.setVisibility(8);
                    ImageEditor.this.removeView(imageview);
                    if (toastListener != null) {
                        toastListener.onDismissed();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            if (listener != null) {
                listener.onDismissed();
            }
        } catch (OutOfMemoryError ome) {
            ome.printStackTrace();
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    /**
     * Builds the hint view's box in bitmap pixels from the tap points, pads and clamps it, maps it
     * to the screen with the ground matrix and places it by top-left margins. Type 1 uses the two
     * clicks' bounding box; type 3 uses the clicks' x span and a y band around lastHitPos reaching
     * a third of its distance from the lower click; any other type uses the bounding box of all
     * three points.
     */
    private ImageView createHintView(TouchPoint firstClickPos, TouchPoint secondClickPos, TouchPoint lastHitPos, int gestureType) {
        ImageView imageView = new ImageView(mActivity);
        Point minPoint = new Point();
        Point maxPoint = new Point();
        if (gestureType == 1) {
            minPoint.x = (int) (firstClickPos.x < secondClickPos.x ? firstClickPos.x : secondClickPos.x);
            minPoint.y = (int) (firstClickPos.y < secondClickPos.y ? firstClickPos.y : secondClickPos.y);
            maxPoint.x = (int) (firstClickPos.x > secondClickPos.x ? firstClickPos.x : secondClickPos.x);
            maxPoint.y = (int) (firstClickPos.y > secondClickPos.y ? firstClickPos.y : secondClickPos.y);
        } else if (gestureType == 3) {
            minPoint.x = (int) (firstClickPos.x < secondClickPos.x ? firstClickPos.x : secondClickPos.x);
            minPoint.y = (int) (lastHitPos.y - (lastHitPos.y - (firstClickPos.y > secondClickPos.y ? firstClickPos.y : secondClickPos.y)) / 3.0F);
            maxPoint.x = (int) (firstClickPos.x > secondClickPos.x ? firstClickPos.x : secondClickPos.x);
            float lastY = lastHitPos.y;
            // With lastHitPos.y at 400 and the lower click at 300, the band runs from 366 to 433.
            maxPoint.y = (int) ((lastHitPos.y - (firstClickPos.y > secondClickPos.y ? firstClickPos.y : secondClickPos.y)) / 3.0F + lastY);
        } else {
            minPoint.x = (int) ((firstClickPos.x < secondClickPos.x ? firstClickPos.x : secondClickPos.x) > lastHitPos.x ? lastHitPos.x : firstClickPos.x < secondClickPos.x ? firstClickPos.x : secondClickPos.x);
            minPoint.y = (int) ((firstClickPos.y < secondClickPos.y ? firstClickPos.y : secondClickPos.y) > lastHitPos.y ? lastHitPos.y : firstClickPos.y < secondClickPos.y ? firstClickPos.y : secondClickPos.y);
            maxPoint.x = (int) ((firstClickPos.x > secondClickPos.x ? firstClickPos.x : secondClickPos.x) < lastHitPos.x ? lastHitPos.x : firstClickPos.x > secondClickPos.x ? firstClickPos.x : secondClickPos.x);
            maxPoint.y = (int) ((firstClickPos.y > secondClickPos.y ? firstClickPos.y : secondClickPos.y) < lastHitPos.y ? lastHitPos.y : firstClickPos.y > secondClickPos.y ? firstClickPos.y : secondClickPos.y);
        }
        // The box is widened by its own width on each side and padded vertically by 0.9 of that
        // width: type-1 clicks at (100,200) and (160,220) give width 60, so x spans 40 to 220 and
        // y 146 to 274, before clamping to the bitmap.
        int len = maxPoint.x - minPoint.x;
        minPoint.x -= len;
        if (minPoint.x < 0) {
            minPoint.x = 0;
        }
        maxPoint.x += len;
        if (maxPoint.x > getGroundImage().bitmapWidth) {
            maxPoint.x = getGroundImage().bitmapWidth;
        }
        int offsetY = (int) (len * 0.9);
        minPoint.y -= offsetY;
        if (minPoint.y < 0) {
            minPoint.y = 0;
        }
        maxPoint.y = offsetY + maxPoint.y;
        if (maxPoint.y > getGroundImage().bitmapHeight) {
            maxPoint.y = getGroundImage().bitmapHeight;
        }
        Matrix matrix = getGroundImage().getImageMatrix();
        Point firstPoint = TouchPoint.mapPoint(minPoint, matrix);
        Point secondPoint = TouchPoint.mapPoint(maxPoint, matrix);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(secondPoint.x - firstPoint.x, secondPoint.y - firstPoint.y);
        lp.setMargins(firstPoint.x, firstPoint.y, 0, 0);
        imageView.setLayoutParams(lp);
        // Type 1 uses one animation drawable, every other type the other.
        if (gestureType == 1) {
            imageView.setImageResource(com.baidu.photowonder.R.anim.q);
        } else {
            imageView.setImageResource(com.baidu.photowonder.R.anim.r);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    /** Shows a tip: the texts of the string array, one line each, in a long toast. */
    public void showTip(int arrayResId) {
        String[] lines = mActivity.getResources().getStringArray(arrayResId);
        // An empty array shows nothing.
        if (lines.length > 0) {
            ToastUtils.showLong(android.text.TextUtils.join("\n", lines));
        }
    }

    /**
     * Full-size placeholder with the given image centred inside, a background colour and bottom
     * padding from the g3 dimension.
     */
    public ImageView createPlaceholderView(int drawableId) {
        ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        imageView.setImageResource(drawableId);
        imageView.setBackgroundResource(com.baidu.photowonder.R.color.bk);
        imageView.setPadding(0, 0, 0, mActivity.getResources().getDimensionPixelOffset(com.baidu.photowonder.R.dimen.g3));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Swallows clicks so they do not reach the views below
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return imageView;
    }

    /**
     * Crop mode only takes effect when neither sticker nor text mode is on, per handleTouchEvent's
     * order.
     */
    public void setCropMode(boolean enableCrop) {
        this.mCropMode = enableCrop;
    }

    /**
     * When true, a single tap on the photo no longer clears the menu selection.
     */
    public void setSkipLayout(boolean skip) {
        this.mSkipLayout = skip;
    }

    /**
     * Asks for confirmation, with the message chosen by PhotoWonder.fromCamera. Confirming returns
     * RESULT_OK (-1) with the effect index under EFFECT_CLASS_NAME in the activity's own intent
     * and finishes the activity; the other button and dismissal both run the activity's back-press
     * handling, so the activity must be a PhotoWonder.
     */
    public void showCropDialog(final int nEffectIndex) {
        DialogUtils.newConfirmDialog(PhotoWonder.fromCamera ? com.baidu.photowonder.R.string.fv
                : com.baidu.photowonder.R.string.fw, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onClicked() {
                Intent intent = ImageEditor.this.mActivity.getIntent();
                intent.putExtra("EFFECT_CLASS_NAME", nEffectIndex);
                ImageEditor.this.mActivity.setResult(-1, intent);
                ImageEditor.this.mActivity.finish();
            }
        }, new ConfirmDialog.DismissCallback() {
            @Override
            public void onClicked() {
                ((PhotoWonder) ImageEditor.this.mActivity).handleBackPress();
            }
        }, new ConfirmDialog.OnDismissListener() {
            @Override
            public void onCancel() {
                ((PhotoWonder) ImageEditor.this.mActivity).handleBackPress();
            }
        }).show(mActivity.getFragmentManager(), "");
    }

    /**
     * Receives a handle's tag index and its new image-space point when a point-mode drag ends.
     */
    public interface PointListener {
        void onPointChanged(int index, Point point);
    }

    /**
     * onBubbleAdded is called with a control that has just been removed, onControlAdded when a
     * drag event carries the snapshot flag, onHit with -1 for an empty tap, and the show and hide
     * calls whenever all controls change visibility together.
     */
    public interface ControlListener {
        void onBubbleAdded(ScaleRotateControl control);

        void onControlAdded(ImageControl imageControl);

        void onHideControls();

        void onHit(int index);

        void onShowControls();
    }
}
