/*
 * Holds a template background's solid color and the path of its pattern image, and builds the
 * pattern bitmap when first asked. The constructor parses "DefaultColor" with Color.parseColor and
 * joins the resource directory with "DefaultPattern". getBitmap opens the path from assets or from
 * a file and decodes it. It passes the result to BitmapUtils.createPatternBitmap with a size cap
 * chosen by product type, then caches what comes back.
 */
package cn.garrilix.motu.collage.model.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cn.garrilix.lib.CloseUtils;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼图模板背景的数据
 */
public class PatternBackground {

    private Bitmap cachedBitmap;
    private String path; //纹理背景图片
    private int mColor; //纯色背景
	private ProductInformation productInfo;

    public PatternBackground(ProductInformation productInfo, JSONObject jsonObject, String resourcePath) {
        try {
        	this.productInfo = productInfo;
            // If "DefaultColor" is missing, getString throws before path is assigned, so path
            // stays null and getBitmap treats the background as having no pattern.
            mColor = Color.parseColor(jsonObject.getString("DefaultColor"));
            path = resourcePath + "/" + jsonObject.optString("DefaultPattern");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getColor() {
        return mColor;
    }

    public Bitmap getBitmap(Context context, int width, int height) {
        if (cachedBitmap != null) {
            return cachedBitmap;
        }

        // A zero width or height returns null without caching anything, so a later call made once
        // real sizes are known can still build the bitmap.
        if (path == null || width == 0 || height == 0) {
            return null;
        }

        InputStream is = null;
        try {
        	if (productInfo.isAssetType()) {
        		is = context.getAssets().open(path);
        	}
			else {
				is = new FileInputStream(path);
			}

            if (is == null) return null;

            Bitmap orignBitmap = BitmapFactory.decodeStream(is);

            // The cap is 1020 for JIGSAW_CLASSIC, 1440 for JIGSAW_SIMPLE_3_4 and 1080 for every
            // other type.
            int maxSize = 1080;
            if (productInfo.mProductType == ProductType.JIGSAW_CLASSIC) {
            	maxSize = 1020;
            } else if (productInfo.mProductType == ProductType.JIGSAW_SIMPLE_3_4) {
            	maxSize = 1440;
            }
            cachedBitmap = BitmapUtils.createPatternBitmap(
                    width, height, orignBitmap, maxSize);

            return cachedBitmap;
        }
        catch (IOException e) {
            e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			CloseUtils.closeQuietly(is);
		}
        return null;
    }


}
