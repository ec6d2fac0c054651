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
     * Twelve floats hold six x,y vertices, which is (1+1)*(2+1) for the 1x2 mesh passed to
     * drawBitmapMesh.
     */
    private float [] meshVerts = new float[12];
    private float [] meshBase = new float[12];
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
        canvas.drawBitmapMesh(bitmap, 1, 2, meshVerts, 0, null, 0, null);
    }


}
