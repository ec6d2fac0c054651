/*
 * Parses one promotional page entry from JSON: an image URL joined to baseUrl, and a page type
 * that decides how attr is read.
 */
package cn.garrilix.motu.material.model;

import org.json.JSONObject;

public class ProductPage {
	public String baseUrl;
	/**
	 * 图片地址
	 */
	public String imageUrl;
	public int mType;
	
	public int attrValue = -1;;

	public String pageUrl;

	public String appUrl;

	public ProductPage (JSONObject json, String baseUrl) {
		this.baseUrl = baseUrl;
		imageUrl = baseUrl + json.optString("imgurl");
		mType = json.optInt("pagetype");	
		// Types 1, 2 and 4 read attr as an integer. Type 3 reads it as an object holding pageurl
		// and appurl. Any other type leaves attrValue at -1.
		if (mType == 1) {
            attrValue = json.optInt("attr");
        } else if (mType == 2) {
            attrValue = json.optInt("attr");
        } else if(mType == 3) {
            JSONObject jsonObject = json.optJSONObject("attr");
            if(jsonObject != null) {
                pageUrl = jsonObject.optString("pageurl");
                appUrl = jsonObject.optString("appurl");
			}
		} else if(mType == 4) {
			attrValue = json.optInt("attr");
		}
	}
}
