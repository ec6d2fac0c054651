/*
 * Parses one image ad entry from its JSON object into fields. It keeps the entry's position in the
 * source array as index, which LocalPlacementConfig uses to find the entry's cached image file.
 */
package cn.garrilix.motu.advertisement.config;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalAdItem {
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "name";
    private static final String TAG_TIME = "time";
    private static final String TAG_IMG_URL = "img_url";
    private static final String TAG_PAGE_ID = "page_id";
    private static final String TAG_ATTR = "attr";
    private static final String TAG_DESC = "desc";
    private static final String TAG_CHANCE = "chance";

    private static final String TAG_EXT = "ext";
    private static final String TAG_EXT_TITLE = "title";
    private static final String TAG_EXT_IS_SHARE = "is_share";

    public int index;
    public String adId;
    public String name;
    public double displayTime;
    public int pageId;
    private String imageUrl;
    public String attribute;
    private String description;
    public int chance;

    private boolean share;
    private String title;

    /**
     * time, page_id and chance are required: a missing or non-numeric value throws JSONException,
     * and LocalPlacementConfig then drops its whole entry list. id, name and attr become empty
     * strings when absent or null, and desc stays null when absent. The ext object, if present,
     * supplies title and sets share only when is_share equals "1".
     */
    public LocalAdItem(int index, JSONObject json) throws JSONException {
        this.index = index;

        adId = readString(json, TAG_ID);
        name = readString(json, TAG_NAME);
        displayTime = json.getDouble(TAG_TIME);
        pageId = json.getInt(TAG_PAGE_ID);
        imageUrl = json.optString(TAG_IMG_URL);
        attribute = readString(json, TAG_ATTR);

        if (json.has(TAG_DESC)) {
            description = readString(json, TAG_DESC);
        }

        chance = json.getInt(TAG_CHANCE);

        JSONObject extJson = json.optJSONObject(TAG_EXT);
        if (extJson != null) {
            title = readString(extJson, TAG_EXT_TITLE);
            String isShare = extJson.optString(TAG_EXT_IS_SHARE);
            share = (isShare != null) && isShare.equals("1");
        }
    }

    /**
     * A missing key and a JSON null both count as null here and give an empty string. Any other
     * value is converted to text and trimmed.
     */
    private String readString(JSONObject json, String tag) {
        if (json.isNull(tag)) {
            return new String();
        }

        return json.optString(tag, null).trim();
    }

    public boolean isShare() {
        return share;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
