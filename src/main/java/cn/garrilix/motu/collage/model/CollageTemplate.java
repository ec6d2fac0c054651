package cn.garrilix.motu.collage.model;

import android.content.Context;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.collage.model.template.CollageImage;
import cn.garrilix.motu.collage.model.template.PatternBackground;
import cn.garrilix.motu.collage.model.template.ShapedElement;
import cn.garrilix.motu.collage.model.template.TextElement;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼图模板。模板目录（assets 中的 collage/&lt;type&gt;_img/&lt;id&gt;，或下载后的 &lt;type&gt;_img/&lt;id&gt;）
 * 下有一个 config 文件：
 * <pre>
 * {"layouts": [{"count": 2, "width": 1020, "height": 1020,
 *               "ImageArray": [...], "DecorationArray": [...], "TextArray": [...],
 *               "Background": {"DefaultColor": "#FFFFFF", "DefaultPattern": "bg.png"}}, ...]}
 * </pre>
 * 每个 layout 对应一种照片张数；图片名都相对于模板目录。width 缺省为 1020。
 */
public class CollageTemplate extends ProductInformation {
    private static final long serialVersionUID = 6150382954125826931L;

    public static final int DEFAULT_WIDTH = 1020;

    private String mTemplatePath;
    /** 支持的照片张数，loadTemplate 之前为 null */
    private ArrayList<Integer> mCounts;
    private int mRatio;
    private int mSupportNum;
    private int mImageResId;

    private transient JSONArray mLayouts;
    private transient ArrayList<ShapedElement> mShapedElements;
    private transient ArrayList<CollageImage> mCollageImages;
    private transient ArrayList<TextElement> mTextElements;
    private transient PatternBackground mPatternBackground;

    public CollageTemplate() {
    }

    public CollageTemplate(JSONObject json) {
        super(json);
    }

    public void loadFromPath(String path) {
        mTemplatePath = path;
    }

    public String getTemplateContent() {
        return mTemplatePath;
    }

    /**
     * Reads the config and the photo counts it supports. A missing or malformed config leaves an
     * empty count list.
     */
    public void loadTemplate(Context context) {
        mCounts = new ArrayList<Integer>();
        mLayouts = null;
        String content = readConfig(context);
        if (content == null) {
            return;
        }
        try {
            JSONArray layouts = new JSONObject(content).getJSONArray("layouts");
            for (int i = 0; i < layouts.length(); i++) {
                mCounts.add(layouts.getJSONObject(i).getInt("count"));
            }
            mLayouts = layouts;
        } catch (JSONException e) {
            e.printStackTrace();
            mCounts.clear();
        }
    }

    private String readConfig(Context context) {
        if (mTemplatePath == null) {
            return null;
        }
        String configPath = mTemplatePath + "/config";
        if (isAssetType()) {
            try {
                return ProductUtils.readStreamToString(context.getAssets().open(configPath));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return ProductUtils.readFileToString(configPath);
    }

    /**
     * Builds the cells, decorations, texts and background of the layout for count photos. When no
     * layout has that count, the first one is used.
     */
    public void loadLayout(Context context, int count) {
        if (mLayouts == null) {
            loadTemplate(context);
        }
        mShapedElements = new ArrayList<ShapedElement>();
        mCollageImages = new ArrayList<CollageImage>();
        mTextElements = new ArrayList<TextElement>();
        mPatternBackground = null;
        JSONObject layout = findLayout(count);
        if (layout == null) {
            return;
        }
        JSONArray cells = layout.optJSONArray("ImageArray");
        for (int i = 0; cells != null && i < cells.length(); i++) {
            mShapedElements.add(new ShapedElement(this, layout, i, mTemplatePath));
        }
        JSONArray decorations = layout.optJSONArray("DecorationArray");
        for (int i = 0; decorations != null && i < decorations.length(); i++) {
            mCollageImages.add(new CollageImage(this, decorations.optJSONObject(i), mTemplatePath));
        }
        JSONArray texts = layout.optJSONArray("TextArray");
        for (int i = 0; texts != null && i < texts.length(); i++) {
            mTextElements.add(new TextElement(this, texts.optJSONObject(i), mTemplatePath));
        }
        JSONObject background = layout.optJSONObject("Background");
        if (background != null) {
            mPatternBackground = new PatternBackground(this, background, mTemplatePath);
        }
    }

    private JSONObject findLayout(int count) {
        if (mLayouts == null || mLayouts.length() == 0) {
            return null;
        }
        for (int i = 0; i < mLayouts.length(); i++) {
            JSONObject layout = mLayouts.optJSONObject(i);
            if (layout != null && layout.optInt("count") == count) {
                return layout;
            }
        }
        return mLayouts.optJSONObject(0);
    }

    public ArrayList<ShapedElement> getShapedElements() {
        return mShapedElements != null ? mShapedElements : new ArrayList<ShapedElement>();
    }

    public ArrayList<CollageImage> getCollageImages() {
        return mCollageImages;
    }

    public ArrayList<TextElement> getTextElements() {
        return mTextElements;
    }

    public PatternBackground getPatternBackground() {
        return mPatternBackground;
    }

    /**
     * Width of the layout for count photos, in template units.
     */
    public int getTemplateWidth(int count) {
        JSONObject layout = findLayout(count);
        return layout != null ? layout.optInt("width", DEFAULT_WIDTH) : DEFAULT_WIDTH;
    }

    public int getTemplateHeight(int count) {
        JSONObject layout = findLayout(count);
        return layout != null ? layout.optInt("height", DEFAULT_WIDTH) : DEFAULT_WIDTH;
    }

    /**
     * Backgrounds (free templates) carry no layouts and fit any photo count; a count of 0 or less
     * asks for no particular count.
     */
    public boolean supportsRatio(Context context, int ratio) {
        if (mProductType == ProductType.JIGSAW_BG || mProductType == ProductType.JIGSAW_F || ratio <= 0) {
            return true;
        }
        if (mCounts == null) {
            loadTemplate(context);
        }
        return mCounts.contains(ratio);
    }

    public void setRatio(int ratio) {
        mRatio = ratio;
    }

    /**
     * The cell positions this template can fill, counted from 1 up to its largest photo count
     * (e.g. [1, 2, 3, 4] for layouts of 2, 3 and 4 photos), as a new list the caller may sort.
     */
    public ArrayList<Integer> getUsedPositionList(Context context) {
        if (mCounts == null) {
            loadTemplate(context);
        }
        ArrayList<Integer> positions = new ArrayList<Integer>();
        int most = mCounts.isEmpty() ? 0 : Collections.max(mCounts);
        for (int i = 1; i <= most; i++) {
            positions.add(i);
        }
        return positions;
    }

    /**
     * A template whose layouts cannot be read (e.g. deleted while it was being edited) takes no
     * photos, so the picker has nothing left to pick for it.
     */
    public boolean shouldClosePicker(Context context) {
        return getUsedPositionList(context).isEmpty();
    }

    /**
     * The editor's tip is shown once per template type.
     */
    public boolean needShowTip(Context context) {
        String tag = "collage_tip_" + (mProductType != null ? mProductType.getPath() : "");
        if (AppSettings.isTagNew(tag)) {
            return false;
        }
        AppSettings.setTagNew(tag, true);
        return true;
    }

    /** Photo count the store filters by when this (id -4) entry opens it. */
    public int getSupportNum() {
        return mSupportNum;
    }

    public void setSupportNum(int supportNum) {
        mSupportNum = supportNum;
    }

    /** Drawable shown for the built-in "more" entry (id -4). */
    public int getImageResId() {
        return mImageResId;
    }

    public void setImageResId(int resId) {
        mImageResId = resId;
    }

    /**
     * Bundled templates keep their thumbnail beside their folder: collage/&lt;type&gt;/[&lt;count&gt;/]&lt;id&gt;
     * for the data in collage/&lt;type&gt;_img/[&lt;count&gt;/]&lt;id&gt;.
     */
    @Override
    public String getResourcePath() {
        if (isAssetType()) {
            if (mTemplatePath != null) {
                return mTemplatePath.replaceFirst("_img/", "/");
            }
            return "collage/" + mProductType.getPath() + "/" + mProductId;
        }
        return super.getResourcePath();
    }
}
