package cn.garrilix.motu.image;

import android.graphics.Paint;

/**
 * The editor's paint: smooth edges and filtered bitmap scaling, so drawn strokes, borders and
 * scaled pictures (and their alpha edges) don't come out jagged.
 */
public class AlphaPaint extends Paint {

    public AlphaPaint() {
        super(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    /** A copy of paint's settings. */
    public AlphaPaint(Paint paint) {
        super(paint);
    }
}
