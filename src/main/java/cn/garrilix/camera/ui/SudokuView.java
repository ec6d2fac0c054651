package cn.garrilix.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rule-of-thirds grid drawn over the preview.
 */
public class SudokuView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int gridWidth;
    private int gridHeight;

    public SudokuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(0x99FFFFFF);
        paint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    /**
     * Size of the shown preview the grid divides, in screen pixels from the view's top left, so
     * it is the same either way the screen is held. A zero size uses the whole view.
     */
    public void setGridSize(boolean portrait, int previewWidth, int previewHeight) {
        gridWidth = previewWidth;
        gridHeight = previewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = gridWidth > 0 ? Math.min(gridWidth, getWidth()) : getWidth();
        int height = gridHeight > 0 ? Math.min(gridHeight, getHeight()) : getHeight();
        for (int i = 1; i < 3; i++) {
            float x = width * i / 3f;
            float y = height * i / 3f;
            canvas.drawLine(x, 0, x, height, paint);
            canvas.drawLine(0, y, width, y, paint);
        }
    }
}
