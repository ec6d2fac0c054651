/*
 * Eraser variant of the pen tool. Its main paint uses CLEAR, so stroked pixels become fully
 * transparent. A second stroke paint draws a translucent trace over the same path at the same
 * width.
 */
package cn.garrilix.motu.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import cn.garrilix.motu.photowonder.OperationQueue;

public class EraserBrush extends PenTool {
    public EraserBrush(Canvas canvasGround, ImageView imageView, Bitmap groundBitmap, OperationQueue queue) {
        super(canvasGround, imageView, groundBitmap, queue);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); //清除到Alpha透明
        // 153 of 255 is about 60% opacity. setPenColor sets it again because setColor also
        // overwrites alpha.
        strokePaint.setAlpha(153);
    }

    @Override
    protected void drawStroke(Canvas canvas, Path path, Paint paint) {
        // Only the tool's own strokePath is drawn. The dirty rect grows by half the pen width
        // because the stroke extends that far on each side of the path.
        if(path == strokePath) {
            canvas.drawPath(path, paint);
            canvas.drawPath(path, strokePaint);
            expandDirtyRect(getPenWidth() / 2);
        }
    }

    @Override
    public void setPenWidth(int width) {
        paint.setStrokeWidth(((float)width));
        strokePaint.setStrokeWidth(((float)width));
    }

    @Override
    public void setPenColor(int color) {
        super.setPenColor(color);
        strokePaint.setColor(color);
        strokePaint.setAlpha(153);
    }
}
