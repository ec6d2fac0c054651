package cn.garrilix.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that can be marked locked: a locked item gets a dark veil and a lock mark.
 */
public class LockableView extends ImageView {

    private boolean locked = false;
    private final Paint veilPaint = new Paint();
    private final Paint lockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        veilPaint.setColor(0x66000000);
        lockPaint.setColor(Color.YELLOW);
    }

    public void setLocked(boolean value) {
        locked = value;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (locked) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), veilPaint);
            float s = Math.min(getWidth(), getHeight()) / 4f;
            canvas.drawRect(getWidth() - s - 2, getHeight() - s - 2, getWidth() - 2, getHeight() - 2, lockPaint);
        }
    }
}
