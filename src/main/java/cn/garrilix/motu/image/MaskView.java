package cn.garrilix.motu.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.garrilix.motu.effectlib.BitmapCallback;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.material.model.DrawBrush;

/**
 * The drawing layer over the photo: a bitmap the size of the ground bitmap, placed by the ground
 * matrix. One finger goes to the current DrawState in bitmap pixels; two fingers pan and zoom the
 * photo through the editor. A circle previews the pen width.
 */
public class MaskView extends ImageView implements View.OnTouchListener, BitmapCallback {
    public Bitmap bitmap;
    public Canvas canvas;
    /** The layer as the undo queue stores it after a stroke. */
    public Bitmap currentStep;
    public TouchPoint previewCenter;
    public boolean showPenPreview = false;
    public boolean isTouching = false;

    private final boolean mosaic;
    private final EditLayoutController layoutController;
    private DrawState mDrawState;
    private Bitmap mGroundBaseBitmap;
    private int penWidth = 50;
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * mosaic: the layer is painted straight into (the mosaic effect); otherwise strokes show here
     * until they are handed to the canvas layer below (the doodle effect).
     */
    public MaskView(Context context, boolean mosaic, EditLayoutController layoutController) {
        super(context);
        this.mosaic = mosaic;
        this.layoutController = layoutController;
        setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap ground = layoutController.getScreenControl().getGroundBitmap();
        bitmap = Bitmap.createBitmap(ground.getWidth(), ground.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        currentStep = bitmap;
        setImageBitmap(bitmap);
        previewPaint.setStyle(Paint.Style.STROKE);
        previewPaint.setStrokeWidth(2.0F);
        previewPaint.setColor(Color.WHITE);
    }

    public boolean isMosaic() {
        return mosaic;
    }

    public DrawState getmDrawState() {
        return mDrawState;
    }

    public void setmDrawState(DrawState drawState) {
        mDrawState = drawState;
        if (drawState != null) {
            drawState.setPenWidth(penWidth);
        }
    }

    /**
     * Draws from now on with the given brush, in pen mode.
     */
    public void setPenBrush(DrawBrush brush) {
        setmDrawState(ImageState.forBrush(this, brush, layoutController.getMosaicController()));
    }

    public void switchToPen() {
        if (mDrawState instanceof ImageState) {
            ((ImageState) mDrawState).switchToPen();
        }
    }

    public void switchToEraser() {
        if (mDrawState instanceof ImageState) {
            ((ImageState) mDrawState).switchToEraser();
        }
    }

    public Bitmap getmGroundBaseBitmap() {
        return mGroundBaseBitmap;
    }

    public void setmGroundBaseBitmap(Bitmap groundBaseBitmap) {
        mGroundBaseBitmap = groundBaseBitmap;
    }

    public int getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(int width) {
        penWidth = width;
        if (mDrawState != null) {
            mDrawState.setPenWidth(width);
        }
    }

    /**
     * Called after the ground matrix was copied in with setImageMatrix.
     */
    public void onMatrixChanged() {
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (event.getPointerCount() > 1) {
            if (isTouching && mDrawState != null) {
                mDrawState.onTouchUp(new TouchPoint(event.getX(0), event.getY(0)).toImageCoords(getImageMatrix()));
            }
            isTouching = false;
            showPenPreview = false;
            TouchPoint p1 = new TouchPoint(event.getX(0), event.getY(0));
            TouchPoint p2 = new TouchPoint(event.getX(1), event.getY(1));
            layoutController.getScreenControl().handleTouchEvent(new TouchSnapshot(event.getPointerCount(), p1, p2,
                    action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP));
            invalidate();
            return true;
        }
        TouchPoint screenPoint = new TouchPoint(event.getX(), event.getY());
        Matrix matrix = getImageMatrix();
        TouchPoint point = screenPoint.toImageCoords(matrix);
        previewCenter = screenPoint;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                showPenPreview = true;
                if (mDrawState != null) {
                    mDrawState.onTouchDown(point);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouching && mDrawState != null) {
                    mDrawState.onTouchMove(point);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isTouching && mDrawState != null) {
                    mDrawState.onTouchUp(point);
                }
                isTouching = false;
                showPenPreview = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        super.onDraw(viewCanvas);
        if (showPenPreview && previewCenter != null) {
            viewCanvas.drawCircle(previewCenter.x, previewCenter.y, penWidth / 2.0F, previewPaint);
        }
    }

    /**
     * Undo and redo hand back a stored layer: it replaces what is drawn here.
     */
    @Override
    public void onBitmapReady(Bitmap restored) {
        if (restored == null || restored.isRecycled() || bitmap == null) {
            return;
        }
        bitmap.eraseColor(Color.TRANSPARENT);
        canvas.drawBitmap(restored, 0, 0, null);
        invalidate();
    }
}
