/*
 * Holds a template text box read from JSON: its rectangle, default text, pixel size, color,
 * optional font name, gravity code and color-filter flag. getGravity turns the stored numeric code
 * into Android Gravity flags.
 */
package cn.garrilix.motu.collage.model.template;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;

import cn.garrilix.motu.material.model.ProductInformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼图模板添加文字
 */
public class TextElement {
    private Rect rect;
    private String text;
    private int textSize;
    private int textColor;
    private int mGravity;
    private String font = null;
    private Boolean colorFilterEnabled = true;

	private ProductInformation productInfo;
    
    /**
     * The required keys are read in order, and a JSONException from any of them skips the rest.
     * For example, a missing "textSize" leaves font, gravity and color at their defaults and
     * colorFilterEnabled true. The optional keys use opt calls, which return a default instead of
     * throwing.
     */
    public TextElement(ProductInformation productInfo, JSONObject jsonObject, String resourcePath) {
        try {
        	this.productInfo = productInfo;
            JSONArray jsonArray = jsonObject.getJSONArray("rect");
            rect = new Rect(jsonArray.getInt(0), jsonArray.getInt(1), jsonArray.getInt(2), jsonArray.getInt(3));

            text = jsonObject.getString("text");
            textSize = jsonObject.getInt("textSize");
            
            font = jsonObject.optString("font");
            mGravity = jsonObject.optInt("gravity");

            textColor = Color.parseColor(jsonObject.getString("textColor"));

            colorFilterEnabled = jsonObject.optBoolean("color_filter_enabled", true);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Rect getRect() {
        return rect;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getText() {
        return text;
    }

    public int getTextSize() {
        return textSize;
    }
    
    public String getFont() {
    	return font;
    }

    /**
     * The codes form a 3x3 grid read row by row: 1 to 3 are top, 4 to 6 are vertically centered,
     * and 7 to 9 are bottom, each row going left, center, right. For example, 6 gives right and
     * vertically centered. Code 4 and any other value, including 0 when "gravity" was absent, give
     * left and vertically centered.
     */
    public int getGravity() {
    	switch (mGravity) {
		case 1:
			return Gravity.LEFT | Gravity.TOP;
		case 2:
			return Gravity.CENTER | Gravity.TOP;
		case 3:
			return Gravity.RIGHT | Gravity.TOP;
		case 5:
			return Gravity.CENTER;
		case 6:
			return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		case 7:
			return Gravity.LEFT | Gravity.BOTTOM;
		case 8:
			return Gravity.CENTER | Gravity.BOTTOM;
		case 9:
			return Gravity.RIGHT | Gravity.BOTTOM;
		case 4:
		default:
			return Gravity.LEFT | Gravity.CENTER_VERTICAL;
		}
    }

    public boolean isColorFilterEnabled() {
        return colorFilterEnabled;
    }

}
