/*
 * Fetches the home carousel recommendations from a fixed URL through the BaseRequest hooks and
 * turns them into RecommendItems. A response with status 0 is saved in AppSettings. buildError
 * reloads that saved copy and reports it as a success. Both parse paths return null when the JSON
 * cannot be parsed.
 */
package cn.garrilix.motu.photowonder.home;

import android.content.Context;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.advertisement.config.RecommendItem;
import cn.garrilix.motu.material.request.BaseRequest;
import cn.garrilix.motu.material.request.BaseResponse;

import com.baidu.network.UrlConstants;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendLoader extends BaseRequest {
    private final String requestUrl = UrlConstants.carouselAdUrl;
    /**
     * Read by the inner result class when it checks each item's availability.
     */
    private Context mContext;

    public class RecommendResult extends BaseResponse {
        private ArrayList<RecommendItem> items;

        public RecommendResult(JSONObject response) throws JSONException {
            super(response);
            // Only a status-0 response is saved, so a failed response never overwrites the last
            // good copy.
            if (mStatus == 0) {
                AppSettings.setWelcomeBannerInfo(response.toString());
            }
            parseItems(response);
        }

        /**
         * If a copy is saved, it replaces the error and status becomes 0. With no saved copy,
         * status keeps the error code and items stays null.
         */
        public RecommendResult(int status, String errorMessage) throws JSONException {
            super(status, errorMessage);
            JSONObject response = null;
            String welcomeBannerInfo = AppSettings.getWelcomeBannerInfo();
            if (welcomeBannerInfo != null) {
                response = new JSONObject(welcomeBannerInfo);
                mStatus = 0;
            }
            if (response != null) {
                parseItems(response);
            }
        }

        private void parseItems(JSONObject response) throws JSONException {
            items = new ArrayList<RecommendItem>();
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                // A missing or non-array first_screen_banner leaves the item list empty.
                JSONArray array = data.optJSONArray("first_screen_banner");
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        // A non-object element throws here and aborts the whole parse, not just
                        // that element.
                        JSONObject object = array.getJSONObject(i);
                        RecommendItem item = new RecommendItem(object, true);
                        // Items that report themselves unavailable for this context are dropped.
                        if (item.isAvailable(mContext)) {
                            items.add(item);
                        }
                    }
                }
            }
        }

        /**
         * Returns null when an error result had no saved copy to fall back on.
         */
        public ArrayList<RecommendItem> getItems() {
            return items;
        }
    }
    
    /**
     * Returns null instead of throwing when construction hits a JSONException.
     */
    public RecommendResult parseResult(JSONObject response) {
        RecommendResult results = null;
        try {
            results = new RecommendResult(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    public BaseResponse buildError(int errorCode, String errorMessage) {
        RecommendResult result = null;
        try {
            result = new RecommendResult(errorCode, errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public BaseResponse parseResponse(JSONObject response) throws JSONException {
        return parseResult(response);
    }

    /**
     * Package-private, so only code in this package creates loaders.
     */
    RecommendLoader(Context context) {
        mContext = context;
    }

    @Override
    protected String getUrl() {
        return requestUrl;
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }
}
