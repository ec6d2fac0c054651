/*
 * Pages a ViewPager through a fixed array of prebuilt views, each view being its own page key.
 */
package cn.garrilix.motu.photowonder;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class AdPagerAdapter extends PagerAdapter {
    private View[] views;

    public AdPagerAdapter(View[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null array is treated as zero pages.
        return views == null ? 0 : views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views[position]);
        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView(views[position]);
    }
}
