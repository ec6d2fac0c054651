/*
 * Maps a group's string key to a display title and to a ProductType, and also holds the group's
 * product list. Both lookups compare the same set of keys in turn. Any key that matches none of
 * them falls back to a default. The key must be non-null, because each comparison calls equals on
 * it.
 */
package cn.garrilix.motu.material.model;

import android.content.Context;

import cn.garrilix.motu.material.utils.ProductType;

import com.baidu.photowonder.R;

import java.util.List;

public class ProductGroup {
	private List<ProductInformation> productInformations;
	private String key;
	public ProductGroup(List<ProductInformation> productInformations, String key) {
		this.productInformations = productInformations;
		this.key = key;
	}
	public List<ProductInformation> getProductInformations(){
		return productInformations;
	}
	/**
	 * An unmatched key keeps R.string.eg. Both "pintu" and "new_pintu" share one title, yet
	 * getProductType below gives them different types.
	 */
	public String getTitle(Context mContext){
		int resId = R.string.eg;
		if(key.equals("tiezhi")){
			resId = R.string.j5;
		}else if(key.equals("pintu")||key.equals("new_pintu")){
			resId = R.string.j8;
		}else if(key.equals("dapian")){
			resId  = R.string.j_;
		}else if (key.equals("biankuang")) {
			resId = R.string.j7;
		}else if(key.equals("wenzipaopao")){
			resId = R.string.jb;
		}else if(key.equals("masaike")){
			resId = R.string.j9;
		}else if(key.equals("tuya")){
			resId = R.string.ja;
		}
		return mContext.getString(resId);
	}
	/**
	 * An unmatched key yields EFFECT_PORTRAIT. For example, "new_pintu" returns JIGSAW_SIMPLE,
	 * while "pintu" returns JIGSAW_BG.
	 */
	public ProductType getProductType(){
		ProductType type = ProductType.EFFECT_PORTRAIT;
		if(key.equals("tiezhi")){
			type = ProductType.HOT;
		}else if(key.equals("pintu")){
			type = ProductType.JIGSAW_BG;
		}else if(key.equals("new_pintu")){
			type = ProductType.JIGSAW_SIMPLE;
		}else if(key.equals("dapian")){
			type = ProductType.NB_NEWS;
		}else if (key.equals("biankuang")) {
			type = ProductType.FRAME_HV;
		}else if(key.equals("wenzipaopao")){
			type = ProductType.BUBBLE;
		}else if(key.equals("masaike")){
			type = ProductType.MOSAIC;
		}else if(key.equals("tuya")){
			type = ProductType.SCRAWL;
		}
		return type;
	}
}
