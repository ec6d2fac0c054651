/*
 * Strategy for how one collage cell is drawn and hit-tested. DefaultCollageRenderer creates one
 * per cell, calls prepare straight away in initCells, then routes hit tests, drawing, bitmap
 * processing and effect views through it. release frees its state.
 */
package cn.garrilix.motu.collage.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import cn.garrilix.motu.collage.model.template.ShapedElement;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.TouchPoint;

public interface CellRenderer {
    void prepare(Context context, ShapedElement cell, TouchPoint tl, float scale, int alpha);
    boolean hitTest(CollageRenderer2 collageRenderer, int index, int x, int y);
    void draw(Canvas canvas, Bitmap bmp, Rect src, Rect dst, AlphaPaint paint, float scale);
    Bitmap processBitmap(Context context, Bitmap bmp);

    CollageItemView createEffect(Context context);

    boolean isClipEnabled();
    boolean isAnimated();
    void release();
}
