/*
 * Builds the frame material tabs, FRAME_HV first and FRAME_N second. Manage mode and the edit flag
 * are read from the arguments that newInstance sets.
 */
package cn.garrilix.motu.material.activity.a;

import android.os.Bundle;

import cn.garrilix.motu.material.activity.FragmentFactory;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;

public class FrameTabFragment extends MaterialTabFragment {


	public static FrameTabFragment newInstance(ProductType productType, boolean manager, boolean fromEdit) {
		FrameTabFragment fragment = new FrameTabFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("manage_mode", manager);
		bundle.putBoolean("from_edit", fromEdit);
		bundle.putString("product_type", productType.getPath());
		fragment.setArguments(bundle);
		return fragment;
	}
	/**
	 * Two titles for the two fragments, in the order they are added.
	 */
	private int[] titleRes = new int []{
			R.string.hp,
			R.string.hq
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		manageMode = bundle.getBoolean("manage_mode");
		fromEdit = bundle.getBoolean("from_edit");
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titleRes);

		pagerAdapter.addFragment(FragmentFactory.createFragment(ProductType.FRAME_HV, manageMode, fromEdit));
		pagerAdapter.addFragment(FragmentFactory.createFragment(ProductType.FRAME_N, manageMode, fromEdit));

		mProductType = ProductUtils.getTypeByName(bundle.getString("product_type"));

		// The case order here differs from the tab order: FRAME_N maps to tab 1, and other types
		// fall back to tab 0.
		switch (mProductType) {
			case FRAME_N:
				defaultTabIndex = 1;
				break;
			case FRAME_HV:
				defaultTabIndex = 0;
				break;
			default:

				break;

		}

	}
}
