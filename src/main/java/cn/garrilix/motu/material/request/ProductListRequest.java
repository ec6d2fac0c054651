/*
 * Requests one page of materials of a given type, sending type, page size, page number and image
 * count. parseResponse chooses the response by type. Type 5156 gets a JigsawListResponse, which
 * splits products into three lists keyed by ProductType flags; any other type gets a
 * ProductListResponse with a flat list and a has_more flag. In both, each product is built by
 * ProductInformationFactory and has its state refreshed before it is added.
 */
package cn.garrilix.motu.material.request;

import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.model.ProductInformationFactory;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.network.UrlConstants;

/**
 * 素材列表的请求，按类型分页获取
 */
public class ProductListRequest extends BaseRequest {

    private final int mType;

    /**
     * 每页的素材个数
     */
    private final int pageSize;
    /**
     * 页码
     */
    private final int pageNo;

    /**
     * 请求的url
     */
    private final String url = UrlConstants.materialListUrl;

    /**
     * 图片张数
     */
    private final int imageNum;

    /**
     * All four values are final, so fetching another page takes a new instance.
     */
    public ProductListRequest(int type, int pageSize, int pageNo, int imageNum) {
        mType = type;
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.imageNum = imageNum;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    /**
     * For example, type 3, pageSize 20, pageNo 2 and imageNum 1 are sent as type=3, psize=20,
     * pno=2, image_num=1.
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(mType));
        params.put("psize", String.valueOf(pageSize));
        params.put("pno", String.valueOf(pageNo));
        params.put("image_num", String.valueOf(imageNum));
        return params;
    }

    /**
     * Unlike the base, this declares no JSONException; a parse error returns null, which execute
     * passes to the callback.
     */
    @Override
    public BaseResponse parseResponse(JSONObject json) {
        try {
            // 拼图类型的素材按比例分组返回
            if (mType == 5156)
                return new JigsawListResponse(json);
            else
                return new ProductListResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 除拼图外其它素材类型的返回结果
     *
     */
    public class ProductListResponse extends BaseResponse {
        private List<ProductInformation> items = new ArrayList<ProductInformation>();
        // 是否有更多素材
        private boolean hasMore;

        public ProductListResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject jsonObj = json.optJSONObject("data");
            if (jsonObj != null) {
                // optBoolean gives false when has_more is missing, so a missing flag reads as no
                // more pages.
                hasMore = jsonObj.optBoolean("has_more");
                JSONArray material_list = jsonObj.optJSONArray("list");
                if (material_list != null) {
                    // A bad element stops the loop but keeps what came before it; for example, if
                    // element 3 of 10 fails, items holds elements 0 to 2.
                    try {
                        for (int i = 0; i < material_list.length(); i++) {
                            JSONObject materialItemJson = material_list.getJSONObject(i);
                            ProductInformation product = ProductInformationFactory.createFromJson(materialItemJson);
                            // 更新素材下载状态
                            ProductUtils.updateProductState(product);
                            items.add(product);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public List<ProductInformation> getItems() {
            return items;
        }

        public boolean hasMore() {
            return hasMore;
        }
    }

    /**
     * 拼图素材的返回结果，按图片比例分为多个列表
     */
    public class JigsawListResponse extends BaseResponse {

        /**
         * Filled by position in the types array below: index 0 fills simpleList, 1 fills
         * simple34List, 2 fills simple11List.
         */
        private List<ProductInformation> simpleList = new ArrayList<ProductInformation>();
        private List<ProductInformation> simple34List = new ArrayList<ProductInformation>();
        private List<ProductInformation> simple11List = new ArrayList<ProductInformation>();

        public JigsawListResponse(JSONObject json) throws JSONException {
            super(json);
            JSONObject jsonObj = json.optJSONObject("data");
            if (jsonObj != null) {
                // Here list is an object whose keys are ProductType flags as text, each mapping to
                // an array of products.
                JSONObject list = jsonObj.optJSONObject("list");
                if (list != null) {
                    ProductType[] types = new ProductType[]{
                            ProductType.JIGSAW_SIMPLE,
                            ProductType.JIGSAW_SIMPLE_3_4,
                            ProductType.JIGSAW_SIMPLE_1_1
                    };
                    // One try covers all three lists, so a bad element stops every later element
                    // and type, keeping what was already added.
                    try {
                        for (int i = 0; i < types.length; i++) {
                            // The flag is turned into text to form the key.
                            JSONArray things = list.optJSONArray("" + types[i].getFlag());
                            if (things != null && things.length() > 0) {
                                List<ProductInformation> products = null;
                                // The target list is chosen by index in types, so reordering types
                                // changes which list gets which products.
                                if (i == 0)
                                    products = simpleList;
                                else if (i == 1)
                                    products = simple34List;
                                else if (i == 2)
                                    products = simple11List;
                                for (int j = 0; j < things.length(); j++) {
                                    JSONObject materialItemJson = things.getJSONObject(j);
                                    ProductInformation product = ProductInformationFactory.createFromJson(
                                            materialItemJson);
                                    // 更新素材下载状态
                                    ProductUtils.updateProductState(product);
                                    products.add(product);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public List<ProductInformation> getSimpleList() {
            return simpleList;
        }

        public List<ProductInformation> getSimple34List() {
            return simple34List;
        }

        public List<ProductInformation> getSimple11List() {
            return simple11List;
        }
    }
}
