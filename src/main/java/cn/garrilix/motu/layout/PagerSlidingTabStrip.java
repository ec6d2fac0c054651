/*
 * Builds one TextView tab per ViewPager page and draws a bar under the current tab. Call
 * setViewPager first. It registers PageListener, which records the page position and swipe offset
 * for onDraw, recolours tabs when a page is selected, and forwards every event to the listener
 * from setOnPageChangeListener. notifyDataSetChanged rebuilds the tabs from the pager's adapter,
 * so it fails before a pager is set.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.material.activity.a.TabPagerAdapter;
import cn.garrilix.motu.material.utils.ProductType;

/**
 * A row of tab titles above a ViewPager, one per page, with a bar under the current tab. Tabs of
 * a TabPagerAdapter show the new-material count of their product type after the title.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * A tab's index in this container is its page position, which onDraw and the colour and
     * clickable loops rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    /**
     * Page at the bar's left edge, and how far (0 to 1) the bar has moved toward the next page;
     * PageListener sets both.
     */
    private int currentPosition = 0;
    private float currentOffset = 0f;
    private boolean tabScrollable = true;
    private final int indicatorHeight;
    private final int tabPadding;

    private final int textColor = Color.rgb(0x66, 0x66, 0x66);
    private final int selectedTextColor = Color.rgb(0xff, 0x5a, 0x5f);

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: at a density of 2 the bar is 6 px high and each tab has 24 px of
        // padding on each side.
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (12 * density);
        indicatorPaint.setColor(selectedTextColor);
    }

    public void setViewPager(ViewPager pager, int position) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        // This is set before the rebuild so the bar starts under the requested tab. If
        // setCurrentItem then changes the page, onPageSelected recolours the tabs.
        currentPosition = position;
        notifyDataSetChanged();
        pager.setCurrentItem(position, false);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    /** Rebuilds the tabs from the adapter's titles (and counts). */
    public void notifyDataSetChanged() {
        // Old tabs are dropped first, so a repeated call never doubles them. Clickable and enabled
        // states set earlier are lost with them.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, tabText(adapter, i));
        }
        updateTabColors();
    }

    private CharSequence tabText(PagerAdapter adapter, int position) {
        CharSequence title = adapter.getPageTitle(position);
        if (title == null) {
            title = "";
        }
        if (adapter instanceof TabPagerAdapter) {
            ProductType type = ((TabPagerAdapter) adapter).getProductTypeAt(position);
            if (type != ProductType.ALL) {
                // The count is read only when tabs are built, so a new count shows after the next
                // notifyDataSetChanged. Example: the title Stickers with a count of 3 gives
                // Stickers (3). A count of 0 or less, or the ALL type, keeps the bare title.
                int newCount = AppSettings.getProductCount(type.getPath());
                if (newCount > 0) {
                    return title + " (" + newCount + ")";
                }
            }
        }
        return title;
    }

    private void addTab(final int position, CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap moves the pager with animation; the strip follows through PageListener.
                pager.setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the container, whatever its
        // text.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabColors() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == pager.getCurrentItem()
                        ? selectedTextColor : textColor);
            }
        }
    }

    /** Only the tab at position takes clicks; the others ignore them. */
    public void setSingleTabItemClickable(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Both flags change on every tab, so the other tabs stay off until
            // setAllTabItemsClickable.
            tabsContainer.getChildAt(i).setClickable(i == position);
            tabsContainer.getChildAt(i).setEnabled(i == position);
        }
    }

    public void setAllTabItemsClickable() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setClickable(true);
            tabsContainer.getChildAt(i).setEnabled(true);
        }
    }

    public void setTabScrollable(boolean scrollable) {
        tabScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false passes touches to the tabs, so taps still work while the strip itself
        // does not scroll.
        return tabScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tabScrollable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        // currentPosition can point past the last tab after a rebuild with fewer pages; no bar is
        // drawn then.
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        // Past the last tab, getChildAt returns null and the bar stays under the current tab.
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentOffset > 0f && next != null) {
            // While swiping, both edges move linearly toward the next tab. With an offset of 0.25,
            // a tab at 0..100 and a next tab at 100..200, the bar spans 25..125.
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Clearing the offset puts the bar squarely under the selected tab even if no further
            // scroll frame arrives.
            currentOffset = 0f;
            updateTabColors();
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }
    }
}
