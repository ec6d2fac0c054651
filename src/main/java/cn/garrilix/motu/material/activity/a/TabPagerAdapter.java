/*
 * Holds a fixed list of material fragments for a view pager and looks up each page title from
 * string resources by position. Fragments are added in order and getItem returns the stored
 * instance, so the page count equals the number of fragments added.
 */
package cn.garrilix.motu.material.activity.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.garrilix.motu.material.activity.BaseMaterialFragment;
import cn.garrilix.motu.material.activity.MaterialListFragment;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter{

	/**
	 * Indexed by page position, so it needs at least as many entries as there are fragments.
	 */
	private int [] titleRes;
	private List<BaseMaterialFragment> fragments;
	
	public TabPagerAdapter(FragmentManager fm, int [] titleRes) {
		super(fm);
		fragments = new ArrayList<BaseMaterialFragment>();
		this.titleRes = titleRes;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return PhotoWonderApplication.getInstance().getString(titleRes[position]);
	}

	/**
	 * Out-of-range positions and pages that are not list fragments report ProductType.ALL.
	 */
	public ProductType getProductTypeAt(int pos) {
		if (pos < getCount() && getItem(pos) != null && getItem(pos) instanceof MaterialListFragment ) {
			return ((MaterialListFragment) getItem(pos)).getProductType();
		}
		return ProductType.ALL;
	}
	
	public boolean isSelectableAt(int pos) {
		if (pos < getCount() && getItem(pos) != null && getItem(pos) instanceof MaterialListFragment ) {
			return ((MaterialListFragment) getItem(pos)).isManageMode();
		}
		return false;
	}
	
	@Override
	public Fragment getItem(int arg0) {
		return fragments.get(arg0);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	/**
	 * Null and already-present fragments are ignored, so tab order follows the first addition of
	 * each fragment.
	 */
	public void addFragment(BaseMaterialFragment fragment) {
		if (fragment != null && !fragments.contains(fragment)) {
			fragments.add(fragment);
		}
	}
	/**
	 * Empties the list, which leaves getCount at 0.
	 */
	public void clear() {
		if(fragments != null) {
			fragments.clear();
		}
	}
}
