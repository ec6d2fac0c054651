/*
 * Draws the image clipped to the largest circle centred in the view, then strokes a ring over its
 * edge while selected; setSelected redraws so the ring shows or goes at once.
 */
package cn.garrilix.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image shown in a circle, with a ring around it while selected.
 */
public class RoundImageView extends ImageView {

    private static final int RING_COLOR = 0xFFFFB300;

    private final Path clip = new Path();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(RING_COLOR);
        // Ring is 3 dp wide, e.g. 9 pixels at density 3.
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        // Saving and restoring confines the clip to the image, so the ring drawn after it is not
        // cut.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (isSelected()) {
            // Pulling the radius in by half the stroke keeps the ring inside the view: 9-pixel
            // stroke on a 100-pixel view gives 50 - 4.5 = 45.5.
            float half = ringPaint.getStrokeWidth() / 2;
            canvas.drawCircle(cx, cy, radius - half, ringPaint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }
}
