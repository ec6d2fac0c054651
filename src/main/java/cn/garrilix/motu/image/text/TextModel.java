/*
 * Holds the file name of a bubble's image, read from either source, plus the product id and list
 * position that callers set after construction.
 */
package cn.garrilix.motu.image.text;

import android.content.res.TypedArray;

import cn.garrilix.motu.material.utils.ProductUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字泡泡的参数。内置泡泡来自 TypedArray（第 0 项是泡泡图片的文件名），下载的泡泡来自
 * 其目录下的 JSON 配置文件（"file" 为泡泡图片的文件名）。读不到文件名时 mFileName 为 null。
 */
public class TextModel implements Serializable {
    /**
     * Keeping this fixed keeps serialized models readable while the fields stay compatible.
     */
    private static final long serialVersionUID = -3326218722375427315L;

    public String mFileName;

    public int mProductId;
    public int position;
    /**
     * The material id and the product id are the same stored value.
     */
    public int getMaterialId() { return mProductId; }

    public TextModel(String configPath) {
        String json = ProductUtils.readFileToString(configPath);
        if (json != null) {
            try {
                // getString throws when "file" is absent or the text is not JSON; the catch leaves
                // mFileName null.
                mFileName = new JSONObject(json).getString("file");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public TextModel(TypedArray typedArray) {
        mFileName = typedArray.getString(0);
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }
}
