/*
 * Product whose encrypted-input constructor lets the base class parse first and then re-reads the
 * display name. It takes "zh" for a Chinese locale or "ko" for a Korean one, and uses "en"
 * whenever the result is empty. Errors are only logged, so if "name" is missing, the name set by
 * the base class is kept.
 */
package cn.garrilix.motu.material.model;

import android.content.Context;
import android.text.TextUtils;

import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class Niubility extends ProductInformation {

    public Niubility(){}

    public Niubility(JSONObject jsonObject) {
        super(jsonObject);
    }

    public Niubility(String productInfo, boolean isEncrypted, Context context) {
        super(productInfo, isEncrypted, context);
        if(isEncrypted){
            try {
                JSONObject productObject = new JSONObject(productInfo);
                JSONObject name = productObject.getJSONObject("name");
                // The locale comes from the application instance, not from the context argument.
                if (DeviceUtils.isChineseLocale(PhotoWonderApplication.getInstance())) {
                    mProductName = name.optString("zh");
                } else if (DeviceUtils.isKoreanLocale(PhotoWonderApplication.getInstance())) {
                    mProductName = name.optString("ko");
                }
                // Covers a missing "zh" or "ko" key, and other locales whose base-set name is
                // empty; a non-empty base name is kept for them.
                if(TextUtils.isEmpty(mProductName)){
                    mProductName = name.optString("en");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch(NumberFormatException e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public String getResourcePath() {
        return ProductUtils.getProductPath(mProductType, mProductId);
    }
}
