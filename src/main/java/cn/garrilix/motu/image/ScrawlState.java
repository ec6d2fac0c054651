package cn.garrilix.motu.image;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import cn.garrilix.motu.photowonder.OperationQueue;

/**
 * The doodle's colour pen: a stroke is drawn on the MaskView over the doodle layer and handed to
 * that layer (the editor's CanvasImageView) when the finger lifts. The eraser clears the doodle
 * layer itself.
 */
public class ScrawlState extends ImageState {

    public ScrawlState(MaskView maskView, int color, OperationQueue queue) {
        super(maskView);
        pen = new PenTool(maskView.canvas, maskView, maskView.bitmap, queue);
        pen.setPenColor(color);
        ((PenTool) pen).strokePaint.setColor(color);
        eraser = createLayerEraser(queue);
        current = pen;
    }

    /**
     * Clears the doodle layer; its bitmap is read at each step since undo swaps it.
     */
    static BaseBrush createLayerEraser(final OperationQueue queue) {
        final CanvasImageView layer = queue.getLayoutController().getScreenControl().mCanvasView;
        BaseBrush brush = new BaseBrush(layer.canvas, layer, layer.bitmap, false, null) {
            @Override
            public void startStroke(TouchPoint point) {
                canvas = layer.canvas;
                super.startStroke(point);
            }

            @Override
            public void endStroke(TouchPoint point, int points) {
                super.endStroke(point, points);
                queue.addCheckPoint(layer.bitmap, false);
            }
        };
        brush.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return brush;
    }
}
