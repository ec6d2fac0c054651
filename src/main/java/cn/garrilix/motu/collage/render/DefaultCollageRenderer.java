/*
 * Gives every cell its own CellRenderer, chosen by the template cell type, and routes hit tests,
 * drawing, bitmap processing and effect views through it. initCells builds these renderers
 * together with the geometry arrays, so each override that indexes cellRenderers depends on
 * initCells having run on a non-empty template. Frame styles (line width, shadow, corner radius)
 * are stored here and pushed to the path-clipped cells by applyStyles, which rebuilds their clip
 * paths.
 */
package cn.garrilix.motu.collage.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.collage.model.template.ShapedElement;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.imagepicker.ImagePickerConfig;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;

import java.util.ArrayList;

public class DefaultCollageRenderer extends CollageRenderer2 {
    /**
     * Style values in template units; 0 means the style is off, which is what the has* methods
     * test.
     */
    private int lineWidth = 0;
    private int shadowRadius = 0;
    private int cornerRadius = 0;

    public DefaultCollageRenderer(Context context, ProductInformation productInf) {
        super(context, productInf);
    }

    @Override
    protected int resolveIndex(int index) {
        // Cell i always uses template element i.
        return index;
    }

    /**
     * Grows the canvas to the furthest right and bottom cell edges. It starts from the current
     * field values, so it can only enlarge them. For example, a cell centered at 300 with width
     * 200 reaches 400.
     */
    @Override
    protected void computeBounds(ArrayList<ShapedElement> cells, int cellCount) {
        for (int i = 0; i < cellCount; i++) {
            ShapedElement cell = cells.get(i);
            if (this.canvasWidth < cell.getCenterX() + cell.getWidth() / 2) {
                this.canvasWidth = cell.getCenterX() + cell.getWidth() / 2;
            }

            if (this.canvasHeight < cell.getCenterY() + cell.getHeight() / 2) {
                this.canvasHeight = cell.getCenterY() + cell.getHeight() / 2;
            }
        }
    }

    @Override
    public void setCellBitmap(Bitmap[] tagBitmaps, int index) {
        // These limits are 1.0 to 2.0, replacing the 0.3 floor set in initCells.
        this.maxScales[index] = 2.0f;
        this.minScales[index] = 1.0f;

        // Takes the larger ratio so the bitmap covers the whole cell: a 500x300 cell with a
        // 1000x1000 bitmap gives ratios 0.5 and 0.3, so 0.5. A null array or entry keeps the
        // previous fit scale.
        if (tagBitmaps != null && tagBitmaps[index] != null) {
            int bitmapWidth = tagBitmaps[index].getWidth();
            int bitmapHeight = tagBitmaps[index].getHeight();

            float factorWidth = (float)this.cellWidths[index] / (float)bitmapWidth;
            float factorHeight = (float)this.cellHeights[index] / (float)bitmapHeight;
            this.fitScales[index] = Math.max(factorWidth, factorHeight);
        }
    }

    /**
     * Unlike the base version, this one uses element i directly instead of calling resolveIndex,
     * and it also builds one renderer per cell. A null context returns before anything is
     * allocated.
     */
    @Override
    public void initCells(Context context, int width, int height) {
        if (context == null) {
            return;
        }

        ArrayList<ShapedElement> cells = this.template.getShapedElements();
        // The template size is read only to detect an empty template. An empty one is reported
        // through UmengCount with its product id and leaves the arrays unallocated.
        this.cellCount = cells.size();
        if (this.cellCount == 0) {
            UmengCount.onEvent(context, "拼图痕迹跟踪", "空模板:" + template.getProductId());
            return;
        } else {
            // From here on the count is the number of selected images, so cells.get(i) below needs
            // the template to hold at least that many elements.
            this.cellCount = ImagePickerConfig.getInstance().getSelectedCount();
        }

        this.topLefts = new TouchPoint[this.cellCount];
        this.bottomRights = new TouchPoint[this.cellCount];
        this.cellWidths = new int[this.cellCount];
        this.cellHeights = new int[this.cellCount];
        this.rotations = new int[this.cellCount];
        this.offsets = new int[this.cellCount];
        this.scales = new float[this.cellCount];
        this.weights = new float[this.cellCount];
        this.maxScales = new float[this.cellCount];
        this.minScales = new float[this.cellCount];
        this.fitScales = new float[this.cellCount];
        this.centerXs = new int[this.cellCount];
        this.centerYs = new int[this.cellCount];
        this.cellRenderers = new CellRenderer[this.cellCount];

        // Classic jigsaw templates derive the canvas from their cell extents; other templates use
        // their declared size for this count.
        if (this.template.mProductType == ProductType.JIGSAW_CLASSIC) {
            computeBounds(cells, this.cellCount);
        } else {
            this.canvasWidth = this.template.getTemplateWidth(this.cellCount);
            this.canvasHeight = this.template.getTemplateHeight(this.cellCount);
        }

        // the height used for fitting is capped at 1920
        int canvasHeight = this.canvasHeight;
        if (canvasHeight > 1920) {
            canvasHeight = 1920;
        }
        // Example: a 1020x3060 canvas in a 510x960 view has its fitting height capped to 1920,
        // giving ratios 0.5 and 0.5, so the factor is 0.5. The canvas becomes 510x1530, taller
        // than the view, because only the fitting height was capped.
        float factorWidth = (float)width / (float)this.canvasWidth;
        float factorHeight = (float)height / (float)canvasHeight;

        float factor = factorWidth;
        if (factorHeight < factorWidth) {
            factor = factorHeight;
        }

        this.canvasWidth *= factor;
        this.canvasHeight *= factor;

        for (int i = 0; i < this.cellCount; i++) {
            ShapedElement cell = cells.get(i);
            CellRenderer cellRenderer = createCellRenderer(cell.getType());
            this.cellRenderers[i] = cellRenderer;

            this.topLefts[i] = new TouchPoint();
            this.bottomRights[i] = new TouchPoint();
            // Sizes round up here, whereas the base truncates: a 1021-unit cell at factor 0.5
            // becomes 511 pixels, not 510.
            this.cellWidths[i] = (int)Math.ceil(cell.getWidth() * factor);
            this.cellHeights[i] = (int)Math.ceil(cell.getHeight() * factor);
            this.topLefts[i].x = cell.getCenterX() * factor - this.cellWidths[i] / 2;
            this.topLefts[i].y = cell.getCenterY() * factor - this.cellHeights[i] / 2;
            this.centerXs[i] = (int)(this.topLefts[i].x + this.cellWidths[i] / 2);
            this.centerYs[i] = (int)(this.topLefts[i].y + this.cellHeights[i] / 2);
            this.bottomRights[i].x = this.topLefts[i].x + this.cellWidths[i];
            this.bottomRights[i].y = this.topLefts[i].y + this.cellHeights[i];
            this.rotations[i] = 0;
            this.offsets[i] = 0;
            this.scales[i] = 1.0f;
            this.maxScales[i] = 2.0f;
            this.minScales[i] = 0.3f;

            cellRenderer.prepare(context, cell, this.topLefts[0], factor, 0);
            // Becomes true once any cell's renderer is animated and is not cleared here.
            if (!this.hasAnimation && cellRenderer.isAnimated()) {
                this.hasAnimation = true;
            }
        }
    }

    @Override
    public int hitTest(int[] selection, float x, float y) {
        // Without renderers, the base bounding-box test is used.
        if (this.cellRenderers == null || this.cellRenderers.length == 0) {
            return super.hitTest(selection, x, y);
        }

        // Cells are tried in the order given by selection, which must hold a valid cell index for
        // each renderer. The first shape containing the point wins. Reaching a null or
        // non-clipping renderer hands the whole test to the bounding-box scan.
        for (int i = 0; i < this.cellRenderers.length; i++) {
            CellRenderer cellRenderer = this.cellRenderers[selection[i]];
            if (cellRenderer == null || !cellRenderer.isClipEnabled()) {
                return super.hitTest(selection, x, y);
            }

            if (cellRenderer.hitTest(this, selection[i], (int)x, (int)y)) {
                return selection[i];
            }
        }

        // -1 when no tried shape contains the point.
        return -1;
    }

    @Override
    protected void drawCell(int index, Canvas canvas, Bitmap bmp, Rect src, Rect dst, AlphaPaint paint, float scale) {
        // Nothing is drawn for a cell without a renderer, or before initCells; there is no
        // unclipped fallback as in the base.
        if (this.cellRenderers != null) {
            CellRenderer renderer = this.cellRenderers[index];
            if (renderer != null) {
                renderer.draw(canvas, bmp, src, dst, paint, scale);
            }
        }
    }

    @Override
    public CollageItemView createCellEffect(Context context, int index) {
        // Returns null, instead of the base's path-less view, when renderers are unset or the
        // index is out of range.
        if (this.cellRenderers != null && index >= 0 && index < this.cellRenderers.length) {
            return this.cellRenderers[index].createEffect(context);
        } else {
            return null;
        }
    }

    @Override
    protected Bitmap processBitmap(Context context, Bitmap bmp, int index) {
        // Returns null, not the input bitmap, when renderers are unset or the index is out of
        // range.
        if (this.cellRenderers != null && index >= 0 && index < this.cellRenderers.length) {
            return this.cellRenderers[index].processBitmap(context, bmp);
        } else {
            return null;
        }
    }

    @Override
    protected boolean canClipCells() {
        return false;
    }

    public boolean hasLineStyle() {
        return this.lineWidth != 0;
    }

    public boolean hasShadowStyle() {
        return this.shadowRadius != 0;
    }

    public boolean hasCornerStyle() {
        return this.cornerRadius != 0;
    }

    /**
     * A value of 0 turns a style off, so its has* method then reports false. This needs initCells
     * to have created cellRenderers. The returned array matches the cells one to one, with null
     * for cells that are not path-clipped.
     */
    public Path[] applyStyles(int lineWidth, int shadowRadius, int cornerRadius) {
        // negative values keep the current setting
        if (lineWidth > -1) {
            this.lineWidth = lineWidth;
        }

        if (shadowRadius > -1) {
            this.shadowRadius = shadowRadius;
        }

        if (cornerRadius > -1) {
            this.cornerRadius = cornerRadius;
        }

        Path[] clipPaths = new Path[this.cellRenderers.length];

        for (int i = 0; i < this.cellRenderers.length; i++) {
            // Rebuilding also replaces the renderer's stored clip, so its later draw and
            // createEffect calls use the new shape.
            if (this.cellRenderers[i] instanceof PathCellRenderer) {
                PathCellRenderer cellRenderer = (PathCellRenderer)this.cellRenderers[i];
                clipPaths[i] = cellRenderer.buildClipPath(this.lineWidth, this.shadowRadius, this.cornerRadius);
            } else {
                clipPaths[i] = null;
            }
        }
        return clipPaths;
    }
}
