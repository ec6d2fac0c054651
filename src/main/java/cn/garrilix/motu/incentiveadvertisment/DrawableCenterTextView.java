/*
 * Centres the text and its left compound drawable together as one block, by shifting the canvas
 * right before the normal TextView drawing.
 */
package cn.garrilix.motu.incentiveadvertisment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // 如果有drawableLeft
        if (drawables != null) {
            // getCompoundDrawables orders its array left, top, right, bottom, so index 0 is the
            // left drawable.
            Drawable drawable = drawables[0];
            if (drawable != null) {
                // Measures the whole text as one line, so the centring fits single-line text.
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawable.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Example: view width 300, text 100, drawable 24, padding 8 gives a body of 132
                // and a shift of (300 - 132) / 2 = 84.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
