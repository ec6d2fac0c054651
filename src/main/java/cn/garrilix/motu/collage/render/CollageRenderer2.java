/*
 * Base collage layout engine that maps a template's cells from template units into view pixels. It
 * keeps each cell's geometry and edit state (rotation, offset, scale and scale limits) in parallel
 * arrays indexed by cell. The constructor loads the template layout for the number of selected
 * images. initCells must run before any method that indexes the arrays, because it sizes them all
 * to that count and fills the bounding boxes used by findCellAt. Subclasses decide which template
 * element backs each cell, how the unscaled canvas size is found and how bitmaps are fitted; the
 * protected hooks default to plain unclipped drawing.
 */
package cn.garrilix.motu.collage.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import cn.garrilix.motu.collage.model.CollageTemplate;
import cn.garrilix.motu.collage.model.template.CollageImage;
import cn.garrilix.motu.collage.model.template.PatternBackground;
import cn.garrilix.motu.collage.model.template.ShapedElement;
import cn.garrilix.motu.collage.model.template.TextElement;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.imagepicker.ImagePickerConfig;
import cn.garrilix.motu.material.model.ProductInformation;

import java.util.ArrayList;

public abstract class CollageRenderer2 {
    /**
     * Null when the constructor gets null or a product that is not a CollageTemplate.
     */
    protected CollageTemplate template;

    /**
     * In template units after computeBounds, then scaled into view pixels by initCells and
     * truncated to int.
     */
    public int canvasWidth;
    public int canvasHeight;
    public int cellCount;

    public int[] rotations;
    public int[] offsets;
    /**
     * Per-cell bounding boxes in view pixels; findCellAt tests them with strict inequalities.
     */
    public TouchPoint[] topLefts;
    public TouchPoint[] bottomRights;

    public int[] cellWidths;
    public int[] cellHeights;
    public float[] scales;

    /**
     * The base initCells stores each cell's template rotate value here.
     */
    public float[] weights;
    /**
     * Scale limits enforced by setScale; the base initCells sets them to 0.3 and 2.0.
     */
    protected float[] maxScales;
    protected float[] minScales;
    /**
     * Filled per cell by setCellBitmap in subclasses such as DefaultCollageRenderer.
     */
    protected float[] fitScales;
    public int[] centerXs;
    public int[] centerYs;

    /**
     * Set by subclasses once any cell renderer reports that it is animated.
     */
    protected boolean hasAnimation = false;
    protected CellRenderer[] cellRenderers = null;
    public String tag = null;

    public CollageRenderer2(Context context, ProductInformation productInf) {
        if (productInf == null) {
            return;
        }

        ImagePickerConfig config = ImagePickerConfig.getInstance();
        int imageCount = config.getSelectedCount();

        if (productInf instanceof CollageTemplate) {
            template = (CollageTemplate)productInf;
            // The layout is loaded for the selected image count, so the cell list matches how many
            // pictures were picked.
            template.loadLayout(context, imageCount);
        }
    }

    /**
     * Maps a cell index to the position of its ShapedElement in the template list.
     */
    protected abstract int resolveIndex(int index);
    /**
     * Must leave canvasWidth and canvasHeight at the unscaled template size, because initCells
     * divides the target size by them right after this call.
     */
    protected abstract void computeBounds(ArrayList<ShapedElement> cells, int cellCount);

    protected void onCellUpdate(int index, double percent) {
    }

    /**
     * The base ignores selection and truncates the coordinates to int before the bounding-box
     * scan.
     */
    public int hitTest(int[] selection, float x, float y) {
        return findCellAt((int)x, (int)y);
    }

    /**
     * Scans in index order, so the lowest index wins where boxes overlap. A point exactly on an
     * edge misses, and -1 also comes back before initCells or after release.
     */
    public int findCellAt(int x, int y) {
        if (topLefts != null && bottomRights != null) {
            for (int i = 0; i < cellCount; i ++) {
                if ((topLefts[i].x < x && bottomRights[i].x > x) && (topLefts[i].y < y && bottomRights[i].y > y)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public void resetCell(int index) {
        // Out-of-range indexes are ignored; the scale limits and geometry are left as they are.
        if (index < 0 || index >= this.cellCount) {
            return;
        }

        this.rotations[index] = 0;
        this.offsets[index] = 0;
        this.scales[index] = 1.0f;
    }

    /**
     * Clamps into the per-cell limits: with limits 0.3 to 2.0, a request of 2.5 stores 2.0 and a
     * request of 0.1 stores 0.3.
     */
    public void setScale(int index, float scale) {
        this.scales[index] = scale;

        if (scale > this.maxScales[index]) {
            this.scales[index] = this.maxScales[index];
        }
        if (scale < this.minScales[index]) {
            this.scales[index] = this.minScales[index];
        }
    }

    /**
     * Returns null when the template has no pattern background or that background yields no
     * bitmap.
     */
    public Bitmap getBackgroundBitmap(Context context) {
        PatternBackground pb = template.getPatternBackground();

        if (pb != null) {
            Bitmap bitmap = pb.getBitmap(context, this.canvasWidth, this.canvasHeight);
            if (bitmap != null) {
                return bitmap;
            }
        }

        return null;
    }

    public int getBackgroundColor(Context context) {
        PatternBackground pb = template.getPatternBackground();
        // -1 is opaque white
        return pb != null ? pb.getColor() : -1;
    }

    /**
     * Order matters: the count comes from the selection, computeBounds fixes the unscaled canvas,
     * then one uniform factor (the smaller of the two ratios) keeps the aspect ratio. Example: a
     * 1020x2040 canvas in a 510x1530 view gives ratios 0.5 and 0.75, so the factor is 0.5 and the
     * canvas becomes 510x1020.
     */
    public void initCells(Context context, int width, int height) {
        ArrayList<ShapedElement> cells = template.getShapedElements();
        this.cellCount = ImagePickerConfig.getInstance().getSelectedCount();

        computeBounds(cells, this.cellCount);

        this.topLefts = new TouchPoint[this.cellCount];
        this.bottomRights = new TouchPoint[this.cellCount];
        this.rotations = new int[this.cellCount];
        this.cellWidths = new int[this.cellCount];
        this.cellHeights = new int[this.cellCount];
        this.offsets = new int[this.cellCount];
        this.scales = new float[this.cellCount];
        this.weights = new float[this.cellCount];
        this.maxScales = new float[this.cellCount];
        this.minScales = new float[this.cellCount];
        this.fitScales = new float[this.cellCount];
        this.centerXs = new int[this.cellCount];
        this.centerYs = new int[this.cellCount];

        float factorWidth = (float)width / (float)this.canvasWidth;
        float factorHeight = (float)height / (float)this.canvasHeight;
        float factor = factorWidth < factorHeight ? factorWidth : factorHeight;

        // The compound assignment truncates the float product back to int.
        this.canvasWidth *= factor;
        this.canvasHeight *= factor;

        for (int i = 0; i < this.cellCount; i++) {
            // Every resolved index must lie inside the template's cell list.
            ShapedElement cell = cells.get(resolveIndex(i));

            this.topLefts[i] = new TouchPoint();
            this.bottomRights[i] = new TouchPoint();

            this.cellWidths[i] = (int)(cell.getWidth() * factor);
            this.cellHeights[i] = (int)(cell.getHeight() * factor);
            // cellWidths holds ints, so the half width uses integer division: a width of 101 puts
            // the top-left 50 pixels left of the center.
            this.topLefts[i].x = cell.getCenterX() * factor - this.cellWidths[i] / 2;
            this.topLefts[i].y = cell.getCenterY() * factor - this.cellHeights[i] / 2;
            // The center is taken from the truncated box, not from the template center.
            this.centerXs[i] = (int)(this.topLefts[i].x + this.cellWidths[i] / 2);
            this.centerYs[i] = (int)(this.topLefts[i].y + this.cellHeights[i] / 2);
            this.bottomRights[i].x = this.topLefts[i].x + this.cellWidths[i];
            this.bottomRights[i].y = this.topLefts[i].y + this.cellHeights[i];

            this.weights[i] = cell.getRotate();
            this.rotations[i] = 0;
            this.offsets[i] = 0;
            this.scales[i] = 1.0f;
            // Default limits; subclasses may replace them per bitmap in setCellBitmap.
            this.maxScales[i] = 2.0f;
            this.minScales[i] = 0.3f;
        }
    }

    /**
     * Needs initCells first; tagBitmaps entry i goes to cell i.
     */
    public void setBitmaps(Bitmap[] tagBitmaps) {
        for (int i = 0; i < this.cellCount; i++) {
            setCellBitmap(tagBitmaps, i);
        }
    }

    public abstract void setCellBitmap(Bitmap[] tagBitmaps, int index);

    /**
     * The default ignores index and scale and draws without any clip.
     */
    protected void drawCell(int index, Canvas canvas, Bitmap bmp, Rect src, Rect dst, AlphaPaint paint, float scale) {
        canvas.drawBitmap(bmp, src, dst, paint);
    }

    public CollageItemView createCellEffect(Context context, int index) {
        // A null path gives an effect view with no clip outline.
        return new CollageItemView(context, (Path)null);
    }

    protected Bitmap processBitmap(Context context, Bitmap bmp, int index) {
        // Identity hook; subclasses may replace the bitmap for each cell.
        return bmp;
    }

    protected boolean canClipCells() {
        return true;
    }

    protected ArrayList<CollageImage> getDividers() {
        // This and getDecorations return null when no template is set.
        return template != null ? template.getCollageImages() : null;
    }

    protected ArrayList<TextElement> getDecorations() {
        return template != null ? template.getTextElements() : null;
    }

    /**
     * Uses the same smaller-ratio fit as initCells, but on the template's declared size for the
     * current cell count. Example: a 1020x3840 template in a 1020x1920 area gives a width ratio of
     * 1.0 and a height ratio of 1920/1920 = 1.0, so the scale is 1.0 rather than 0.5.
     */
    protected float computeScale(int width, int height) {
        int cw = this.template.getTemplateWidth(this.cellCount);
        int ch = this.template.getTemplateHeight(this.cellCount);
        // the height used for fitting is capped at 1920
        float maxHeight = 1920;
        if (ch <= maxHeight) {
            maxHeight = ch;
        }

        float factorWidth = (float)width / (float)cw;
        float factorHeight = (float)height / maxHeight;
        return factorHeight < factorWidth ? factorHeight : factorWidth;
    }

    /**
     * After this, findCellAt returns -1, and the other array methods need initCells again. Each
     * non-null cell renderer is released once before the array is dropped.
     */
    public void release() {
        if (this.topLefts != null) {
            for (int i = 0; i < this.topLefts.length; i++) {
                this.topLefts[i] = null;
            }

            this.topLefts = null;
        }

        if (this.bottomRights != null) {
            for (int i = 0; i < this.bottomRights.length; i++) {
                this.bottomRights[i] = null;
            }

            this.bottomRights = null;
        }

        this.cellWidths = null;
        this.cellHeights = null;
        this.rotations = null;
        this.offsets = null;
        this.scales = null;
        this.weights = null;
        this.maxScales = null;
        this.minScales = null;
        this.fitScales = null;
        this.centerXs = null;
        this.centerYs = null;

        this.tag = null;

        if (this.cellRenderers != null && this.cellRenderers.length > 0) {
            for (CellRenderer cellRenderer : this.cellRenderers) {
                if (cellRenderer != null) {
                    cellRenderer.release();
                }
            }
        }
        this.cellRenderers = null;
    }

    /**
     * Type 1 gives EmptyRenderItem, type 3 gives ImageRenderItem, and type 2 or any other value
     * gives PathCellRenderer.
     */
    protected CellRenderer createCellRenderer(int cellType) {
        switch (cellType) {
            case 1:
                 return new EmptyRenderItem();
            case 2:
                return new PathCellRenderer();
            case 3:
                return new ImageRenderItem();
            default:
                return new PathCellRenderer();
        }
    }
}
