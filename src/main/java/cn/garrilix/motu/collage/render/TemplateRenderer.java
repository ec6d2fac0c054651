/*
 * Lays out a template collage on top of CollageRenderer2. initCells reads the template's shaped
 * elements, fits the template to the given canvas size, and fills the base class's per-cell arrays
 * with scaled positions, sizes, rotation weights and default scale limits. Each cell gets a
 * CellRenderer chosen by element type, and drawing, effect views and bitmap processing are handed
 * to that renderer by index. setCellBitmap later replaces a cell's scale limits with values taken
 * from the loaded bitmap and the editor's canvas size. The constructor's context must be a
 * CollageEditorActivity.
 */
package cn.garrilix.motu.collage.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.collage.CollageEditorActivity;
import cn.garrilix.motu.collage.model.template.CollageImage;
import cn.garrilix.motu.collage.model.template.ShapedElement;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.imagepicker.ImagePickerConfig;
import cn.garrilix.motu.material.model.ProductInformation;

import java.util.ArrayList;

/**
 * TemplateRenderer.java
 * 模板类编辑任务的渲染器
 */
public class TemplateRenderer extends CollageRenderer2 {

    CollageEditorActivity editorActivity;

    /**
     * 构造函数
     * @param context 活动Context
     * @param info  模板信息
     */
    public TemplateRenderer(Context context, ProductInformation info) {
        super(context, info);

        // Any other context makes this cast throw; the activity supplies the canvas size that
        // setCellBitmap uses.
        editorActivity = (CollageEditorActivity) context;
    }



    @Override
    protected int resolveIndex(int index) {
        return index;
    }

    @Override
    public void setCellBitmap(Bitmap[] bitmaps, int index) {
        int itemWidth = bitmaps[index].getWidth();
        int itemHeight = bitmaps[index].getHeight();

        // The fit scale is the smaller ratio; for example, a 300×200 cell and a 600×800 bitmap
        // give scaleTX 0.5 and scaleTY 0.25, so fit is 0.25.
        float scaleTX = (float) cellWidths[index] / itemWidth;
        float scaleTY = (float) cellHeights[index] / itemHeight;

        // The limits are relative to the fit scale; continuing the example with a 1080×1920
        // canvas, max is min(1080/600/0.25, 1920/800/0.25) = min(7.2, 9.6) = 7.2, and min is
        // min(100/600, 100/800)/0.25 = 0.5.
        final float maxScaleX = (float) editorActivity.getCanvasWidth() / itemWidth / Math.min(scaleTX, scaleTY);
        final float maxScaleY = (float) editorActivity.getCanvasHeight() / itemHeight / Math.min(scaleTX, scaleTY);
        maxScales[index] = Math.min(maxScaleX, maxScaleY);

        float minScaleX;
        float minScaleY;

        minScaleX = 100.0f / itemWidth / Math.min(scaleTX, scaleTY);
        minScaleY = 100.0f / itemHeight / Math.min(scaleTX, scaleTY);
        minScales[index] = Math.min(minScaleX, minScaleY);
        fitScales[index] = Math.min(scaleTX, scaleTY);
    }

    /**
     * Bounds are set inside initCells, so this step does nothing.
     */
    @Override
    protected void computeBounds(ArrayList<ShapedElement> items, int itemCount) {
    }

    @Override
    public void initCells(Context context, int cvWidth, int cvHeight) {

        // A null context leaves every cell array untouched.
        if (context == null) {
            return;
        }

        ArrayList<ShapedElement> elements = template.getShapedElements();
        cellCount = elements.size();
        if (cellCount == 0) {
            // An empty template only logs an event with its product id; cellCount stays 0 and no
            // arrays are allocated.
            UmengCount.onEvent(context, "拼图痕迹跟踪", "空模板:" + template.getProductId());
        } else {

            // The cell count becomes the picker's maximum rather than the element count, and the
            // loop below reads elements.get(i) for each cell, so the template needs at least that
            // many elements.
            cellCount = ImagePickerConfig.getInstance().getMaxCount();

            topLefts = new TouchPoint[cellCount];
            bottomRights = new TouchPoint[cellCount];
            rotations = new int[cellCount];
            cellWidths = new int[cellCount];
            cellHeights = new int[cellCount];
            offsets = new int[cellCount];
            scales = new float[cellCount];
            weights = new float[cellCount];
            maxScales = new float[cellCount];
            minScales = new float[cellCount];
            fitScales = new float[cellCount];
            centerXs = new int[cellCount];
            centerYs = new int[cellCount];
            cellRenderers = new CellRenderer[cellCount];

            // 初始化canvasWidth & canvasHeight
            canvasWidth = template.getTemplateWidth(cellCount);
            canvasHeight = template.getTemplateHeight(cellCount);

            // 初始化页面拉伸因子
            final int maxCanvasHeight = 1920;
            int heightFixed;
            if (canvasHeight <= maxCanvasHeight) {
                heightFixed = canvasHeight;
            } else {
                heightFixed = maxCanvasHeight;
            }

            float scaleX = (float) cvWidth / canvasWidth;
            float scaleY = (float) cvHeight / heightFixed;
            float scaleFactor;
            if (scaleX < scaleY) { // 取较小的拉伸因子
                scaleFactor = scaleX;
            } else {
                scaleFactor = scaleY;
            }

            // 根据页面拉伸因子对Canvas的宽高做拉伸
            canvasWidth = (int) (canvasWidth * scaleFactor);
            canvasHeight = (int) (canvasHeight * scaleFactor);

            for (int i = 0; i < cellCount; i++) {
                ShapedElement se = elements.get(i);
                CellRenderer renderer = createCellRenderer(se.getType());
                cellRenderers[i] = renderer;

                topLefts[i] = new TouchPoint();
                bottomRights[i] = new TouchPoint();
                // Sizes round up, and the top-left is the centre minus half the size with integer
                // halving; for example, centre 250 with width 101 at factor 1 gives left 200 and
                // right 301.
                cellWidths[i] = (int) Math.ceil(se.getWidth() * scaleFactor);
                cellHeights[i] = (int) Math.ceil(se.getHeight() * scaleFactor);

                topLefts[i].x = se.getCenterX() * scaleFactor - cellWidths[i] / 2;
                topLefts[i].y = se.getCenterY() * scaleFactor - cellHeights[i] / 2;

                centerXs[i] = (int) (se.getCenterX() * scaleFactor);
                centerYs[i] = (int) (se.getCenterY() * scaleFactor);

                bottomRights[i].x = topLefts[i].x + cellWidths[i];
                bottomRights[i].y = topLefts[i].y + cellHeights[i];
                // weights start as the element's rotation and later build up pinch rotation
                // through onCellUpdate.
                weights[i] = se.getRotate();

                // rotations and offsets get the truncated top-left x and y.
                rotations[i] = (int) topLefts[i].x;
                offsets[i] = (int) topLefts[i].y;

                // These are the defaults until setCellBitmap replaces them; fitScales stays 0
                // until then.
                scales[i] = 1.0F;
                maxScales[i] = 2.0F;
                minScales[i] = 0.3F;
            }
        }
    }

    @Override
    protected ArrayList<CollageImage> getDividers() {
        return super.getDividers();
    }

    @Override
    protected void drawCell(int index, Canvas canvas, Bitmap content, Rect targetRect, Rect outputRect, AlphaPaint paint, float scale) {
        // The null checks skip drawing when the cells were never set up, as with an empty
        // template, or when the slot has no renderer.
        if (cellRenderers != null) {
            CellRenderer renderer = cellRenderers[index];
            if (renderer != null) {
                renderer.draw(canvas, content, targetRect, outputRect, paint, scale);
            }
        }
    }

    @Override
    public CollageItemView createCellEffect(Context context, int index) {
        // A negative or too-large index returns null instead of throwing.
        if (cellRenderers != null && index >= 0 && index < cellRenderers.length) {
            return cellRenderers[index].createEffect(context);
        }
        return null;
    }

    @Override
    protected Bitmap processBitmap(Context context, Bitmap source, int index) {
        // This is the same guard as in createCellEffect, and an unknown index returns the bitmap
        // unchanged.
        if (cellRenderers != null && index >= 0 && index < cellRenderers.length) {
            return cellRenderers[index].processBitmap(context, source);
        }
        return source;
    }

    @Override
    protected boolean canClipCells() {
        return true;
    }

    @Override
    protected void onCellUpdate(int activeItem, double scale) {
        // The touch listener passes the pinch angle change here, so a weight of 15 plus 3.5
        // becomes 18.5.
        weights[activeItem] += (float) scale;
    }
}
