/*
 * Draws a soft-edged pen stroke on top of PenTool. Segment drawing is skipped. Each time the whole
 * stroke path is redrawn, a wider band under it is cleared first, then the path is painted again
 * through a blur mask of radius 6, so repeated passes do not build up.
 */
package cn.garrilix.motu.image;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import cn.garrilix.motu.photowonder.OperationQueue;

public class BlurEraseBrush extends PenTool {

    BlurMaskFilter blurFilter = new BlurMaskFilter(3.0f*2, BlurMaskFilter.Blur.NORMAL);

    public BlurEraseBrush(Canvas canvas, ImageView imageView, Bitmap overlayBitmap, OperationQueue opQueue) {
        super(canvas, imageView, overlayBitmap, opQueue);
        paint.setMaskFilter(blurFilter);
        strokePaint.setColor(paint.getColor());
    }

    @Override
    public void setPenWidth(int width) {
        super.setPenWidth(width);
        strokePaint.setStrokeWidth(width);
    }

    @Override
    public void setPenColor(int color) {
        super.setPenColor(color);
        strokePaint.setColor(color);
    }

    @Override
    protected void drawStroke(Canvas canvas, Path path, Paint paint) {
        // PenTool also passes short temporary segments here; only the full strokePath is drawn.
        if (path == strokePath) {
            float savedWidth = paint.getStrokeWidth();
            // Clearing 12 px wider than the stroke removes the previous pass's blurred fringe,
            // e.g. a 20 px stroke clears a 32 px band.
            paint.setStrokeWidth(paint.getStrokeWidth() + 6 * 2);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
            paint.setXfermode(null);
            paint.setStrokeWidth(savedWidth);
            paint.setMaskFilter(blurFilter);
            canvas.drawPath(path, paint);
            // Half the width plus the 6 px blur margin, so a 20 px stroke grows the dirty area by
            // 16.
            expandDirtyRect((int) (paint.getStrokeWidth() / 2) + 3*2);
        }
    }

    @Override
    protected int getExtraWidth() {
        return 3*2;
    }
}
