// Stand-in for the pull-to-refresh library the app bundled as com.thirdsrc.pulltorefresh (not served
// by any registry): a vertical wrapper around a scrolling view that, when pulled past its end, shows
// a "loading" bar and asks its listener to refresh. Written from what the app calls.
package com.thirdsrc.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pull starts a refresh. The stand-in starts DISABLED until the app sets a mode. */
    public enum Mode {
        DISABLED,
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView footerView;
    private final int touchSlop;
    private Mode mode = Mode.DISABLED;
    private OnRefreshListener<T> refreshListener;
    private boolean refreshing = false;
    private boolean scrollingWhileRefreshing = true;
    private boolean pulling = false;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView.setPadding(pad, pad, pad, pad);
        footerView.setVisibility(View.GONE);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Builds the wrapped view; attrs are those of the wrapper's XML tag. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its last row entirely. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.DISABLED && !refreshing) {
            footerView.setVisibility(View.GONE);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    public void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        footerView.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return !scrollingWhileRefreshing;
        }
        if (mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY - ev.getY() > touchSlop && isReadyForPullEnd()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            // Scrolling is blocked while refreshing unless enabled.
            return !scrollingWhileRefreshing;
        }
        if (!pulling) {
            return false;
        }
        float distance = downY - event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                footerView.setText(distance > footerThreshold() ? "Release to load more" : "Pull up to load more");
                footerView.setVisibility(View.VISIBLE);
                return true;
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (distance > footerThreshold()) {
                    startRefreshing();
                } else {
                    footerView.setVisibility(View.GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                footerView.setVisibility(View.GONE);
                return true;
            default:
                return true;
        }
    }

    private float footerThreshold() {
        return 48 * getResources().getDisplayMetrics().density;
    }

    private void startRefreshing() {
        refreshing = true;
        footerView.setText("Loading…");
        footerView.setVisibility(View.VISIBLE);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }
}
