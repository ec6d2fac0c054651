/*
 * Cell renderer for a plain picture cell. prepare loads the element's mask and edit bitmaps at the
 * given scale, and those bitmaps feed hit testing, drawing and the effect view. draw rotates the
 * content into a temporary bitmap, masks it with a rescaled frame through DST_IN, and copies the
 * result into the target rectangle. release recycles the bitmaps, so prepare must run again before
 * any further hit test or draw.
 */
package cn.garrilix.motu.collage.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

import cn.garrilix.lib.filters.FilterFactory;
import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.motu.collage.model.template.ShapedElement;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.TouchPoint;

/**
 * ImageRenderItem.java
 * 普通图片的渲染，实现画框和滤镜功能
 */
public class ImageRenderItem implements CellRenderer {

    // 画框资源
    private Bitmap foregroundBitmap = null;

    // 初始旋转角度
    private float rotation = 0.0F;
    // 命中判断用的像素颜色
    int transparentColor = Color.parseColor("#FF000000");
    // 边框资源
    private Bitmap sourceBitmap = null;
    private Bitmap borderBitmap = null;
    // 宽度
    int itemWidth = 0;
    // 高度
    int itemHeight = 0;
    // 滤镜名称，null表示无滤镜
    private String filterName = null;

    @Override
    public void prepare(Context context, ShapedElement se,
                        TouchPoint tl, float scaleFactor, int itemWidth) {
        // The bitmaps are loaded at scaleFactor, but itemWidth and itemHeight take the element's
        // unscaled size, which draw later multiplies by its own factor.
        foregroundBitmap = se.getMaskBitmap(context, scaleFactor);
        sourceBitmap = se.getEditBitmap(context, scaleFactor);
        this.itemWidth = se.getWidth();
        this.itemHeight = se.getHeight();
    }

    @Override
    public Bitmap processBitmap(Context context, Bitmap source) {
        if (filterName != null && filterName.length() >= 0) {
            OneKeyFilter filter = FilterFactory.createFilter(filterName);
            // The filter is looked up by name on every call; if the factory returns null, the
            // source is returned unchanged.
            if (filter != null) {
                return filter.apply(context, source);
            }
        }
        return source;
    }

    @Override
    public boolean hitTest(CollageRenderer2 renderer, int cellIndex, int x, int y) {
        // Canvas coordinates become frame coordinates by subtracting the cell's top-left corner;
        // no rotation or scale is undone.
        int px = (int) (x - renderer.topLefts[cellIndex].x);
        int py = (int) (y - renderer.topLefts[cellIndex].y);

        if ((px >= 0) && (py >= 0) && (px < foregroundBitmap.getWidth()) && (py < foregroundBitmap.getHeight())) {
            int pixColor = foregroundBitmap.getPixel(px, py);

            // alpha
            if (pixColor == transparentColor || Color.alpha(pixColor) == Color.alpha(transparentColor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas c, Bitmap b, Rect s, Rect t, AlphaPaint p, float direction) {
        // For example, a 200×150 element with direction 1.5 gives a 300×225 mask, with the sizes
        // truncated to int.
        Bitmap tmpForegroundBitmap = Bitmap.createScaledBitmap(
                foregroundBitmap,
                (int) (itemWidth * direction), (int) (itemHeight * direction), false);
        Bitmap rotaBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas rotaCanvas = new Canvas(rotaBitmap);
        Matrix matrix = new Matrix();
        // The content is rotated about its centre into a buffer of the same size, so any corners
        // that rotate past the edges are cut off.
        matrix.setRotate(rotation, b.getWidth() / 2, b.getHeight() / 2);
        rotaCanvas.drawBitmap(b, matrix, p);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Xfermode xf = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xf);
        // The frame, stretched into s, keeps content only where the frame is opaque, which means s
        // is given in content-bitmap coordinates.
        rotaCanvas.drawBitmap(tmpForegroundBitmap, null, s, paint);
        // Copies region s of the masked buffer into t, scaling when the sizes differ, using the
        // caller's paint.
        c.drawBitmap(rotaBitmap, s, t, p);
    }

    @Override
    public CollageItemView createEffect(Context context) {
        // The edit bitmap becomes the view's edit-mode border and borderBitmap its hover border;
        // both are passed as the same objects, not copies.
        return new CollageItemView(context, foregroundBitmap, rotation, sourceBitmap, borderBitmap);
    }

    @Override
    public boolean isClipEnabled() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return filterName != null ? filterName.length() > 0 : false;
    }

    @Override
    public void release() {
        // Each bitmap is recycled and set to null, so calling release again does nothing.
        if (foregroundBitmap != null && !foregroundBitmap.isRecycled()) {
            foregroundBitmap.recycle();
            foregroundBitmap = null;
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (borderBitmap != null && !borderBitmap.isRecycled()) {
            borderBitmap.recycle();
            borderBitmap = null;
        }

        filterName = null;
    }
}
