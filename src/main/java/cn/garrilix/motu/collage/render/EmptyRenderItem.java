/*
 * A placeholder cell renderer: prepare, draw and release do nothing, hit tests always miss,
 * bitmaps pass through unchanged, clipping and animation report false, and its effect view is a
 * plain CollageItemView.
 */
package cn.garrilix.motu.collage.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import cn.garrilix.motu.collage.model.template.ShapedElement;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.TouchPoint;

/**
 * EmptyRenderItem.java
 * 空的图层，不做任何绘制和处理
 */
public class EmptyRenderItem implements CellRenderer {

    @Override
    public void prepare(Context context,
            ShapedElement se, TouchPoint tl, float scaleFactor, int itemWidth) {
    }

    @Override
    public Bitmap processBitmap(Context context, Bitmap source) {
        return source;
    }

    @Override
    public boolean isClipEnabled() {
        return false;
    }

    @Override
    public boolean hitTest(CollageRenderer2 renderer, int cellIndex, int x, int y) {
        return false;
    }

    @Override
    public void draw(Canvas c, Bitmap b, Rect s, Rect t, AlphaPaint p, float direction) {
    }

    @Override
    public CollageItemView createEffect(Context context) {
        // Casting null to Path selects the clip-path constructor, which leaves the clip and the
        // frame null, so the view draws as an ordinary ImageView.
        return new CollageItemView(context, (Path) null);
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void release() {
    }
}
