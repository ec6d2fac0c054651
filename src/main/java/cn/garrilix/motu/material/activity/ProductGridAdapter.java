/*
 * Lays out three product lists as consecutive sections of one grid. Each section's length plus the
 * footer count is rounded up to an even count, so every section starts at an even position.
 * getCount, getProduct, getItemViewType, isPlaceholder and findSectionStart all work from the same
 * padded counts. The view type picks both the ProductType in productTypes and the item size.
 * Select mode moves unavailable products into hidden side lists and moves them back on exit.
 */
package cn.garrilix.motu.material.activity;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.garrilix.motu.collage.CollageUtils;
import cn.garrilix.motu.collage.model.CollageTemplate;
import cn.garrilix.motu.image.cache.ImageLoader;
import cn.garrilix.motu.material.activity.widget.MaterialItemWidget;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;

import com.baidu.photowonder.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductGridAdapter extends MaterialItemAdapter{

	private ImageLoader imageCache;

	private List<ProductInformation> recommendList = null;
	private List<ProductInformation> secondList = null;
	private List<ProductInformation> thirdList = null;
	
	private boolean manageMode;
	
	private int itemLayoutRes = R.layout.da;
	
	private boolean hasMore = false;

	/**
	 * Indexed by view type 0, 1 and 2, which stand for the first, second and third list. Its order
	 * must match the list order taken by the constructor.
	 */
	private ProductType[] productTypes = new ProductType[]{
			ProductType.JIGSAW_SIMPLE,
			ProductType.JIGSAW_SIMPLE_3_4,
			ProductType.JIGSAW_SIMPLE_1_1
	};

	/**
	 * Item sizes per type, each computed lazily by getSizeFor and then reused.
	 */
	private Point simpleSize = null;
	private Point size34 = null;
	private Point size11 = null;

	
	 /**
	  * Products taken out of each list while select mode is on; setSelectMode(false) appends them
	  * back and empties these lists.
	  */
	 ArrayList<ProductInformation> hiddenRecommend = new ArrayList<ProductInformation>();
	 ArrayList<ProductInformation> hiddenSecond = new ArrayList<ProductInformation>();
	 ArrayList<ProductInformation> hiddenThird = new ArrayList<ProductInformation>();
	 
	@Override
	public Object getItem(int position) {
		return getProduct(position);
	}

	/**
	 * Null lists become empty lists, so the counting methods never meet null. The activity must
	 * already provide the image cache.
	 */
	public ProductGridAdapter(BaseWonderFragmentActivity activity,
			List<ProductInformation> recommendList, List<ProductInformation> secondList, List<ProductInformation> thirdList,
			int itemLayoutRes) {
		super();
		this.activity = activity;
		this.recommendList = recommendList;
		if (this.recommendList == null) {
			this.recommendList = new ArrayList<ProductInformation>();
		}
		this.secondList = secondList;
		if (this.secondList == null) {
			this.secondList = new ArrayList<ProductInformation>();
		}
		this.thirdList = thirdList;
		if (this.thirdList == null) {
			this.thirdList = new ArrayList<ProductInformation>();
		}
		imageCache = this.activity.getImageCache();
		this.itemLayoutRes = itemLayoutRes;
	}


	/**
	 * Entering select mode moves each product that ProductUtils reports unavailable from its list
	 * into the matching hidden list. Leaving clears every selection flag and appends the hidden
	 * products back. Both paths re-sort all three lists, because appended products land at the
	 * end, and then refresh the grid.
	 */
	@Override
	public void setSelectMode(boolean selectMode) {
		this.manageMode = selectMode;
		if (!manageMode) { // 退出编辑

			for (ProductInformation info : recommendList) {
				info.setSelected(false);
			}
			for (ProductInformation info : secondList) {
				info.setSelected(false);
			}
			for (ProductInformation info : thirdList) {
				info.setSelected(false);
			}
			recommendList.addAll(hiddenRecommend);
			secondList.addAll(hiddenSecond);
			thirdList.addAll(hiddenThird);
			hiddenRecommend.clear();
			hiddenSecond.clear();
			hiddenThird.clear();
		} else {
			for (ProductInformation info : recommendList) {
				if(!ProductUtils.isProductAvailable(info.mProductType, info.getProductId(), info.mIsFree)) {
					hiddenRecommend.add(info);
				}
			}
			recommendList.removeAll(hiddenRecommend);

			for (ProductInformation info : secondList) {
				if(!ProductUtils.isProductAvailable(info.mProductType, info.getProductId(), info.mIsFree)) {
					hiddenSecond.add(info);
				}
			}
			secondList.removeAll(hiddenSecond);

			for (ProductInformation info : thirdList) {
				if(!ProductUtils.isProductAvailable(info.mProductType, info.getProductId(), info.mIsFree)) {
					hiddenThird.add(info);
				}
			}
			thirdList.removeAll(hiddenThird);
		}
		Collections.sort(recommendList);
		Collections.sort(secondList);
		Collections.sort(thirdList);
		notifyDataSetChanged();
	}

	/**
	 * Every product is passed to ProductUtils.deleteProduct, but only free products are dropped
	 * from the lists here; the others stay in place. A free product is removed from whichever of
	 * the three lists holds it.
	 */
	@Override
	public void deleteProducts(List<ProductInformation> delProducts) {
		for (ProductInformation info : delProducts) {
			ProductUtils.deleteProduct(info, null);
			if (info.mIsFree) {
				recommendList.remove(info);
				secondList.remove(info);
				thirdList.remove(info);
			}

		}
		notifyDataSetChanged();
	}

	/**
	 * Sum of the three padded section counts, so it includes footer slots and at most one blank
	 * slot per section.
	 */
	@Override
	public int getCount() {
		return 0 + paddedFirstCount() + paddedSecondCount() +  paddedThirdCount();
	}

	/**
	 * Example: 3 products with a footer count of 0 give 3, which is odd, so the result is 4. With
	 * a footer count of 1 the sum is already 4 and stays 4. An empty list with footer count 0
	 * gives 0.
	 */
	private int paddedFirstCount(){
		return (recommendList.size() + getFooterCount()) % 2 == 0 ? recommendList.size() + getFooterCount(): recommendList.size() + getFooterCount() + 1;
	}

	private int paddedSecondCount(){
		return (secondList.size() + getFooterCount()) % 2 == 0 ? secondList.size() + getFooterCount(): secondList.size() + getFooterCount() + 1;
	}

	private int paddedThirdCount(){
		return (thirdList.size() + getFooterCount()) % 2 == 0 ? thirdList.size() + getFooterCount(): thirdList.size() + getFooterCount() + 1;
	}

	/**
	 * Finds the section by comparing the position against the running padded totals, then
	 * subtracts the lengths of the earlier sections. Returns null for footer and padding slots and
	 * for positions past the last section. Example: sizes 3, 2 and 0 with footer 0 give padded
	 * counts 4, 2 and 0, so position 5 falls in the second section at index 1.
	 */
	@Override
	public ProductInformation getProduct(int position) {
		ProductInformation info = null;
		if (position < paddedFirstCount()) {
			if (position < recommendList.size()) {
				info = recommendList.get(position);
			}
		} else if (position < paddedSecondCount() + paddedFirstCount()) {
			position -= paddedFirstCount();
			if (position < secondList.size()) {
				info = secondList.get(position);
			}
		} else if (position < paddedThirdCount() + paddedSecondCount() + paddedFirstCount()) {
			position -= paddedFirstCount() + paddedSecondCount();
			if (position < thirdList.size()) {
				info = thirdList.get(position);
			}
		}
		return info;
	}

	/**
	 * Returns the section index 0 to 2, which also indexes productTypes. Positions beyond all
	 * sections fall back to the superclass.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position < paddedFirstCount()){
			return 0;
		}
		if(position < paddedSecondCount() + paddedFirstCount()){
			return 1;
		}
		if(position < paddedThirdCount() + paddedSecondCount() + paddedFirstCount()){
			return 2;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched once, on first use, and then reused.
		if (inflater == null) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutRes, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ProductInformation info = getProduct(position);

		//calculate width
		if(itemLayoutRes == R.layout.cy) {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) viewHolder.itemWidget.getLayoutParams();
			Point point = getSizeFor(productTypes[getItemViewType(position)]);
			p.width = point.x;
			p.height = point.y;
		}

		// Stores the item widget under a second tag key, beside the ViewHolder kept in the default
		// tag.
		convertView.setTag(R.id.w, viewHolder.itemWidget);
		// Padding slots are laid out but invisible, so the row keeps its shape.
		if(isPlaceholder(position)){
			convertView.setVisibility(View.INVISIBLE);
		}else{
			convertView.setVisibility(View.VISIBLE);
			
			// A null product in a visible slot is a footer slot. It is bound as an asset
			// CollageTemplate whose image depends on the section's type: mg for 1:1, mi for 3:4
			// and mh otherwise.
			if(info == null){
				info = new CollageTemplate();
				info.mProductType = productTypes[getItemViewType(position)];
				
				int res = 0;
				if(info.mProductType == ProductType.JIGSAW_SIMPLE_1_1){
					res = R.drawable.mg;
				}else if(info.mProductType == ProductType.JIGSAW_SIMPLE_3_4){
					res = R.drawable.mi;
				}else{
					res = R.drawable.mh;
				}
				((CollageTemplate)info).setImageResId(res);
				info.setAssetType(true);
				info.setProductId(-4);
				((CollageTemplate)info).setSupportNum(getPlaceholderId());
			}
			bindItem(viewHolder, info);
		}
		return convertView;
	}
	
	/**
	 * True only for the last slot of a section that received a padding slot, that is, one whose
	 * padded count exceeds its list size plus the footer count. With sizes 3, 2 and 0 and footer
	 * 0, only position 3 qualifies.
	 */
	private boolean isPlaceholder(int position) {
		return (position == paddedFirstCount() - 1 && paddedFirstCount() - recommendList.size() - getFooterCount() > 0)
				|| (position == paddedFirstCount() + paddedSecondCount() - 1 && paddedSecondCount() - secondList.size() - getFooterCount() > 0
				|| (position == paddedFirstCount() + paddedSecondCount()+ paddedThirdCount() - 1 && paddedThirdCount() - thirdList.size() - getFooterCount() > 0));
	}

	private void bindItem(ViewHolder viewHolder, ProductInformation info) {
		viewHolder.itemWidget.bind(info, imageCache, manageMode);
	}

	/**
	 * Returns the first grid position of the section for the type. Returns -1 when that section
	 * has no slots, and 0 for a type outside productTypes.
	 */
	public int findSectionStart(ProductType type) {

		if(type == productTypes[0]){
			return paddedFirstCount() != 0 ? 0 : -1;
		}

		if(type == productTypes[1]){
			return paddedSecondCount() != 0 ? paddedFirstCount() : -1;
		}

		if(type == productTypes[2]){
			return paddedThirdCount() != 0 ? paddedFirstCount() + paddedSecondCount() : -1;
		}
		return 0;
	}

	/**
	 * JIGSAW_SIMPLE and every type not matched below share simpleSize.
	 */
	private Point getSizeFor(ProductType productType){
		Point point = null;
		switch (productType){
			case JIGSAW_SIMPLE_3_4:
				if(size34 == null){
					size34 = CollageUtils.getItemSize(activity, ProductType.JIGSAW_SIMPLE_3_4);
				}
				point = size34;
				break;
			case JIGSAW_SIMPLE_1_1:
				if(size11 == null){
					size11 = CollageUtils.getItemSize(activity, ProductType.JIGSAW_SIMPLE_1_1);
				}
				point = size11;
				break;
			default:
				if(simpleSize == null){
					simpleSize = CollageUtils.getItemSize(activity, ProductType.JIGSAW_SIMPLE);
				}
				point = simpleSize;
				break;
		}
		return point;
	}

	/**
	 * Keeps the item widget lookup, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private MaterialItemWidget itemWidget;

		public ViewHolder(View convertView) {
			itemWidget = (MaterialItemWidget) convertView.findViewById(R.id.nz);
		}
	}
}
