/*
 * Adds a header row that grows as the user drags down at the top of the list. Released past
 * refreshHeight, the header stays open in the refreshing state and onRefresh is called; it stays
 * open until stopRefresh. A footer row, added with the first adapter, starts loadMore when tapped
 * or when scrolling stops on the last row. loadingMore blocks further requests until stopLoadMore.
 * The list is its own scroll listener and forwards scroll events to the one set through
 * setOnScrollListener.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List with a pull-down refresh header (XListViewHeader) and a load-more footer (XListViewFooter).
 * Scrolling to rest on the last row, or tapping the footer, asks the listener for more while
 * load-more is on.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Header states as XListViewHeader draws them. */
    private static final int HEADER_NORMAL = 0;
    private static final int HEADER_READY = 1;
    private static final int HEADER_REFRESHING = 2;
    /** Footer states as XListViewFooter draws them. */
    private static final int FOOTER_NORMAL = 1;
    private static final int FOOTER_LOADING = 2;

    /** Pulls are damped so the header grows at a third of the finger's travel. */
    private static final float OFFSET_RADIO = 3f;

    public interface XListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    private XListViewHeader header;
    private XListViewFooter footer;
    private XListViewListener listener;
    private OnScrollListener outerScrollListener;

    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    /**
     * Each flag is set when its request starts and cleared by stopRefresh or stopLoadMore; those
     * methods do nothing while their flag is false.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean footerAdded = false;

    /**
     * -1 marks that no touch is in progress; onTouchEvent then takes the first event's Y as the
     * start.
     */
    private float lastY = -1;
    private int refreshHeight;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // This calls super directly because this class overrides setOnScrollListener to store the
        // caller's listener instead.
        super.setOnScrollListener(this);
        header = new XListViewHeader(context);
        // The header is not selectable, so taps on it are not list item clicks.
        addHeaderView(header, null, false);
        footer = new XListViewFooter(context);
        // The pull threshold is 60 dp: at a density of 2, the header must pass 120 px to start a
        // refresh.
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the adapter, so it stays the last row.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            // Collapses a header left open by a pull; a refresh already under way keeps its flag
            // until stopRefresh.
            header.setVisiableHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (enable) {
            // Clears any earlier load flag, so the footer accepts a new request at once.
            loadingMore = false;
            footer.show();
            footer.setState(FOOTER_NORMAL);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            footer.hide();
            footer.setOnClickListener(null);
        }
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            header.setState(HEADER_NORMAL);
            header.setVisiableHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footer.setState(FOOTER_NORMAL);
        }
    }

    private void startLoadMore() {
        // Drops repeat triggers while a load runs or while load-more is off.
        if (!pullLoadEnabled || loadingMore) {
            return;
        }
        loadingMore = true;
        footer.setState(FOOTER_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (header.getVisiableHeight() > 0 || deltaY > 0)) {
                    // Drag travel is divided by 3. Example with refreshHeight 120: a header at 110
                    // px and a 45 px drag give 110 + 15 = 125, so the header shows READY. Upward
                    // drags shrink it, never below 0.
                    int height = (int) (header.getVisiableHeight() + deltaY / OFFSET_RADIO);
                    header.setVisiableHeight(Math.max(height, 0));
                    header.setState(height > refreshHeight ? HEADER_READY : HEADER_NORMAL);
                    setSelection(0);
                }
                break;
            default:
                // Any other action, such as up or cancel, ends the drag.
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && header.getVisiableHeight() > refreshHeight) {
                    refreshing = true;
                    header.setState(HEADER_REFRESHING);
                    // The header snaps to exactly refreshHeight and stays there while refreshing.
                    header.setVisiableHeight(refreshHeight);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    header.setVisiableHeight(0);
                }
                break;
        }
        // The list still gets every event, so it scrolls normally when the header is not being
        // pulled.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll of the user's that comes to rest on the last row asks for more.
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getLastVisiblePosition() >= getAdapter().getCount() - 1) {
            // getAdapter() counts the header and footer rows here, so the test holds once the
            // footer row is in view.
            startLoadMore();
        }
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
