package cn.garrilix.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

public class StretchableView extends View {
    /**
     * Sixteen floats hold eight x,y vertices, which is (1+1)*(3+1) for the 1x3 mesh passed to
     * drawBitmapMesh: the rows above, inside and below the stretched band.
     */
    private float [] meshVerts = new float[16];
    private float [] meshBase = new float[16];
    private final Matrix mMatrix = new Matrix();
    private final Matrix pendingMatrix = new Matrix();
    private Bitmap bitmap;
    private PaintFlagsDrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StretchableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.drawColor(0x00FFFFFF);
        // The matrix is applied before drawing, so the mesh vertices are in bitmap space and
        // mMatrix then transforms them.
        canvas.concat(mMatrix);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmapMesh(bitmap, 1, 3, meshVerts, 0, null, 0, null);
    }

    private int bandTop;
    private int bandBottom;
    private float scaleY = 1f;
    private float bandDelta;

    /**
     * Shows a copy of the photo (the caller may recycle its own) scaled to width pixels across and
     * by scale down, with the rows from top to bottom as the band to stretch.
     */
    public void setBitmap(Bitmap photo, int top, int bottom, float scale, int width) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = photo.copy(Bitmap.Config.ARGB_8888, false);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        bandTop = top;
        bandBottom = bottom;
        scaleY = scale;
        float[] rows = { 0, top, bottom, h };
        for (int i = 0; i < rows.length; i++) {
            meshBase[i * 4] = 0;
            meshBase[i * 4 + 1] = rows[i];
            meshBase[i * 4 + 2] = w;
            meshBase[i * 4 + 3] = rows[i];
        }
        mMatrix.setScale(width > 0 ? (float) width / w : scale, scale);
        updateStretch(false, 0);
    }

    /**
     * Makes the band taller (stretch) or shorter by delta screen pixels; the rows below it move
     * along.
     */
    public void updateStretch(boolean stretch, float delta) {
        bandDelta = (stretch ? delta : -delta) / scaleY;
        System.arraycopy(meshBase, 0, meshVerts, 0, meshBase.length);
        for (int i = 8; i < meshVerts.length; i += 2) {
            meshVerts[i + 1] += bandDelta;
        }
        invalidate();
    }

    /** How many times taller the band is drawn than it is in the photo (1 with no band). */
    public float getStretchScaleOnBitmap() {
        int band = bandBottom - bandTop;
        return band <= 0 ? 1f : (band + bandDelta) / band;
    }

}
