/*
 * An editable text view set up from a TextElement's color, font, text, pixel size and gravity. The
 * template's textSize is multiplied by the scale given at construction. Later size changes
 * multiply that again by an entry of TextStyleOptions.TEXT_SIZE_SCALES. sizeIndex and colorIndex
 * record which preset entry matches the current size and color. Only the TextElement constructor
 * sets element, and the size methods read it.
 */
package cn.garrilix.motu.collage.render;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import cn.garrilix.motu.collage.model.TextStyleOptions;
import cn.garrilix.motu.collage.model.template.TextElement;
import cn.garrilix.motu.niubility.text.BorderEditText;

/**
 * 拼图模板文字设置
 */
public class JigsawTextView extends BorderEditText {

	private Context mContext;
	private TextElement element;
	private float scale;
	
	private String fontId = null;
	/**
	 * colorIndex -1 means the current color matches no preset in TEXT_COLORS.
	 */
	private int sizeIndex = 3;
	private int colorIndex = -1;
	private AssetManager assetManager;
	private boolean colorFilterEnabled;
	
	public JigsawTextView(Context context, TextElement e, float s) {
		super(context);
		mContext = context;
		element = e;
		scale = s;
		setTextColor(element.getTextColor());
		setCurrentFontId(element.getFont());
		setText(element.getText());
		// Sizes are in pixels, so textSize 40 at scale 0.5 gives 20px.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, element.getTextSize() * scale);
		setGravity(element.getGravity());
	}

	public JigsawTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JigsawTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 设置再模板初始大小的基础上缩放的尺寸
	 */
	public void setTextSizeScale(float scale) {
		// Preset scales are matched with exact float equality. A scale not in the list still
		// resizes the text but leaves sizeIndex unchanged.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, element.getTextSize() * this.scale * scale);
		for (int i = 0; i < TextStyleOptions.TEXT_SIZE_SCALES.length; i++) {
			if (scale == TextStyleOptions.TEXT_SIZE_SCALES[i]) {
				sizeIndex = i;
				break;
			}
		}
	}
	
	@Override
	public void setTextColor(int color) {
		// A partly transparent color keeps its own alpha, so 0x80FF0000 stays at 0x80. An alpha of
		// 0 or 255 takes the view's current alpha instead, so 0xFF00FF00 on a view at alpha 0x40
		// becomes 0x4000FF00.
		int alpha = Color.alpha(color);
		
		if (alpha > 0 && alpha < 255) {
			super.setTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))); //保留颜色自带的透明度
		} else {
			super.setTextColor(Color.argb(
					Color.alpha(getCurrentTextColor()), //保留原有的透明度
					Color.red(color),
					Color.green(color),
					Color.blue(color)
				)
			);
		}
		
		// The preset match compares the full color value, alpha included, against the argument
		// rather than the applied color.
		for (int i = 0;i < TextStyleOptions.TEXT_COLORS.length; i++) {
			if (color == TextStyleOptions.TEXT_COLORS[i]) {
				colorIndex = i;
				return;
			}
		}
		colorIndex = -1;
	}
	
	public int getCurrentColorIndex() {
		return colorIndex;
	}
	
	public void setCurrentColorIndex(int index) {
		colorIndex = index;
		// Calls super directly, so the preset color is applied as-is without the alpha rule above.
		// The index must be within TEXT_COLORS.
		super.setTextColor(TextStyleOptions.TEXT_COLORS[colorIndex]);
	}
	
	public int getCurrentSizeIndex() {
		return sizeIndex;
	}

	public void setCurrentSizeIndex(int index) {
		sizeIndex = index;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, element.getTextSize() * scale * TextStyleOptions.TEXT_SIZE_SCALES[sizeIndex]);
	}
	
	public String getCurrentFontId() {
		return fontId;
	}

	public void setCurrentFontId(String font) {
		// != compares references, so an equal string held in a different object still reloads the
		// font. fontId is assigned before loading, so it holds the new id even when
		// createFromAsset throws.
		if (fontId != font) {  //fontId为String类型的属性值
			if (assetManager == null) {
				assetManager = mContext.getAssets();
			}
			try {
				fontId = font;
				setTypeface(Typeface.createFromAsset(assetManager, "font_img/" + fontId + ".ttf"));
			}
			catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only stores the flag; nothing in this view reads it besides the getter.
	 */
	public void setColorFilterEnabled(boolean enabled) {
		colorFilterEnabled = enabled;
	}
	
	public Boolean getColorFilterEnabled() {
		return colorFilterEnabled;
	}
}
