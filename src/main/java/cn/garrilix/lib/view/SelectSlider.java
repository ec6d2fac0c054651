/*
 * A view that moves vertically as it is dragged and reports its center Y to an OnSlideListener
 * when a drag starts, on each move and when it ends. Each move passes the top position offsetY
 * through clampOffset, which keeps the center between minLimit (raised by offset) and maxLimit.
 * reset puts the center at range. It runs on the first onSizeChanged, once the real height is
 * known, and again after state is restored. The position is applied with setTranslationY on API 11
 * and later, and as a RelativeLayout top margin below that.
 */
package cn.garrilix.lib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.photowonder.R;

public class SelectSlider extends View {
    /**
     * init sets this from the dimension resource, and onSizeChanged later replaces it with the
     * measured height / 2.
     */
    private int halfHeight = 50;
    /**
     * This value raises the lower clamp bound, adjustOffset grows it by the amount it moves, and
     * reset sets it back to zero.
     */
    private int offset = 0;
    private int offsetY;

    /**
     * The center Y that reset aims for.
     */
    private int range;
    private int minLimit;
    private int maxLimit;
    /**
     * Stays true until the first onSizeChanged, so the first reset uses the measured height.
     */
    private boolean needsReset;

    private OnSlideListener listener;

    public SelectSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(0);
    }

    public SelectSlider(Context context, int range, OnSlideListener listener) {
        super(context);
        init(range);
        setOnSlideListener(listener);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    public interface OnSlideListener {
        void onSlideStart(SelectSlider slider, int y);

        void onSlideMove(SelectSlider slider, int y);

        void onSlideEnd(SelectSlider slider, int y);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putInt("LAST_Y", offsetY);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle)state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        // The saved top plus halfHeight gives the saved center, so reset returns to it. For
        // example, LAST_Y 120 with halfHeight 50 gives range 170 and a top of 120 again, within
        // the clamp bounds.
        range = bundle.getInt("LAST_Y") + halfHeight;
        reset();
    }

    private void init(int range) {
        halfHeight = getContext().getResources().getDimensionPixelSize(R.dimen.hw) / 2;
        setOnTouchListener(touchListener);
        this.range = range;
        needsReset = true;
        mFirstLayout = true;
    }

    public void setBoundary(int offset, int minLimit, int maxLimit, int range) {
        this.offset = offset;
        this.minLimit = minLimit;
        this.maxLimit = maxLimit;
        this.range = range;
    }

    public int[] getBoundary() {
        return new int[] {
                offset, minLimit, maxLimit, range
        };
    }

    /**
     * The other view's bounds are read before they are overwritten, so each view ends up with the
     * other's values. Neither view is moved.
     */
    public void swapBoundary(SelectSlider view) {
        int[] boundary = view.getBoundary();
        view.setBoundary(offset, minLimit, maxLimit, range);
        setBoundary(boundary[0], boundary[1], boundary[2], boundary[3]);
    }

    public void swapBackground(SelectSlider view) {
        Drawable drawable1 = getBackground();
        Drawable drawable0 = view.getBackground();
        view.setBackgroundDrawable(drawable1);
        setBackgroundDrawable(drawable0);
    }

    /**
     * Starting from top 0, the move by range - halfHeight centers the view on range. For example,
     * range 200 and halfHeight 50 give a delta of 150; with minLimit 0, maxLimit 400 and offset 0
     * the bounds are -50..350, so the top is 150 and the center 200.
     */
    public void reset() {
        offsetY = offset = 0;
        moveBy(range - halfHeight);
    }

    public int getCenterY() {
        return offsetY + halfHeight;
    }

    public int getDefaultCenterY() {
        // The center reset places: range itself unless clamped.
        return clampOffset(0, range - halfHeight) + halfHeight;
    }

    /**
     * The upper bound is applied last, so it wins when minLimit + offset is above maxLimit.
     */
    private int clampOffset(int y, int delta_y) {
        int ret = y + delta_y;
        ret = Math.max(ret, minLimit - halfHeight + offset);
        ret = Math.min(ret, maxLimit - halfHeight);
        return ret;
    }

    private boolean mFirstLayout;

    private void moveBy(int delta_y) {
        if (delta_y == 0) {
            return;
        }

        offsetY = clampOffset(offsetY, delta_y);

        // Without setTranslationY the position goes into the top margin, which needs
        // RelativeLayout.LayoutParams.
        if (Build.VERSION.SDK_INT < 11) {
            // On the first move the view is also laid out directly at the new top, with height
            // halfHeight * 2.
            if (mFirstLayout) {
                mFirstLayout = false;
                layout(getLeft(), offsetY, getRight(), offsetY + halfHeight * 2);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
            params.topMargin = offsetY;
            setLayoutParams(params);
        } else {
            setTranslationY(offsetY);
        }
    }

    /**
     * The lower bound and the view shift by the same y, so a view resting at that bound stays on
     * it.
     */
    public void adjustOffset(int y) {
        offset += y;
        moveBy(y);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        halfHeight = getHeight() / 2;

        if (needsReset) {
            reset();
            needsReset = false;
        }
    }

    /**
     * Raw screen Y is used because local coordinates change as the view itself moves.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        private float lastRawY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                lastRawY = event.getRawY();
                if (listener != null) {
                    listener.onSlideStart(SelectSlider.this, getCenterY());
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // The cast drops fractions and lastRawY then takes the full value, so sub-pixel
                // motion between events is lost.
                int delta_y = (int)(event.getRawY() - lastRawY);
                moveBy(delta_y);
                lastRawY = event.getRawY();
                if (listener != null) {
                    listener.onSlideMove(SelectSlider.this, getCenterY());
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                int delta_y = (int)(event.getRawY() - lastRawY);
                moveBy(delta_y);
                lastRawY = event.getRawY();
                if (listener != null) {
                    listener.onSlideEnd(SelectSlider.this, getCenterY());
                }
                setSelected(false);
                break;
            }
            }
            // Consuming every event keeps the MOVE and UP events of the gesture coming to this
            // view.
            return true;
        }
    };
}
