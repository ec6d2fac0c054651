/*
 * Shares tab handling across the material pages. Subclasses fill pagerAdapter, manageMode,
 * defaultTabIndex and mProductType in onCreate, and onCreateView then binds the adapter to a view
 * pager and tab strip. Page changes update currentFragment, currentTab and the reported product
 * type. In manage mode, the host activity's edit and normal mode buttons toggle a select state.
 * That state locks the tabs to the current one and is passed to each list page when it is
 * selected.
 */
package cn.garrilix.motu.material.activity.a;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.layout.PagerSlidingTabStrip;
import cn.garrilix.motu.material.activity.BaseMaterialFragment;
import cn.garrilix.motu.material.activity.MaterialListFragment;
import cn.garrilix.motu.material.activity.MaterialManagerActivity;
import cn.garrilix.motu.material.activity.widget.ScrollSelectiveViewPager;
import cn.garrilix.motu.material.utils.ProductType;

import com.baidu.photowonder.R;

public abstract class MaterialTabFragment extends BaseMaterialFragment {

	protected boolean manageMode;
	protected boolean fromEdit;
	protected int defaultTabIndex = 0;
	
	protected TabPagerAdapter pagerAdapter;
	
	private PagerSlidingTabStrip tabStrip;
	private ScrollSelectiveViewPager viewPager;
	/**
	 * Field initializers run before the subclass onCreate, so this starts at 0; initViews later
	 * resets it to defaultTabIndex.
	 */
	private int currentTab = defaultTabIndex;
	private BaseMaterialFragment currentFragment;

	/**
	 * Whether manage selection is active. It is kept here so a newly selected page gets the same
	 * mode.
	 */
	private boolean selecting;
	
	protected ProductType mProductType;
	public ProductType getProductType() {
		return mProductType;
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is reused while contentView survives. onDestroyView clears it, so
		// the next call inflates again.
		if (contentView == null) {
			contentView = (ViewGroup) inflater.inflate(R.layout.bz, container, false);
		}
		initViews();
		if (manageMode) {
			setupManageCallbacks();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	private void initViews() {
		tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.ll);
		viewPager = (ScrollSelectiveViewPager) contentView.findViewById(R.id.lm);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager, defaultTabIndex);
		
		// Taken from the adapter's own list, so it is the same instance the factory created.
		currentFragment = (BaseMaterialFragment) pagerAdapter.getItem(defaultTabIndex);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int index) {
				// onResume is called directly on the selected page, on top of the lifecycle's own
				// calls.
				currentFragment = (BaseMaterialFragment) pagerAdapter.getItem(index);
				currentFragment.onResume();
				currentTab = index;

				if(currentFragment instanceof MaterialListFragment){
					mProductType = ((MaterialListFragment)currentFragment).getProductType();


					// Only outside manage mode, and only once the list has loaded, is the stored
					// count reset and the tab strip redrawn.
					if( ((MaterialListFragment)currentFragment).isLoaded() &&!manageMode) {
						//选中普通模式的tab重置相应类型的count
						AppSettings.setProductCount(mProductType.getPath(), 0);
						refreshTabs();
					}

				}

				// Manage actions stay enabled on the host only while the selected list has at
				// least one item.
				if (manageMode && currentFragment instanceof MaterialListFragment) {
					((MaterialListFragment) currentFragment).setSelectMode(selecting);
					boolean enableManage = ((MaterialListFragment) currentFragment).getAdapterCount() > 0;
					((MaterialManagerActivity) getActivity()).setManageEnabled(enableManage);
				}

			}
		});
		
		currentTab = defaultTabIndex;
	}

	/**
	 * Edit mode lets only the current tab be clicked and stops both tab and page scrolling; normal
	 * mode restores both.
	 */
	private void setupManageCallbacks() {
		// The host from getActivity() must be a MaterialManagerActivity, or this cast throws.
		MaterialManagerActivity host = (MaterialManagerActivity) getActivity();

		host.setEditModeListener(new MaterialManagerActivity.EditModeListener() {
			@Override
			public void onClicked() {
				selecting = true;

				if(currentFragment instanceof MaterialListFragment)
					((MaterialListFragment) currentFragment).enterSelectMode();

				tabStrip.setSingleTabItemClickable(currentTab);
				tabStrip.setTabScrollable(false);
				viewPager.setScrollable(false);
			}
		});

		host.setNormalModeListener(new MaterialManagerActivity.NormalModeListener() {
			@Override
			public void onClicked() {
				selecting = false;

				if(currentFragment instanceof MaterialListFragment)
					((MaterialListFragment) currentFragment).exitSelectMode();

				tabStrip.setAllTabItemsClickable();
				tabStrip.setTabScrollable(true);
				viewPager.setScrollable(true);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;
	}


	@Override
	public void onDestroy() {
		// Drops the adapter's references to the child fragments; a new adapter is created in the
		// subclass onCreate.
		if(pagerAdapter != null) {
			pagerAdapter.clear();
			pagerAdapter = null;
		}
		super.onDestroy();
	}

	/**
	 * Requires initViews to have run, since tabStrip is set there.
	 */
	public void refreshTabs() {
		tabStrip.notifyDataSetChanged();
	}

}
