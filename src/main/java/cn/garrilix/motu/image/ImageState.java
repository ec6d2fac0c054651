package cn.garrilix.motu.image;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import cn.garrilix.motu.material.model.DrawBrush;
import cn.garrilix.motu.photowonder.OperationQueue;

/**
 * Drawing with a brush on a MaskView, with an eraser to switch to. The plain state is the mosaic
 * one: the brush paints the brush's data bitmap (the pixelated or blurred photo, or a texture)
 * straight into the layer, at the same pixels, and the eraser clears the layer back to the photo.
 * Each finished stroke is a step of the undo queue.
 */
public class ImageState extends DrawState {
    protected BaseBrush pen;
    protected BaseBrush eraser;
    protected BaseBrush current;
    private int pointCount;

    protected ImageState(MaskView maskView) {
        super(maskView);
    }

    public ImageState(MaskView maskView, Bitmap texture, OperationQueue queue) {
        super(maskView);
        pen = new TextureBrush(texture, maskView.canvas, maskView, maskView.bitmap, false, queue);
        eraser = createClearBrush(maskView.bitmap, queue);
        current = pen;
    }

    /**
     * The state a brush draws with: mosaic brushes paint from their bitmap (type 10 stamps the
     * flattened photo's colours), doodle brushes are colour pens or pattern stamps (code 100).
     */
    public static ImageState forBrush(MaskView maskView, DrawBrush brush, OperationQueue queue) {
        int type = brush.getBrushType();
        if (maskView.isMosaic()) {
            if (type == 10) {
                return new PatternState(maskView, brush, queue);
            }
            return new ImageState(maskView, brush.getDataBitmap(), queue);
        }
        if (RangeChecks.isCode100(type)) {
            return new PatternState(maskView, brush, queue);
        }
        return new ScrawlState(maskView, brush.getColor(), queue);
    }

    /**
     * A brush that wipes the given layer to transparent.
     */
    protected BaseBrush createClearBrush(Bitmap layer, OperationQueue queue) {
        BaseBrush brush = new BaseBrush(maskView.canvas, maskView, layer, false, queue);
        brush.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return brush;
    }

    public void switchToPen() {
        current = pen;
    }

    public void switchToEraser() {
        current = eraser;
    }

    @Override
    public void setPenWidth(int width) {
        pen.setPenWidth(width);
        eraser.setPenWidth(width);
    }

    @Override
    public void onTouchDown(TouchPoint point) {
        pointCount = 1;
        current.startStroke(point);
    }

    @Override
    public void onTouchMove(TouchPoint point) {
        pointCount++;
        current.moveStroke(point, 1);
    }

    @Override
    public void onTouchUp(TouchPoint point) {
        current.endStroke(point, pointCount);
    }
}
