/*
 * Base for brushes that stamp marks at spaced points instead of drawing a line. Subclasses supply
 * drawSegment. startStroke stamps at the touch point, moveStroke stamps once the touch has moved
 * far enough, and endStroke hands the overlay bitmap to the canvas view and clears it.
 */
package cn.garrilix.motu.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import cn.garrilix.motu.photowonder.OperationQueue;

public abstract class SketchTool extends BaseBrush {

    protected int touchThreshold = 80;
    /**
     * Copied when the object is built, so later changes to touchThreshold do not affect it.
     */
    protected int moveThreshold = touchThreshold;

    private float lastDrawX;
    private float lastDrawY;

    private TouchPoint tempPoint = new TouchPoint();

    public SketchTool(Canvas canvas, ImageView imageView, Bitmap overlayBitmap, OperationQueue opQueue) {
        super(canvas, imageView, overlayBitmap, false, opQueue);
    }

    @Override
    public void startStroke(TouchPoint point) {
        lastDrawX = point.x;
        lastDrawY = point.y;

        float[] f = new float[9];
        getImageMatrix().getValues(f);
        // Divided by the x scale so the width looks the same at any zoom.
        paint.setStrokeWidth(getBrushWidth() / f[Matrix.MSCALE_X]);
        drawSegment(canvas, point, paint);
    }

    @Override
    public void moveStroke(TouchPoint point, int count) {
        if (count <= 1) {
            float x = point.x;
            float y = point.y;

            float dx = Math.abs(x - lastDrawX);
            float dy = Math.abs(y - lastDrawY);

            // Only single-pointer moves count, and one axis must exceed the threshold: from
            // (100,100), a move to (150,190) stamps since 90 > 80.
            if (dx > moveThreshold || dy > moveThreshold) {
                tempPoint.set(point);
                drawSegment(canvas, tempPoint, paint);
                lastDrawX = x;
                lastDrawY = y;
            }
        }
    }

    @Override
    public void endStroke(TouchPoint point, int points) {
        getImageEditor().getLayoutController().getScreenControl().mCanvasView.paintBitmap(getOverlayBitmap());
        getOverlayBitmap().eraseColor(0);
    }

    protected abstract void drawSegment(Canvas canvas, TouchPoint point, Paint paint);
}
