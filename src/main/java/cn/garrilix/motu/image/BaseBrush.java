package cn.garrilix.motu.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

import cn.garrilix.motu.photowonder.OperationQueue;

/**
 * A brush drawing strokes into a layer bitmap through canvas. Points are in the layer's pixels;
 * the width is given in screen pixels and divided by the view's zoom when a stroke starts. Strokes are smoothed with
 * quadratic curves through the midpoints unless smoothing is off. A finished stroke is recorded
 * in the undo queue.
 */
public class BaseBrush {
    protected Canvas canvas;
    protected ImageView imageView;
    protected Bitmap overlayBitmap;
    protected OperationQueue queue;
    protected AlphaPaint paint = new AlphaPaint();
    protected int lastX;
    protected int lastY;
    protected int midX;
    protected int midY;
    protected int prevMidX;
    protected int prevMidY;
    private boolean smooth;
    private int penWidth = 20;

    public BaseBrush(Canvas canvas, ImageView imageView, Bitmap overlayBitmap, boolean bCurve, OperationQueue queue) {
        this.canvas = canvas;
        this.imageView = imageView;
        this.overlayBitmap = overlayBitmap;
        this.smooth = bCurve;
        this.queue = queue;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(0xff000000);
        paint.setStrokeWidth(penWidth);
    }

    public void setSmoothEnabled(boolean smooth) {
        this.smooth = smooth;
    }

    public Matrix getImageMatrix() {
        return imageView.getImageMatrix();
    }

    /**
     * The width as set, in screen pixels.
     */
    public int getBrushWidth() {
        return penWidth;
    }

    /**
     * The paint's current stroke width, in layer pixels.
     */
    public int getPenWidth() {
        return (int) paint.getStrokeWidth();
    }

    public void setPenWidth(int width) {
        penWidth = width;
        paint.setStrokeWidth(width);
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    public ImageEditor getImageEditor() {
        return queue.getLayoutController().getScreenControl();
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    /**
     * Redraws after the stroke touched a square of the given half size around the last point.
     */
    protected void expandDirtyRect(int radius) {
        imageView.invalidate();
    }

    public void startStroke(TouchPoint point) {
        lastX = (int) point.x;
        lastY = (int) point.y;
        midX = lastX;
        midY = lastY;
        prevMidX = midX;
        prevMidY = midY;
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        paint.setStrokeWidth(penWidth / values[Matrix.MSCALE_X]);
        // A tap leaves a dot.
        canvas.drawPoint(point.x, point.y, paint);
        expandDirtyRect(penWidth / 2);
    }

    public void moveStroke(TouchPoint point, int count) {
        int x = (int) point.x;
        int y = (int) point.y;
        Path segment = new Path();
        if (smooth) {
            midX = (lastX + x) / 2;
            midY = (lastY + y) / 2;
            segment.moveTo(prevMidX, prevMidY);
            segment.quadTo(lastX, lastY, midX, midY);
        } else {
            segment.moveTo(lastX, lastY);
            segment.lineTo(x, y);
        }
        canvas.drawPath(segment, paint);
        lastX = x;
        lastY = y;
        prevMidX = midX;
        prevMidY = midY;
        expandDirtyRect(penWidth / 2);
    }

    public void endStroke(TouchPoint point, int points) {
        Path segment = new Path();
        segment.moveTo(smooth ? midX : lastX, smooth ? midY : lastY);
        segment.lineTo(point.x, point.y);
        canvas.drawPath(segment, paint);
        lastX = (int) point.x;
        lastY = (int) point.y;
        expandDirtyRect(penWidth / 2);
        if (queue != null) {
            queue.addCheckPoint(overlayBitmap, false);
        }
    }
}
