/*
 * Holds one template image's file path, rotation, placement rectangle and color-filter flag, read
 * from a JSON object, and turns the image into a scaled bitmap on demand. The constructor builds
 * the path by joining the resource directory with the "pic" name. getBitmap opens that path from
 * the app assets or from the file system, depending on the product information. It then decodes
 * the image, scales it and caches the result, so later calls return that bitmap whatever scale
 * they pass.
 */
package cn.garrilix.motu.collage.model.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import cn.garrilix.lib.CloseUtils;
import cn.garrilix.motu.material.model.ProductInformation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼图模板图像的数据
 */
public class CollageImage {
    private String path;
    private float rotate;
    protected Rect rect;
    protected Bitmap cachedBitmap;

    private boolean colorFilterEnabled = true;

	private ProductInformation productInfo;
	
    public CollageImage() {
    }

    /**
     * A JSONException stops parsing at the failing key and is only printed, so later fields keep
     * their defaults; for example, a missing "rect" leaves rect null. The four "rect" entries go
     * to Rect as left, top, right, bottom.
     */
    public CollageImage(ProductInformation productInfo, JSONObject jsonObject, String resourcePath) {
        try {
        	this.productInfo = productInfo;
            path = resourcePath + "/" + jsonObject.getString("pic");
            rotate = (float) jsonObject.getDouble("rotate");
            colorFilterEnabled = jsonObject.optBoolean("color_filter_enabled", true);
            
            JSONArray jsonArray = jsonObject.getJSONArray("rect");
            rect = new Rect(jsonArray.getInt(0), jsonArray.getInt(1), jsonArray.getInt(2), jsonArray.getInt(3));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Rect getRect() {
        return rect;
    }

    /**
     * The scale takes effect only on the first successful load. For example, a 400x300 image at
     * scale 0.5 is cached as 200x150 and returned unchanged for any later scale.
     */
    public Bitmap getBitmap(Context context, float scale) {
        if (cachedBitmap != null) {
            return cachedBitmap;
        }

        InputStream is = null;
        try {
        	if (productInfo.isAssetType()) {
        		is = context.getAssets().open(path);
        	}
			else {
				is = new FileInputStream(path);
			}
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        if (is != null) {
            Bitmap originBitmap = BitmapFactory.decodeStream(is);
            CloseUtils.closeQuietly(is);
            // A failed decode returns null and leaves the cache empty, so the next call tries
            // again.
            if (originBitmap == null) {
                return null;
            }
            cachedBitmap = Bitmap.createScaledBitmap(originBitmap,
                    (int) (originBitmap.getWidth() * scale),
                    (int) (originBitmap.getHeight() * scale), true);
            // createScaledBitmap can return the source itself when the size does not change.
            // Recycling it in that case would free the bitmap just cached.
            if (originBitmap != cachedBitmap) {
            	originBitmap.recycle();
            }
            return cachedBitmap;
        }
        return null;
    }

    public boolean isColorFilterEnabled() {
        return colorFilterEnabled;
    }

}
