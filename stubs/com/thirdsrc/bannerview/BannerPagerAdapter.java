// Stand-in for the banner view library the app bundled as com.thirdsrc.bannerview (not served by any
// registry): the page adapter of a BannerView, reusing detached pages through the app's own
// ViewRecycler. Written from what the app calls.
package com.thirdsrc.bannerview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import cn.garrilix.motu.material.utils.ViewRecycler;

public class BannerPagerAdapter extends PagerAdapter {

    protected Context mContext;
    /** Number of real pages; subclasses set it when their data changes. */
    protected int pageCount;
    /** Pages taken off the pager, for instantiateItem to reuse. */
    protected ViewRecycler<FrameLayout> viewCache = new ViewRecycler<FrameLayout>();

    public BannerPagerAdapter(Context context) {
        mContext = context;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Number of pager positions; equal to the pages unless a subclass loops them. */
    public int getDisplayCount() {
        return pageCount;
    }

    /** Maps a pager position to a page index. */
    public int getRealPosition(int position) {
        return pageCount == 0 ? 0 : position % pageCount;
    }

    @Override
    public int getCount() {
        return getDisplayCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebound on every notifyDataSetChanged, since their content follows the data. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        if (object instanceof FrameLayout) {
            viewCache.recycle((FrameLayout) object, position);
        }
    }
}
