/*
 * Handles drawing and touch hit-testing for the collage items of CollageEditorActivity, and
 * behaves differently depending on activity.isRendererReady(). drawOrder lists item indices from
 * front to back. Hit testing walks it from the front and moves a hit item to position 0, while
 * drawElements walks it from the back so the front item is painted last. When the renderer is
 * ready, items are drawn and hit-tested through each view's image matrix. Otherwise each item is
 * cropped into its cell through a CollageRenderer2 layout, and buildItemMatrix with clampPoint
 * positions the image in its cell.
 */
package cn.garrilix.motu.collage.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garrilix.motu.collage.CollageEditorActivity;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.imagepicker.ImagePickerConfig;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;

public class CollageRenderer {

    /**
     * Position 0 is the frontmost item; entries are item indices.
     */
    protected int[] drawOrder;
    CollageEditorActivity activity;

    public CollageRenderer(Context context) {
        // The context must be a CollageEditorActivity, otherwise this cast throws
        // ClassCastException.
        activity = (CollageEditorActivity) context;
        initDrawOrder(context);
    }

    public void initDrawOrder(Context context) {
        // With a max count of 4 this gives {3,2,1,0}, so item 3 starts in front. The length
        // follows the picker's maximum, not the real item count, so every loop skips indices
        // beyond the arrays it is given.
        drawOrder = new int[ImagePickerConfig.getInstance().getMaxCount()];//多图初始化

        for (int i = 0; i < drawOrder.length; i++) {
            drawOrder[i] = drawOrder.length - 1 - i;
        }

    }

    public void bindTouchListeners(View view, CollageTouchListener touchListener) {
        view.setOnTouchListener(touchListener);
        view.setOnLongClickListener(touchListener);
    }

    public RelativeLayout.LayoutParams createLayoutParams(TouchPoint touchPoint,int width, int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = (int) touchPoint.x;
        layoutParams.topMargin = (int) touchPoint.y;
        return layoutParams;

    }

    /**
     * Runs only when the renderer is not ready, and keeps the scaled image covering its cell along
     * each axis. point is the image's top-left corner inside the cell. Whenever it moves the
     * point, it also rewrites rotations[index] (which buildItemMatrix adds to x) or offsets[index]
     * (added to y), so the next build starts from the clamped spot. Example: cell width 300, image
     * width 400 and x 20 gives x 0 and rotations 50, since (300-400)/2+50 is 0. An image narrower
     * than its cell passes both checks and ends flush with the right or bottom edge.
     */
    public Point clampPoint(Point point, CollageRenderer2 renderer2, int index, Rect matrixRect) {
        if (!activity.isRendererReady()) {
            if (point.x > 0) {
                point.x = 0;
                renderer2.rotations[index] = -((renderer2.cellWidths[index] - matrixRect.width()) / 2);
            }
            if (point.x + matrixRect.width() < renderer2.cellWidths[index]) {
                point.x = renderer2.cellWidths[index] - matrixRect.width();
                renderer2.rotations[index] = ((renderer2.cellWidths[index] - matrixRect.width()) / 2);
            }

            if (point.y > 0) {
                point.y = 0;
                renderer2.offsets[index] = -((renderer2.cellHeights[index] - matrixRect.height()) / 2);
            }
            if (point.y + matrixRect.height() < renderer2.cellHeights[index]) {
                point.y = renderer2.cellHeights[index] - matrixRect.height();
                renderer2.offsets[index] =((renderer2.cellHeights[index] - matrixRect.height()) / 2);
            }
        }
        return point;

    }

    public void onItemSelected(CollageItemView current) {

    }

    /**
     * The scale is fitScales times scales. The scaled image is centered in the cell, shifted by
     * rotations and offsets, and then clamped against its unrotated size. The matrix rotates by
     * weights[index] degrees about the bitmap's own center before scaling, so the pivot is in
     * unscaled bitmap pixels. It then scales and moves the image to the clamped point.
     */
    public Matrix buildItemMatrix(int bitmapWidth, int bitmapHeight, CollageRenderer2 renderer, int index, CollageItemView[] imageViews) {
        Matrix matrix = new Matrix();

        float scale = renderer.fitScales[index] * renderer.scales[index];
        imageViews[index].setScaleRate(scale);
        Point point = new Point();
        point.x = ((int) ((renderer.cellWidths[index] - bitmapWidth * scale) / 2) + renderer.rotations[index]);
        point.y = ((int) ((renderer.cellHeights[index] - bitmapHeight * scale) / 2) + renderer.offsets[index]);

        Rect matrixRect = new Rect();
        matrixRect.set(0, 0, (int) (bitmapWidth * scale), (int) (bitmapHeight * scale));

        point = this.clampPoint(point, renderer, index, matrixRect);

        // The halves use integer division, so a 101-pixel width pivots at 50.
        matrix.postTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
        matrix.postRotate(renderer.weights[index]);
        matrix.postTranslate(bitmapWidth / 2, bitmapHeight / 2);

        matrix.postScale(scale, scale);
        matrix.postTranslate(point.x, point.y);
        return matrix;

    }

    /**
     * When the renderer is ready, the touch is mapped into each item's image coordinates from
     * front to back. It counts as a hit inside (0, width] by (0, height] of that item's bitmap.
     * The method returns -1 when nothing is hit or there are no views. When the renderer is not
     * ready, the layout renderer's hitTest decides, using the raw touch coordinates.
     */
    public int findTouchedIndex(CollageItemView[] imageViews, TouchPoint touchPoint, Bitmap[] bitmaps, CollageRenderer2 renderer) {
        if (activity.isRendererReady()) {
            if (imageViews != null && imageViews.length != 0) {
                for (int i = 0, drawOrderLength = drawOrder.length; i < drawOrderLength; i++) {
                    int index = drawOrder[i];
                    // drawOrder is sized for the maximum image count, so an entry can exceed the
                    // views present. Such entries are skipped.
                    if (index >= imageViews.length) {
                        continue;
                    }
                    TouchPoint transformed = touchPoint.toImageCoords(imageViews[index].getImageMatrix());
                    Bitmap bitmap = bitmaps[index];
                    if (transformed.x > 0 && transformed.x <= bitmap.getWidth() && transformed.y > 0 && transformed.y <= bitmap.getHeight()) {
                        // Moves positions 0 to i-1 back by one and puts the hit item in front. For
                        // example, {3,2,1,0} with item 1 hit at i 2 becomes {1,3,2,0}.
                        for (int j = i; j >= 1; j--) {
                            drawOrder[j] = drawOrder[j - 1];
                        }
                        drawOrder[0] = index;
                        return index;
                    }
                }
                return -1;
            } else {
                return -1;
            }
        } else {
            return renderer.hitTest(drawOrder, touchPoint.x, touchPoint.y);
        }
    }


    /**
     * Returns null without product information, a TemplateRenderer for JIGSAW_FREE, and a
     * DefaultCollageRenderer for every other product type.
     */
    public CollageRenderer2 createLayout(Context context, ProductInformation productInfo) {
    	if (productInfo == null) {
    		return null;
    	}
    	if (productInfo.mProductType == ProductType.JIGSAW_FREE) {
    		return new TemplateRenderer(context, productInfo);
    	}
    	return new DefaultCollageRenderer(context, productInfo);
    }

    public boolean isEditable() {
        return !activity.isRendererReady();
    }

    /**
     * widthRatio converts view-space positions into the output canvas. Items are painted from the
     * back of drawOrder to the front, so earlier positions end up on top.
     */
    public void drawElements(float widthRatio, CollageItemView[] imageViews,
                             Bitmap[] bitmaps,
                             CollageRenderer2 renderer,
                             Canvas canvas) {

        if (activity.isRendererReady()) {
            AlphaPaint paint = new AlphaPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            for (int i = drawOrder.length - 1; i >= 0; i--) {
                int index = drawOrder[i];
                if (index >= bitmaps.length) {
                    continue;
                }
                Matrix matrix = new Matrix();
                float[] values = new float[9];
                // Works on a copy of the view's image matrix, so scaling it by widthRatio leaves
                // the view unchanged.
                imageViews[index].getImageMatrix().getValues(values);
                matrix.setValues(values);
                matrix.postScale(widthRatio, widthRatio);
                canvas.drawBitmap(bitmaps[index], matrix, paint);

                // The canvas matrix below includes the item's scale, so dividing by the view's
                // scale rate keeps the frame from thickening as the image is enlarged.
                paint.setStrokeWidth(6 / imageViews[index].getScaleRate());
                canvas.save();
                canvas.setMatrix(matrix);
                final int w = bitmaps[index].getWidth(), h = bitmaps[index].getHeight();

                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeMiter(90);
                paint.setStrokeCap(Paint.Cap.ROUND);

                // Each edge gets its own shadow direction: the bottom shadow falls down, the right
                // edge's falls right and the left edge's falls left. The top's shadow color has
                // zero alpha, so it shows no shadow. The final rectangle redraws the whole outline
                // with the shadow cleared.
                paint.setShadowLayer(5.0f, 0.0f, 5.0f, 0xFF888888);
                canvas.drawLine(w, h, 0, h, paint);

                paint.setShadowLayer(2.0f, 2.0f, 0.0f, 0xFF888888);
                canvas.drawLine(w, 0, w, h, paint);

                paint.setShadowLayer(2.0f, -2.0f, 0.0f, 0xFF888888);
                canvas.drawLine(0, h, 0, 0, paint);

                paint.setShadowLayer(1.0f, 0.0f, -1.0f, 0x00FF0000);
                canvas.drawLine(0, 0, w, 0, paint);

                paint.setShadowLayer(0, 0, 0, 0x00FF0000);
                canvas.drawRect(0, 0, bitmaps[index].getWidth(), bitmaps[index].getHeight(), paint);
                // Restoring undoes setMatrix, so the next item does not inherit this item's
                // transform.
                canvas.restore();

            }
        } else {

            AlphaPaint p = new AlphaPaint();
            for (int i = drawOrder.length - 1; i >= 0; i--) {
                int index = drawOrder[i];
                if (index >= bitmaps.length) {
                    continue;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViews[index].getLayoutParams();
                int boundWidth = layoutParams.width;
                int boundHeght = layoutParams.height;

                int leftMargin = layoutParams.leftMargin;
                int topMargin = layoutParams.topMargin;
                Rect bounds = new Rect();
                float[] values = new float[9];
                imageViews[index].getImageMatrix().getValues(values);

                int bitmapWidth = bitmaps[index].getWidth();
                int bitmapHeight = bitmaps[index].getHeight();

                // Computes the visible part of the bitmap in bitmap pixels, and MSCALE_X is used
                // for both axes. The expression reduces to minus translation over scale. For
                // example, translation -60 at scale 0.5 gives left 120, and a 300-wide cell gives
                // right 120+600, or 720. The result is then clipped to the bitmap.
                bounds.left = (int) (-values[Matrix.MTRANS_X] / (bitmapWidth * values[Matrix.MSCALE_X]) * bitmapWidth);
                bounds.top = (int) (-values[Matrix.MTRANS_Y] / (bitmapHeight * values[Matrix.MSCALE_X]) * bitmapHeight);
                bounds.right = (int) (bounds.left + boundWidth / values[Matrix.MSCALE_X]);
                bounds.bottom = (int) (bounds.top + boundHeght / values[Matrix.MSCALE_X]);

                if (bounds.left < 0) {
                    bounds.left = 0;
                }
                if (bounds.top < 0) {
                    bounds.top = 0;
                }
                if (bounds.bottom > bitmapHeight) {
                    bounds.bottom = bitmapHeight;
                }
                if (bounds.right > bitmapWidth) {
                    bounds.right = bitmapWidth;
                }
                Rect myRect = new Rect();
                // The cell's rectangle in the output canvas, from the view's margins and size. For
                // example, margin 100 and width 300 at ratio 2 give 200 to 800.
                myRect.left = (int) (leftMargin * widthRatio);
                myRect.top = (int) (topMargin * widthRatio);

                myRect.right = myRect.left + (int) (boundWidth * widthRatio);
                myRect.bottom = myRect.top + (int) (boundHeght * widthRatio);
                renderer.drawCell(index, canvas, bitmaps[index], bounds, myRect, p, widthRatio);

                if (imageViews[index].isShowBorder()) {
                    p.setStrokeWidth(15 * widthRatio);
                    p.setStyle(Paint.Style.STROKE);
                    p.setColor(0xFFFFFFFF);
                    // The border follows the cell's clip path if it has one. Otherwise it uses the
                    // border edit image, and failing both it draws a plain rectangle. Its width is
                    // 15 view pixels times widthRatio.
                    if (imageViews[index].getClipPath() != null) {
                        canvas.translate(myRect.left, myRect.top);
                        canvas.drawPath(imageViews[index].getClipPath(), p);
                        // The translation is undone by hand because the canvas was not saved
                        // before it.
                        canvas.translate(-myRect.left, -myRect.top);
                    } else if (imageViews[index].getBorderEdit() != null) {
                        // Works on a mutable copy. SRC_IN with white keeps each pixel's alpha but
                        // turns its color white, giving a white silhouette that is then stretched
                        // into the cell.
                        Bitmap edit = imageViews[index].getBorderEdit().copy(Bitmap.Config.ARGB_8888, true);
                        Canvas tmp = new Canvas(edit);
                        tmp.drawColor(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
                        edit = Bitmap.createScaledBitmap(edit, (int) (edit.getWidth() * widthRatio),
                                (int) (edit.getHeight() * widthRatio), false);
                        Rect edgeRect = new Rect(0, 0, edit.getWidth(), edit.getHeight());
                        canvas.drawBitmap(edit, edgeRect, myRect, p);
                    } else {
                        canvas.drawRect(myRect, p);
                    }
                }
            }
        }
    }

}
