/*
 * Builds the collage material tabs, one list fragment each for the simple, joint and background
 * jigsaw types. Manage mode, the edit flag and the support number come from the arguments that
 * newInstance writes. onCreate fills the pager adapter and picks the opening tab before
 * MaterialTabFragment builds its views from them.
 */
package cn.garrilix.motu.material.activity.a;

import android.os.Bundle;

import cn.garrilix.motu.material.activity.FragmentFactory;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;

public class CollageTabFragment extends MaterialTabFragment {
	

	
	/**
	 * Stores the arguments under the keys that onCreate reads back. The type is kept as its path
	 * string and restored with ProductUtils.getTypeByName.
	 */
	public static CollageTabFragment newInstance(ProductType productType,
			int supportNum, boolean manager, boolean fromEdit) {
		CollageTabFragment fragment = new CollageTabFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("manage_mode", manager);
		bundle.putBoolean("from_edit", fromEdit);
		bundle.putString("product_type", productType.getPath());
		bundle.putInt("support_num", supportNum);
		fragment.setArguments(bundle);
		return fragment;
	}
	/**
	 * One title per tab, in the order the fragments are added in onCreate.
	 */
	private int[] titleRes = new int []{
			R.string.df,
			R.string.de,
			R.string.gg
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		manageMode = bundle.getBoolean("manage_mode");
		fromEdit = bundle.getBoolean("from_edit");
		int supportNum = bundle.getInt("support_num");

		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titleRes);


		mProductType = ProductUtils.getTypeByName(bundle.getString("product_type"));

		//简单拼图的各比例类型共用第一个tab
		if(mProductType.isSimpleJigsaw()) {
			pagerAdapter.addFragment(FragmentFactory.createFragment(mProductType, manageMode, fromEdit, true, supportNum));
		}else {
			// Types that are not simple jigsaw still get the plain JIGSAW_SIMPLE list in the first
			// tab.
			pagerAdapter.addFragment(FragmentFactory.createFragment(ProductType.JIGSAW_SIMPLE, manageMode, fromEdit, true, supportNum));
		}
		pagerAdapter.addFragment(FragmentFactory.createFragment(ProductType.JIGSAW_JOINT, manageMode, fromEdit, true, supportNum));
		pagerAdapter.addFragment(FragmentFactory.createFragment(ProductType.JIGSAW_BG, manageMode, fromEdit, true, supportNum));

		// Simple variants open tab 0. Any other type outside these cases also opens tab 0, and
		// mProductType then reports JIGSAW_SIMPLE.
		switch (mProductType) {
			case JIGSAW_SIMPLE:
			case JIGSAW_SIMPLE_3_4:
			case JIGSAW_SIMPLE_1_1:
				defaultTabIndex = 0;
				break;
			case JIGSAW_JOINT:
				defaultTabIndex = 1;
				break;
			case JIGSAW_BG:
				defaultTabIndex = 2;
				break;
			default:
				mProductType = ProductType.JIGSAW_SIMPLE;
				break;

		}


		
	}

}
