/*
 * Requests one material by id: getParams sends material_id, and parseResponse builds a
 * DecorationResponse whose decoration is built as a Decoration from the data object, alongside the
 * base status and message.
 */
package cn.garrilix.motu.material.request;

import cn.garrilix.motu.material.model.Decoration;
import cn.garrilix.motu.material.model.ProductInformation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.network.UrlConstants;

/**
 * 素材详情请求
 */
public class DecorationRequest extends BaseRequest {

    /**
     * 素材id
     */
    private final int materialId;

    /**
     * 请求的url
     */
    private final String url = UrlConstants.materialInfoUrl;

    /**
     * Overridden so execute hands the callback this subclass's response; a JSON error ends in null
     * rather than an exception.
     */
    @Override
    public BaseResponse parseResponse(JSONObject json) throws JSONException {
        return parseDecoration(json);
    }

    public DecorationRequest(int materialId) {
        this.materialId = materialId;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getParams() {
        // 请求素材的参数
        Map<String, String> params = new HashMap<String, String>();
        // For example, id 12 is sent as material_id=12.
        params.put("material_id", String.valueOf(materialId));
        return params;
    }

    public DecorationResponse parseDecoration(JSONObject detailStr) {
        try {
            return new DecorationResponse(detailStr);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null instead of throwing means execute passes null to the callback.
            return null;
        }
    }

    /**
     * 返回素材的具体信息
     *
     */
    public class DecorationResponse extends BaseResponse {
        private ProductInformation decoration;

        public DecorationResponse(JSONObject json) throws JSONException {
            super(json);
            // Without a data object, decoration stays null while the status and message are still
            // read.
            JSONObject jsonObj = json.optJSONObject("data");
            if (jsonObj != null) {
                decoration = new Decoration(jsonObj);
            }
        }

        public ProductInformation getDecoration() {
            return decoration;
        }
    }
}
