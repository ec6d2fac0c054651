// Stand-in for the banner view library the app bundled as com.thirdsrc.bannerview (not served by any
// registry): an adapter of a fixed number of banner pages that loops, so auto-scroll and swipes go
// round. Subclasses supply instantiateItem. Written from what the app calls.
package com.thirdsrc.bannerview;

import android.content.Context;

public class BannerAdapter extends BannerPagerAdapter {

    /** Rounds of pages the pager can go through in either direction from its start. */
    static final int LOOPS = 200;

    public BannerAdapter(Context context, int count) {
        super(context);
        pageCount = count;
    }

    @Override
    public int getDisplayCount() {
        return pageCount > 1 ? pageCount * LOOPS : pageCount;
    }
}
