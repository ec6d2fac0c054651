/*
 * Horizontal pager that lays its children side by side and moves between them by touch, one view
 * width per screen. onMeasure measures each child with the parent's specs and jumps to
 * currentScreen. onTouchEvent drags the content with scrollBy, then on release either flings one
 * screen by velocity or snaps to the nearest one, both through scrollToScreen. scrollToScreen
 * starts a Scroller animation that computeScroll advances frame by frame, updates currentScreen
 * and notifies the ScreenChangeListener.
 */
package cn.garrilix.motu.dailog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollPageView extends ViewGroup {

    private int defaultScreen = 0;
    /**
     * Index of the page the view rests on; flings step from it, and onMeasure derives the scroll
     * offset from it.
     */
    private int currentScreen;

    /**
     * Last touch position
     */

    private float mLastMotionX;

    private Scroller mScroller;

    private VelocityTracker mVelocityTracker;


    private int touchDownX = 0;
    private int touchDownY = 0;
    private long touchDownTime = 0;

    /**
     * A release within 300 ms of the down event and within touchSlop on both axes counts as a tap.
     */
    private final long TIME = 300;

    /**
     * Tap tolerance in pixels, applied to each axis separately.
     */
    private final int touchSlop = 50;

    /**
     * While false, every move resets mLastMotionX so each step scrolls by the distance since the
     * last event; when true, the anchor stays and each move scrolls by the full distance from it.
     */
    public boolean dragging = false;

    private ScreenChangeListener screenListener;

    public ScrollPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ScrollPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Only stores the index; the scroll position follows at the next onMeasure.
     */
    public void setCurrentScren(int currentScreen) {
        this.currentScreen = currentScreen;
    }

    private void init(Context context) {
        currentScreen = defaultScreen;
        mScroller = new Scroller(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only when the bounds changed, at x = 0, then each one starting where
        // the previous one ended; GONE children take no space.
        if (changed) {
            int childLeft = 0;
            final int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View childView = getChildAt(i);
                if (childView.getVisibility() != View.GONE) {
                    final int childWidth = childView.getMeasuredWidth();
                    childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                    childLeft += childWidth;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child receives the parent's full specs, so with an exact width spec every child
            // spans one page.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Realigns the offset to currentScreen after every measure; for example, screen 2 at width
        // 720 scrolls to 1440.
        scrollTo(currentScreen * width, 0);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the animation runs, and postInvalidate schedules
        // the next frame so this method runs again.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;
        final int action = event.getAction();
        final float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The tracker is created on down, and the down event is added only when the
                // tracker was just created.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }

                // A touch during an animation stops it where it is, so the drag continues from the
                // current offset.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                touchDownTime = System.currentTimeMillis();
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved left, so the content scrolls toward
                // later pages.
                final int deltaX = (int) (mLastMotionX - x);
                // Moves past the first or last page edge are ignored and are not added to the
                // tracker.
                if (canScrollBy(deltaX)) {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                    if (!dragging) {
                        mLastMotionX = x;
                    }
                    scrollBy(deltaX, 0);
                }
                break;

            case MotionEvent.ACTION_UP:

                int velocityX = 0;
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                    // Units of 500 ms make velocityX pixels per half second, so the threshold of
                    // 500 below equals 1000 px/s.
                    mVelocityTracker.computeCurrentVelocity(500);
                    velocityX = (int) mVelocityTracker.getXVelocity();
                }

                // A fast rightward swipe goes back one page and a fast leftward one goes forward,
                // counted from currentScreen rather than the current offset; for example, velocity
                // 800 on page 2 goes to page 1.
                if (velocityX > 500 && currentScreen > 0) {
                    scrollToScreen(currentScreen - 1, false);
                } else if (velocityX < -500 && currentScreen < getChildCount() - 1) {
                    scrollToScreen(currentScreen + 1, false);
                } else {
                    snapToNearestScreen();

                    // For a tap the method returns consume, which is false, and skips the cleanup
                    // below; the snap has already started.
                    if (System.currentTimeMillis() - touchDownTime < TIME) {
                        if ((Math.abs(touchDownX - event.getX()) < touchSlop)
                                && (Math.abs(touchDownY - event.getY()) < touchSlop)) {
                            return consume;
                        }
                    }
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                dragging = false;

                break;
        }
        // Every other path reports the event as consumed.
        return true;
    }


    /**
     * Blocks leftward scrolling at offset 0 and rightward scrolling at or beyond the last page's
     * offset, (count − 1) × width; for example, 3 pages of width 720 stop at 1440.
     */
    private boolean canScrollBy(int delta) {
        if ((getScrollX() <= 0 && delta < 0)
                || (getScrollX() >= (getChildCount() - 1) * getWidth() && delta > 0)) {
            return false;
        }
        return true;

    }

    public void snapToNearestScreen() {
        final int screenWidth = getWidth();
        // Rounds to the nearest page: with width 720, offset 1000 gives (1000 + 360) / 720 = 1.
        final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
        scrollToScreen(whichScreen, true);
    }

    public void scrollToScreen(int whichScreen, boolean slow) {
        // Clamps the target to 0 through count − 1, so out-of-range indexes land on the nearest
        // edge page.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // When the view is already at the target offset nothing happens, and the listener is not
        // called.
        if (getScrollX() != (whichScreen * getWidth())) {

            final int delta = whichScreen * getWidth() - getScrollX();
            // The duration in milliseconds equals the pixel distance, so a 720 px move takes 720
            // ms.
            mScroller.startScroll(getScrollX(), 0, delta, 0,
                    Math.abs(delta));
            // currentScreen changes as the animation starts, so the listener sees the target index
            // right away.
            currentScreen = whichScreen;
            invalidate();
            if (screenListener != null) {
                screenListener.onScreenChanged(currentScreen);
            }
        }
    }

    public interface ScreenChangeListener {
        void onScreenChanged(int index);
    }
}
