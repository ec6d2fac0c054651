/*
 * Fetches the list of pages for the material center. The response reads the data object's list
 * array and baseurl, then builds one ProductPage per element and passes the base URL to each.
 */
package cn.garrilix.motu.material.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.garrilix.motu.material.model.ProductPage;

import com.baidu.network.UrlConstants;

public class MaterialListRequest extends BaseRequest {

    private final String url = UrlConstants.adRotatorUrl;

    @Override
    public BaseResponse parseResponse(JSONObject json) throws JSONException {
        return parseMaterialList(json);
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getParams() {
        // 不需要请求参数
        return null;
    }

    public MaterialListResponse parseMaterialList(JSONObject detailStr) {
        try {
            return new MaterialListResponse(detailStr);
        } catch (JSONException e) {
            e.printStackTrace();
            // Null reaches the callback when the base fields fail to parse.
            return null;
        }
    }

    public class MaterialListResponse extends BaseResponse {
        private List<ProductPage> items = new ArrayList<ProductPage>();

        public MaterialListResponse(JSONObject json) throws JSONException {
            super(json);
            if (json == null) return;
            JSONObject jsonObj = json.optJSONObject("data");
            if (jsonObj != null) {
                JSONArray material_list = jsonObj.optJSONArray("list");
                // baseurl is read once and shared by every page built below.
                String picUrlPrefix = jsonObj.optString("baseurl");
                int materialSize;
                // The assignment inside the condition stores the length; a missing or empty list
                // leaves items empty.
                if (material_list != null && (materialSize = material_list.length()) > 0) {
                    for (int i = 0; i < materialSize; i++) {
                        // optJSONObject returns null for an element that is not an object, and
                        // that null is passed to ProductPage as is.
                        JSONObject materialItemJson = material_list.optJSONObject(i);
                        items.add(new ProductPage(materialItemJson, picUrlPrefix));
                    }
                }
            }
        }

        public List<ProductPage> getItems() {
            return items;
        }
    }
}
