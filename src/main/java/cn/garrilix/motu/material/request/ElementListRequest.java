/*
 * Fetches the material home page grouped by category. No parameters are sent; parseResponse builds
 * an ElementListResponse that walks a fixed list of keys in the data object. Each non-empty array
 * becomes a ProductGroup tagged with its key, and each product's state is refreshed as it is
 * created.
 */
package cn.garrilix.motu.material.request;

import cn.garrilix.motu.material.model.ProductGroup;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.model.ProductInformationFactory;
import cn.garrilix.motu.material.utils.ProductUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.network.UrlConstants;

/**
 * 按素材分类获取素材列表的请求
 */
public class ElementListRequest extends BaseRequest {

    // 请求的url
    private final String url = UrlConstants.materialHomepageUrl;

    @Override
    public BaseResponse parseResponse(JSONObject json) throws JSONException {
        return parseElements(json);
    }

    @Override
    protected String getUrl() {
        return url;
    }

    /**
     * Returns null rather than an empty map.
     */
    @Override
    public Map<String, String> getParams() {
        // 不需要请求参数
        return null;
    }

    public ElementListResponse parseElements(JSONObject detailStr) {
        try {
            return new ElementListResponse(detailStr);
        } catch (JSONException e) {
            e.printStackTrace();
            // Null reaches the callback when the base fields fail to parse.
            return null;
        }
    }

    public class ElementListResponse extends BaseResponse {
        private List<ProductGroup> elements = new ArrayList<ProductGroup>();

        public ElementListResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject jsonObj = json.optJSONObject("data");
            if (jsonObj != null) {
                // Groups follow this key order, whatever order the server uses; keys that are
                // missing or hold empty arrays add no group.
                String[] keys = new String[]{
                        "tiezhi",
                        "new_pintu",
                        "wenzipaopao",
                        "biankuang",
                        "masaike",
                        "tuya",
                        "lvjing"
                };

                for (String key : keys) {
                    JSONArray objs = jsonObj.optJSONArray(key);
                    if (objs != null && objs.length() > 0) {
                        List<ProductInformation> group = null;
                        // The group is added only after its loop finishes, so a JSON error inside
                        // one array drops that whole group while the other keys still parse; for
                        // example, if one array's third element is not an object, that key gives
                        // no group.
                        try {
                            group = new ArrayList<ProductInformation>();
                            for (int i = 0; i < objs.length(); i++) {
                                JSONObject launcher = objs.getJSONObject(i);
                                ProductInformation aLaunch = ProductInformationFactory.createFromJson(launcher);
                                // Each product's state is refreshed as it is parsed, before it
                                // joins the group.
                                ProductUtils.updateProductState(aLaunch);
                                group.add(aLaunch);
                            }
                            ProductGroup aItem = new ProductGroup(group, key);
                            elements.add(aItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        public List<ProductGroup> getElements() {
            return elements;
        }
    }
}
