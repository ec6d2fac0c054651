package cn.garrilix.motu.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One button of the editor's bottom menu (its icon and title are children in the layout). A
 * button can carry a "new" dot in its top right corner.
 */
public class BottomItemLayout extends LinearLayout {

    private boolean isNew = false;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BottomItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.RED);
        setWillNotDraw(false);
    }

    public void setListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setNew(boolean value) {
        isNew = value;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isNew) {
            float r = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - 2 * r, 2 * r, r, dotPaint);
        }
    }
}
