/*
 * Builds the pattern state's stamp brush and its eraser. loadStamps collects the pictures from a
 * resource array, a single resource, the brush's data bitmap or its downloaded bitmaps. StampTool
 * then draws one picture at each point the stroke reaches, taking them in turn. The spacing
 * between stamps is set at each stroke start from the brush width, the view's x scale and the
 * space percent. In the mosaic each stamp is tinted with the ground base pixel under it and the
 * layer is checkpointed; in the doodle the stroke ends as SketchTool ends it.
 */
package cn.garrilix.motu.image;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import cn.garrilix.motu.material.model.DrawBrush;
import cn.garrilix.motu.photowonder.OperationQueue;

import java.util.ArrayList;

/**
 * Stamps pictures along the finger. In the doodle (code 100 brushes) the brush's pictures are
 * stamped in turn, spaced by the brush's space (percent of the stamp size), then handed to the
 * doodle layer. In the mosaic (type 10) the brush picture is stamped in the colour of the
 * flattened photo plus ink under the finger, straight into the layer.
 */
public class PatternState extends ImageState {

    public PatternState(MaskView maskView, DrawBrush brush, OperationQueue queue) {
        super(maskView);
        pen = new StampTool(maskView, loadStamps(maskView, brush), brush.getSpace(), queue);
        // The mosaic eraser clears this view's own bitmap; the doodle eraser clears the doodle
        // layer underneath instead.
        if (maskView.isMosaic()) {
            eraser = createClearBrush(maskView.bitmap, queue);
        } else {
            eraser = ScrawlState.createLayerEraser(queue);
        }
        current = pen;
    }

    private static Bitmap[] loadStamps(MaskView maskView, DrawBrush brush) {
        ArrayList<Bitmap> stamps = new ArrayList<Bitmap>();
        // Mosaic brushes and built-in doodle brushes take their pictures from resources or the
        // data bitmap; downloaded doodle brushes use their data bitmaps, but only when names are
        // set.
        if (maskView.isMosaic() || !brush.isDownload()) {
            if (brush.getImgRes() != 0) {
                Resources res = maskView.getResources();
                // The id is first read as an array of drawables; when it can't be read as an
                // array, obtainTypedArray throws and the id is decoded as one drawable.
                try {
                    TypedArray array = res.obtainTypedArray(brush.getImgRes());
                    for (int i = 0; i < array.length(); i++) {
                        Bitmap b = BitmapFactory.decodeResource(res, array.getResourceId(i, 0));
                        if (b != null) {
                            stamps.add(b);
                        }
                    }
                    array.recycle();
                } catch (Resources.NotFoundException e) {
                    Bitmap b = BitmapFactory.decodeResource(res, brush.getImgRes());
                    if (b != null) {
                        stamps.add(b);
                    }
                }
            } else if (brush.getDataBitmap() != null) {
                stamps.add(brush.getDataBitmap());
            }
        } else if (brush.getNames() != null) {
            for (Bitmap b : brush.getDataBitmaps()) {
                if (b != null) {
                    stamps.add(b);
                }
            }
        }
        // The array may be empty; drawSegment then draws nothing.
        return stamps.toArray(new Bitmap[stamps.size()]);
    }

    private static class StampTool extends SketchTool {
        private final MaskView maskView;
        private final Bitmap[] stamps;
        private final int space;
        private final OperationQueue opQueue;
        private int next = 0;
        private final Paint stampPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        StampTool(MaskView maskView, Bitmap[] stamps, int space, OperationQueue queue) {
            super(maskView.canvas, maskView, maskView.bitmap, queue);
            this.maskView = maskView;
            this.stamps = stamps;
            // A space of 0 or less becomes 100.
            this.space = space > 0 ? space : 100;
            this.opQueue = queue;
        }

        @Override
        public void startStroke(TouchPoint point) {
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            // Example: brush width 60, x scale 2, space 50 gives 60 / 2 * 50 / 100 = 15; the
            // threshold is never below 1.
            moveThreshold = Math.max(1, (int) (getBrushWidth() / values[Matrix.MSCALE_X] * space / 100));
            super.startStroke(point);
        }

        @Override
        protected void drawSegment(Canvas canvas, TouchPoint point, Paint paint) {
            if (stamps.length == 0) {
                return;
            }
            // next is not reset between strokes, so the picture order carries on from the previous
            // stroke.
            Bitmap stamp = stamps[next % stamps.length];
            next++;
            float half = paint.getStrokeWidth() / 2;
            if (maskView.isMosaic()) {
                Bitmap base = maskView.getmGroundBaseBitmap();
                int x = (int) point.x;
                int y = (int) point.y;
                // In the mosaic, a point with no base bitmap or outside it is skipped, since no
                // colour can be read there.
                if (base == null || x < 0 || y < 0 || x >= base.getWidth() || y >= base.getHeight()) {
                    return;
                }
                // SRC_IN keeps the stamp's alpha shape and fills it with that pixel's colour.
                stampPaint.setColorFilter(new PorterDuffColorFilter(base.getPixel(x, y), PorterDuff.Mode.SRC_IN));
            }
            canvas.drawBitmap(stamp, null, new RectF(point.x - half, point.y - half, point.x + half, point.y + half), stampPaint);
            lastX = (int) point.x;
            lastY = (int) point.y;
            expandDirtyRect(getBrushWidth() / 2);
        }

        @Override
        public void endStroke(TouchPoint point, int points) {
            // Mosaic stamps are already in the layer, so the only step left is an undo checkpoint
            // of it.
            if (maskView.isMosaic()) {
                opQueue.addCheckPoint(maskView.bitmap, false);
            } else {
                super.endStroke(point, points);
            }
        }
    }
}
