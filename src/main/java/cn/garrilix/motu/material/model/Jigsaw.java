/*
 * Jigsaw product built by the base string constructor or left empty; its resource path is the
 * ProductUtils product path for its type and id.
 */
package cn.garrilix.motu.material.model;

import android.content.Context;

import cn.garrilix.motu.material.utils.ProductUtils;

public class Jigsaw extends ProductInformation {

    public Jigsaw() {
    }

    public Jigsaw(String productInfo, boolean isEncrypted, Context context) {
        super(productInfo, isEncrypted, context);
    }

    @Override
    public String getResourcePath() {
        return ProductUtils.getProductPath(mProductType, mProductId);
    }
}
