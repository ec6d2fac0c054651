/*
 * Builds the effect material tabs, one list fragment each for portrait, classic, scene and art,
 * and opens the tab that matches the product type passed to newInstance. The adapter and
 * defaultTabIndex are set in onCreate, so MaterialTabFragment can use them when it creates its
 * views.
 */
package cn.garrilix.motu.material.activity.a;

import android.os.Bundle;

import cn.garrilix.motu.material.activity.FragmentFactory;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;

public class EffectTabFragment extends MaterialTabFragment {


	public static EffectTabFragment newInstance(ProductType productType, boolean manager, boolean fromEdit) {
		EffectTabFragment fragment = new EffectTabFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("manage_mode", manager);
		bundle.putBoolean("from_edit", fromEdit);
		bundle.putString("product_type", productType.getPath());
		fragment.setArguments(bundle);
		return fragment;
	}
	/**
	 * These titles line up with the four fragments added in onCreate, in the same order.
	 */
	private int[] titleRes = new int []{
			R.string.ej,
			R.string.ei,
			R.string.ek,
			R.string.eh
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		manageMode = bundle.getBoolean("manage_mode");
		fromEdit = bundle.getBoolean("from_edit");
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titleRes);
		
		pagerAdapter.addFragment(FragmentFactory.createFragment(ProductType.EFFECT_PORTRAIT, manageMode, fromEdit));
		pagerAdapter.addFragment(FragmentFactory.createFragment(ProductType.EFFECT_CLASSIC, manageMode, fromEdit));
		pagerAdapter.addFragment(FragmentFactory.createFragment(ProductType.EFFECT_SCENE, manageMode, fromEdit));
		pagerAdapter.addFragment(FragmentFactory.createFragment(ProductType.EFFECT_ART, manageMode, fromEdit));

		mProductType = ProductUtils.getTypeByName(bundle.getString("product_type"));

		// Any other type leaves defaultTabIndex at its initial 0, so the portrait tab opens, while
		// mProductType keeps the parsed type.
		switch (mProductType) {
			case EFFECT_PORTRAIT:
				defaultTabIndex = 0;
				break;
			case EFFECT_CLASSIC:
				defaultTabIndex = 1;
				break;
			case EFFECT_SCENE:
				defaultTabIndex = 2;
				break;
			case EFFECT_ART:
				defaultTabIndex = 3;
				break;
			default:

				break;

		}

	}
}
