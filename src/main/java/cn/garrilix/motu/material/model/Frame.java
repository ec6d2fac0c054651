package cn.garrilix.motu.material.model;

import android.content.Context;

import cn.garrilix.motu.material.utils.ProductUtils;

import org.json.JSONObject;

/**
 * Frame product; only adds the resource path lookup.
 */
public class Frame extends ProductInformation {

    public Frame() {
    }

    public Frame(String productInfo, boolean isEncrypted, Context context) {
        super(productInfo, isEncrypted, context);
    }

    public Frame(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public String getResourcePath() {
        // The resource path is derived from the product type and id only.
        return ProductUtils.getProductPath(mProductType, mProductId);
    }
}
