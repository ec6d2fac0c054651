// Stand-in for the pull-to-refresh library's grid (com.thirdsrc.pulltorefresh, not served by any
// registry): a PullToRefreshBase holding a GridView. The GridView takes the XML tag's attributes
// (numColumns, spacing ...). Written from what the app calls.
package com.thirdsrc.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView grid = getRefreshableView();
        ListAdapter adapter = grid.getAdapter();
        if (adapter == null || adapter.getCount() == 0 || grid.getChildCount() == 0) {
            return true;
        }
        if (grid.getLastVisiblePosition() < adapter.getCount() - 1) {
            return false;
        }
        View last = grid.getChildAt(grid.getChildCount() - 1);
        return last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * The listener goes straight onto the grid in this stub, unlike the pull-to-refresh library,
     * whose adapter-view base stays the grid's own listener and passes scroll events on to this
     * one.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
