/*
 * Holds a placement's list of recommend items and a cursor over them, and finds the next item
 * worth showing: one whose app is not installed and whose open type suits the build.
 * getAvailableItem checks items from the cursor forward and advances the cursor past unsuitable
 * ones.
 */
package cn.garrilix.motu.advertisement.config;

import android.content.Context;
import android.text.TextUtils;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.logging.PackageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPlacementConfig extends AdPlacementConfig {
    private List<RecommendItem> items = null;
    private int itemIndex = 0;

    public RecommendPlacementConfig(AdPlacement placement, String adConfig, JSONArray itemsJson) {
        super(placement, adConfig);

        parseItems(itemsJson);
    }

    /**
     * The item at the cursor, or null when there are no items.
     */
    public RecommendItem getCurrentItem() {
        RecommendItem item = null;
        if (items != null && items.size() > itemIndex) {
            item = items.get(itemIndex);
        }
        return item;
    }

    /**
     * Checks from the current cursor to the end without wrapping. With three items and cursor 1,
     * it tests items 1 and 2, then advanceItem resets the cursor to 0 and null is returned. A
     * found item stays current, so repeated calls return it until advanceItem is called.
     */
    public RecommendItem getAvailableItem(Context context) {
        RecommendItem item;
        do {
            item = getCurrentItem();
            if (isItemAvailable(context, item)) {
                return item;
            }
        } while (advanceItem());
        return null;
    }

    /**
     * On Google Play builds an item also needs a store URL that is neither empty nor the text
     * "null", and Download items are never available there.
     */
    private boolean isItemAvailable(Context context, RecommendItem item) {
        //已安装或download类型没有内置下载页则返回false。
        return item != null
                && !PackageUtils.isPackageInstalled(context, item.getPackageName())
                && (item.getOpenType() != RecommendItem.AdOpenType.Download
                || !TextUtils.isEmpty(item.getEncryptedString()))
                && !(AppConfig.IS_GOOGLE_PLAY
                && (TextUtils.isEmpty(item.getStoreUrl())
                || "null".equalsIgnoreCase(item.getStoreUrl())
                || item.getOpenType() == RecommendItem.AdOpenType.Download));
    }

    /**
     * Returns false and wraps the cursor to 0 once it passes the last item, or when there are no
     * items.
     */
    public boolean advanceItem() {
        ++itemIndex;
        if (items == null || itemIndex >= items.size()) {
            itemIndex = 0;
            return false;
        }
        return true;
    }

    /**
     * Builds items in array order; a JSONException stops the loop but keeps the items already
     * added. Five beautify banners get setSendBackHome(false), while the cooleye, eyelash, hair
     * and eyeshadow banners keep RecommendItem's own setting.
     */
    private void parseItems(JSONArray itemsJson) {
        if (!(itemsJson == null || itemsJson.length() == 0)) {
            try {
                items = new ArrayList<>();
                for (int i = 0; i < itemsJson.length(); ++i) {
                    JSONObject itemJson = itemsJson.getJSONObject(i);

                    RecommendItem recommendItem =  new RecommendItem(itemJson);
                    switch (placement) {
                        case BEAUTIFY_ENTRY_BANNER:
                        case BEAUTIFY_BRUSH_BANNER:
                        case BEAUTIFY_LIPSTICK_BANNER:
                        case BEAUTIFY_EYELINE_BANNER:
                        case BEAUTIFY_FOUNDATION_BANNER:
                            recommendItem.setSendBackHome(false);
                            break;
                    }
                    items.add(recommendItem);
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }
}
