/*
 * Freehand pen that draws smoothed strokes into a canvas and commits them at the end. startStroke
 * opens a Path and scales the width for the image zoom. moveStroke appends quadratic segments
 * through midpoints, drawing each new piece with paint and the whole path with strokePaint.
 * endStroke finishes the path, hands the overlay bitmap to the canvas view and clears it.
 * Subclasses override drawStroke and getExtraWidth.
 */
package cn.garrilix.motu.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

import cn.garrilix.motu.photowonder.OperationQueue;

public class PenTool extends BaseBrush {
    protected Path strokePath = null;
    protected AlphaPaint strokePaint = null;

    public PenTool(Canvas canvas, ImageView imageView, Bitmap overlayBitmap, OperationQueue opQueue) {
        super(canvas, imageView, overlayBitmap, false, opQueue);
        strokePaint = new AlphaPaint(paint);
    }

    @Override
    public void startStroke(TouchPoint point) {
        strokePath = new Path();
        strokePath.reset();

        strokePath.moveTo(point.x, point.y);
        int x = (int) point.x;
        int y = (int) point.y;

        lastX = x;
        lastY = y;

        midX = x;
        midY = y;

        prevMidX = midX;
        prevMidY = midY;

        float values[] = new float[9];
        getImageMatrix().getValues(values);

        // Dividing by the x scale keeps on-screen width fixed: a 30 px brush at scale 2 becomes
        // 15.
        paint.setStrokeWidth(getBrushWidth() / values[Matrix.MSCALE_X]);
        strokePaint.setStrokeWidth(getBrushWidth() / values[Matrix.MSCALE_X]);
    }

    @Override
    public void moveStroke(TouchPoint point, int count) {
        int x = (int) point.x;
        int y = (int) point.y;

        int dx = Math.abs(x - lastX);
        int dy = Math.abs(y - lastY);

        Path temp_path = new Path();

        temp_path.moveTo(midX, midY);

        // Moves under 4 px on both axes are ignored without updating lastX/lastY, so small jitters
        // add up until one axis reaches 4. The curve uses the last point as control and ends at
        // the midpoint: from (10,10) to (20,14) the midpoint is (15,12).
        if (dx >= 4 || dy >= 4) {
            midX = ((lastX + x) / 2);
            midY = ((lastY + y) / 2);
            temp_path.quadTo(lastX, lastY, midX, midY);
            drawStroke(canvas, temp_path, paint);
            strokePath.addPath(temp_path);

            drawStroke(canvas, strokePath, strokePaint);

            expandDirtyRect(getBrushWidth() / 2 + getExtraWidth());

            lastX = x;
            lastY = y;

            prevMidX = midX;
            prevMidY = midY;
        }
    }

    @Override
    public void endStroke(TouchPoint point, int points) {
        Path temp_path = new Path();
        temp_path.moveTo(midX, midY);
        temp_path.lineTo(point.x, point.y);
        drawStroke(canvas, temp_path, paint);

        strokePath.lineTo(point.x, point.y);

        drawStroke(canvas, strokePath, strokePaint);
        strokePath.reset();

        // The overlay must reach the canvas view before being erased to transparent, or the stroke
        // would be lost.
        getImageEditor().getLayoutController().getScreenControl().mCanvasView.paintBitmap(getOverlayBitmap());
        getOverlayBitmap().eraseColor(0);
        imageView.invalidate();
    }

    protected void drawStroke(Canvas canvas, Path path, Paint paint) {
        if(canvas != null && path != null && paint != null) {
            canvas.drawPath(path, paint);
        }
    }

    protected int getExtraWidth() {
        return 0;
    }
}
