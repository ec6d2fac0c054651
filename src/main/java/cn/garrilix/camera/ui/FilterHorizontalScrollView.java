/*
 * Scrollable strip of filter items, held in a LinearLayout, that centres a chosen item. It dims
 * itself to 20% alpha after 3 s without touches, and hides or shows by changing its parent's
 * visibility. initViews must be called once the children exist, because it finds the layout and
 * wires the animation-end and layout-change listeners that the rest relies on. A touch down
 * restores full alpha and cancels the timer, and a touch up restarts it. Every fade or timer call
 * does nothing unless the parent is visible, and defaultIndex with portrait remember the last
 * scroll target so a re-layout can scroll back to it.
 */
package cn.garrilix.camera.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.garrilix.camera.util.AnimationEndListener;
import cn.garrilix.lib.logging.DensityUtils;

import com.baidu.photowonder.R;

public class FilterHorizontalScrollView extends HorizontalScrollView {

    private LinearLayout linearLayout;
    private Animation showAnimation;
    private Animation hideAnimation;

    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;

    private String TAG = "FilterHorizontalScrollView";
    private boolean portrait;
    /**
     * True until the first qualifying layout change, which then only scrolls, without the fade-in
     * and auto-dim applied on later changes.
     */
    private boolean skipNextLayout;
    /**
     * -1 means no item is chosen, and layout changes then do not scroll.
     */
    private int defaultIndex;
    /**
     * Set by hideWithAnimation so isShown reports false before the hide animation ends; the end
     * listener clears it once the parent is GONE.
     */
    private boolean hidden;

    public FilterHorizontalScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initAnimations();
        portrait = true;
        defaultIndex = -1;
        skipNextLayout = true;
        hidden = false;
    }

    public FilterHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public FilterHorizontalScrollView(Context context) {
        this(context, null);
    }

    /**
     * scrollToIndex reads linearLayout, so it fails if called before this.
     */
    public void initViews() {
        linearLayout = (LinearLayout) findViewById(R.id.op);
        showAnimation.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                scheduleAutoHide();
            }
        });

        hideAnimation.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                setParentVisibility(View.GONE);
                hidden = false;
            }
        });

        // addOnLayoutChangeListener exists only from API 11, so older devices get no automatic
        // re-scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            linearLayout
                    .addOnLayoutChangeListener(new OnLayoutChangeListener() {

                        @Override
                        public void onLayoutChange(View v, int left, int top,
                                int right, int bottom, int oldLeft, int oldTop,
                                int oldRight, int oldBottom) {
                            // Reacts only when the strip's bounds changed and an index is set.
                            if ((left != oldLeft || top != oldTop
                                    || right != oldRight || bottom != oldBottom)
                                    && -1 != defaultIndex) {
                                if (skipNextLayout) {
                                    skipNextLayout = false;
                                    scrollToIndex(defaultIndex, portrait);
                                } else {
                                    fadeIn(false);
                                    scrollToIndex(defaultIndex, portrait);
                                    scheduleAutoHide();
                                }
                            }
                        }
                    });
        }
    }

    private void initAnimations() {
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.m);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.l);
        // Dimming and restoring run between alpha 1 and 0.2. fillAfter keeps the end value after
        // each animation, and fadeIn and fadeOut overwrite these durations on every call.
        fadeOutAnimation = new AlphaAnimation(1f, 0.2f);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setFillAfter(true);

        fadeInAnimation = new AlphaAnimation(0.2f, 1f);
        fadeInAnimation.setDuration(0);
        fadeInAnimation.setFillAfter(true);
    }

    private void setParentVisibility(int visibility) {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            ((View) parent).setVisibility(visibility);
        }
    }

    private int getParentVisibility() {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            return ((View) parent).getVisibility();
        }
        // With no View parent the strip counts as GONE, so fades and auto-dim do nothing.
        return View.GONE;
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is still passed to super after the fade handling, so scrolling works as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            fadeIn(false);
        } else if (MotionEvent.ACTION_UP == ev.getAction()) {
            scheduleAutoHide();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isShown() {
        return !hidden && getParentVisibility() == View.VISIBLE;
    }

    public void hideWithAnimation(boolean enableAnimation) {
        // With animation, the parent stays visible until hideAnimation ends.
        hidden = true;
        if (enableAnimation) {
            startAnimation(hideAnimation);
        } else {
            setParentVisibility(View.GONE);
        }
    }

    public void showWithAnimation(boolean enableAnimation) {
        hidden = false;
        if (enableAnimation) {
            // The parent is made visible before the animation starts so the animation can be seen;
            // only the animated path schedules auto-dim, through the show listener.
            setParentVisibility(View.VISIBLE);
            startAnimation(showAnimation);
        } else {
            setParentVisibility(View.VISIBLE);
        }
    }

    public void setDefaultIndex(int index) {
        defaultIndex = index;
    }

    public void setPortrait(boolean porti) {
        portrait = porti;
    }

    /**
     * Estimates each item's pitch from the target child's measured width plus 8 dp padding, then
     * scrolls so the item's centre meets the window centre. Extra padding is added unless both the
     * stored and the new flag are portrait. Example at 2 px per dp: width 100 gives pitch 132, and
     * index 3 in portrait gives x = 412 and centre 478, so with a 1080 px window at scroll 0 it
     * scrolls by -62. Out-of-range or unmeasured items leave the position, flag and index
     * unchanged.
     */
    public void scrollToIndex(int index, boolean portrait) {
        int count = linearLayout.getChildCount();
        if (index >= 0 && index < count) {
            View goalView = linearLayout.getChildAt(index);

            int width = goalView.getMeasuredWidth();
            // width会等于0,忽略补滚动
            if (width == 0) {
                return;
            }

            int padding = DensityUtils.dipToPx(8);

            int baseWidth = width + padding * 2;
            if (this.portrait && !portrait || !this.portrait) {
                baseWidth += padding * 2;
            }

            int x = index * baseWidth + padding;
            int to = x + baseWidth / 2 - (DensityUtils.windowWidth / 2 + getScrollX());
            smoothScrollBy(to, 0);
            this.portrait = portrait;
            defaultIndex = index;
        }
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    /**
     * Posted by scheduleAutoHide; dims the strip with a 300 ms fade.
     */
    final private Runnable autoHideRunnable = new Runnable() {

        @Override
        public void run() {
            fadeOut(true);
        }
    };

    /**
     * Cancels any pending dim before restoring alpha, either over 300 ms or at once.
     */
    public void fadeIn(boolean enableAnimation) {
        if (getParentVisibility() == View.VISIBLE) {
            cancelAutoHide();
            if (enableAnimation) {
                fadeInAnimation.setDuration(300);
            } else {
                fadeInAnimation.setDuration(0);
            }
            startAnimation(fadeInAnimation);
        }
    }

    public void fadeOut(boolean enableAnimation) {
        if (getParentVisibility() == View.VISIBLE) {
            cancelAutoHide();
            if (enableAnimation) {
                fadeOutAnimation.setDuration(300);
            } else {
                fadeOutAnimation.setDuration(0);
            }
            startAnimation(fadeOutAnimation);
        }
    }

    public void cancelAutoHide() {
        removeCallbacks(autoHideRunnable);
    }

    /**
     * Removing first keeps at most one dim pending, so each call restarts the 3000 ms wait.
     */
    public void scheduleAutoHide() {
        cancelAutoHide();
        if (getParentVisibility() == View.VISIBLE) {
            postDelayed(autoHideRunnable, 3000);
        }
    }

}
