/*
 * Builds the sticker material tabs for sticker, accessory and text lists. It chooses the title set
 * by manage mode and opens the tab for the product type in the newInstance arguments.
 */
package cn.garrilix.motu.material.activity.a;

import android.os.Bundle;

import cn.garrilix.motu.material.activity.FragmentFactory;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;

public class StickerTabFragment extends MaterialTabFragment {


	public static StickerTabFragment newInstance(ProductType productType, boolean manager, boolean fromEdit) {
		StickerTabFragment fragment = new StickerTabFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("manage_mode", manager);
		bundle.putBoolean("from_edit", fromEdit);
		bundle.putString("product_type", productType.getPath());
		fragment.setArguments(bundle);
		return fragment;
	}
	private int[] titleRes = new int []{
			R.string.hj,
			R.string.hh,
			R.string.hk
	};

	/**
	 * Used in manage mode. onCreate adds three fragments and the adapter counts fragments, so
	 * titles are requested only for the first three positions.
	 */
	private int[] titleResManage = new int []{
			R.string.hj,
			R.string.hh,
			R.string.hk,
			R.string.hi
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		Bundle bundle = getArguments();
		fromEdit = bundle.getBoolean("from_edit");
		boolean manager = bundle.getBoolean("manage_mode");

		if(manager) {
			pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titleResManage);
		} else {
			pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titleRes);
		}
		// Set after the adapter is chosen and before the factory calls, which read it.
		manageMode = manager;

		pagerAdapter.addFragment(FragmentFactory.createFragment(ProductType.STICKER, manageMode, fromEdit));
		pagerAdapter.addFragment(FragmentFactory.createFragment(ProductType.ACCESSORY, manageMode, fromEdit));
		pagerAdapter.addFragment(FragmentFactory.createFragment(ProductType.TEXT, manageMode, fromEdit));

		mProductType = ProductUtils.getTypeByName(bundle.getString("product_type"));

		// Types other than the four listed keep tab 0 and their parsed type.
		switch (mProductType) {

			//热门贴转变为贴纸
			case HOT:
				defaultTabIndex = 0;
				mProductType = ProductType.STICKER;
				break;
			case STICKER:
				defaultTabIndex = 0;
				break;
			case ACCESSORY:
				defaultTabIndex = 1;
				break;
			case TEXT:
				defaultTabIndex = 2;
				break;
			default:
				break;

		}


	}
}
