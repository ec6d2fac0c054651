/*
 * Decoration product that parses only through the base class. Choosing one opens a detail screen
 * for result instead of applying it, and its resource path is an icon path from ProductUtils.
 */
package cn.garrilix.motu.material.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.garrilix.motu.material.activity.MaterialDetailActivity;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;

import org.json.JSONObject;

public class Decoration extends ProductInformation {

    public Decoration(){}

    public Decoration(String productInfo, boolean isEncrypted, Context context) {
        super(productInfo, isEncrypted, context);
    }

    public Decoration(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean isSkipped(Context context, boolean isFromEdit) {
        // Passes this object as the "json" extra and sends along whether the edit screen made the
        // request. The cast below needs context to be an Activity, and request code 100 comes back
        // in onActivityResult.
        Intent intent = new Intent();
        intent.setClass(context, MaterialDetailActivity.class);
        intent.putExtra("json", this);
        intent.putExtra("is_from_edit", isFromEdit);
        ((Activity) context).startActivityForResult(intent, 100);
        // Always true, so callers treat the choice as handled by the detail screen.
        return true;
    }

    @Override
    public String getResourcePath() {
        return ProductUtils.getIconPath(mProductType, mProductId, 0);
    }

    @Override
    public int getIconResId() {
        return R.drawable.wd;
    }

}
