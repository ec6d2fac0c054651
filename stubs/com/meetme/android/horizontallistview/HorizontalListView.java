// Stand-in for MeetMe's HorizontalListView library (not served by any registry): an AdapterView
// that lays its items out in one horizontally scrolling row. Written from what the app calls.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Scrolls by drag and fling, reports taps through the OnItemClickListener and reuses item views
 * that leave the row, one pool per view type. setSelection scrolls the item into view, assuming
 * items of equal width.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final List<LinkedList<View>> recycled = new ArrayList<LinkedList<View>>();

    /** Adapter position of the first child. */
    private int leftIndex = 0;
    /** Scroll offset the children are laid out for, and the one to lay out next. */
    private int currentX = 0;
    private int nextX = 0;
    /** Largest scroll offset; known once the last item has been laid out. */
    private int maxX = Integer.MAX_VALUE;
    private int selectedIndex = INVALID_POSITION;
    private int pendingSelection = INVALID_POSITION;
    private boolean dataChanged = false;
    private boolean dragging = false;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            requestLayout();
        }
    };

    private final Runnable relayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        recycled.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            for (int i = 0; i < adapter.getViewTypeCount(); i++) {
                recycled.add(new LinkedList<View>());
            }
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        int index = selectedIndex - leftIndex;
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    @Override
    public void setSelection(int position) {
        selectedIndex = position;
        // The pending value makes the next onLayout call jumpTo and scroll this item into view; in
        // MeetMe's HorizontalListView, setSelection only records the selected index and scrolls
        // nothing.
        pendingSelection = position;
        requestLayout();
    }

    private void reset() {
        removeAllViewsInLayout();
        scroller.forceFinished(true);
        leftIndex = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Without a fixed height the row is as tall as its first item.
            View child = obtainView(0);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            recycle(0, child);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int firstLeft = getChildCount() > 0 ? getChildAt(0).getLeft() : getPaddingLeft();
        if (dataChanged || changed) {
            // Rebuild the row from the same first item at the same place.
            recycleAll();
            leftIndex = Math.max(0, Math.min(leftIndex, count - 1));
            maxX = Integer.MAX_VALUE;
            dataChanged = false;
        }
        if (pendingSelection != INVALID_POSITION && count > 0) {
            firstLeft = jumpTo(Math.min(pendingSelection, count - 1), firstLeft);
            pendingSelection = INVALID_POSITION;
        }
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        if (nextX < 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX > maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        int shift = currentX - nextX;
        shiftChildren(shift);
        firstLeft += shift;
        currentX = nextX;
        fill(firstLeft, count);
        if (!scroller.isFinished()) {
            postOnAnimation(relayout);
        }
    }

    /**
     * Moves the scroll offset so that the item at position is fully shown; returns the new left of
     * the first child.
     */
    private int jumpTo(int position, int firstLeft) {
        int index = position - leftIndex;
        if (index >= 0 && index < getChildCount()) {
            View child = getChildAt(index);
            if (child.getLeft() >= getPaddingLeft() && child.getRight() <= getWidth() - getPaddingRight()) {
                return firstLeft;
            }
        }
        int itemWidth = getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
        if (itemWidth <= 0) {
            View child = obtainView(position);
            measureChild(child);
            itemWidth = child.getMeasuredWidth();
            recycle(position, child);
        }
        if (itemWidth <= 0) {
            return firstLeft;
        }
        int target = Math.max(0, position * itemWidth - (innerWidth() - itemWidth) / 2);
        recycleAll();
        scroller.forceFinished(true);
        leftIndex = target / itemWidth;
        currentX = nextX = target;
        return getPaddingLeft() - target % itemWidth;
    }

    private void fill(int firstLeft, int count) {
        int leftEdge = getPaddingLeft();
        int rightEdge = getWidth() - getPaddingRight();
        // Drop children that scrolled out on either side.
        while (getChildCount() > 0 && getChildAt(0).getRight() <= leftEdge) {
            View child = getChildAt(0);
            firstLeft = child.getRight();
            removeViewInLayout(child);
            recycle(leftIndex, child);
            leftIndex++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= rightEdge) {
            View child = getChildAt(getChildCount() - 1);
            removeViewInLayout(child);
            recycle(leftIndex + getChildCount(), child);
        }
        if (getChildCount() > 0 && leftIndex + getChildCount() > count) {
            recycleAll();
        }
        fillRight(getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : firstLeft, count);
        fillLeft();
        if (leftIndex + getChildCount() >= count && getChildCount() > 0) {
            // The last item is in the row: scrolling may not leave a gap after it.
            int back = Math.min(rightEdge - getChildAt(getChildCount() - 1).getRight(), currentX);
            if (back > 0) {
                shiftChildren(back);
                currentX -= back;
                nextX = currentX;
                scroller.forceFinished(true);
                fillLeft();
            }
        }
        if (leftIndex == 0 && getChildCount() > 0) {
            // The first item starts at the left edge at scroll offset 0.
            int gap = getChildAt(0).getLeft() - leftEdge;
            if (gap > 0) {
                shiftChildren(-gap);
                fillRight(getChildAt(getChildCount() - 1).getRight(), count);
            }
            currentX = leftEdge - getChildAt(0).getLeft();
            nextX = currentX;
        }
        if (leftIndex + getChildCount() >= count && getChildCount() > 0) {
            maxX = currentX + Math.max(0, getChildAt(getChildCount() - 1).getRight() - rightEdge);
        }
        invalidate();
    }

    private void fillRight(int x, int count) {
        int rightEdge = getWidth() - getPaddingRight();
        while (x < rightEdge && leftIndex + getChildCount() < count) {
            View child = addChild(leftIndex + getChildCount(), -1);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void fillLeft() {
        int left = getChildCount() > 0 ? getChildAt(0).getLeft() : getPaddingLeft();
        while (left > getPaddingLeft() && leftIndex > 0) {
            leftIndex--;
            View child = addChild(leftIndex, 0);
            child.layout(left - child.getMeasuredWidth(), getPaddingTop(), left, getPaddingTop() + child.getMeasuredHeight());
            left -= child.getMeasuredWidth();
        }
    }

    private void shiftChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
    }

    private View addChild(int position, int index) {
        View child = obtainView(position);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        measureChild(child);
        return child;
    }

    private void measureChild(View child) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        int height = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params.height == LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    private int innerWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convert = type >= 0 && type < recycled.size() ? recycled.get(type).poll() : null;
        return adapter.getView(position, convert, this);
    }

    private void recycle(int position, View child) {
        int type = adapter.getItemViewType(position);
        if (type >= 0 && type < recycled.size() && recycled.get(type).size() < 8) {
            recycled.get(type).add(child);
        }
    }

    private void recycleAll() {
        for (int i = 0; i < getChildCount(); i++) {
            if (leftIndex + i < adapter.getCount()) {
                recycle(leftIndex + i, getChildAt(i));
            }
        }
        removeAllViewsInLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event once; children still get theirs until a drag starts.
        gestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setPressed(false);
            }
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private int childIndexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            dragging = false;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            int index = childIndexAt(e.getX(), e.getY());
            if (index >= 0 && !dragging) {
                getChildAt(index).setPressed(true);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!dragging && e1 != null
                    && Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX())) {
                // Mostly vertical: leave it to a scrolling parent.
                return false;
            }
            if (!dragging) {
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setPressed(false);
                }
            }
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!dragging) {
                return false;
            }
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int index = childIndexAt(e.getX(), e.getY());
            if (index >= 0 && !dragging) {
                View child = getChildAt(index);
                // A clickable item view handles its own tap.
                if (!child.isClickable()) {
                    int position = leftIndex + index;
                    performItemClick(child, position, adapter.getItemId(position));
                }
                return true;
            }
            return false;
        }
    }
}
