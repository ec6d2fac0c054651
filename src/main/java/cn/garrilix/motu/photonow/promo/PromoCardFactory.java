/*
 * Defines a request aimed at UrlConstants.informationUrl that sends no parameters and turns each
 * JSON response into a PromoCard. A PromoCard is a BaseResponse that also carries a BannerInfo
 * read from the same JSON. parseResponse hands the JSON to parseItem, which builds the card and
 * gives null instead of throwing when the base response rejects the JSON.
 */
package cn.garrilix.motu.photonow.promo;

import cn.garrilix.motu.material.request.BaseRequest;
import cn.garrilix.motu.material.request.BaseResponse;
import cn.garrilix.motu.photonow.result.BannerInfo;

import com.baidu.network.UrlConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCardFactory extends BaseRequest {

    private final String sourceType = UrlConstants.informationUrl;

    /**
     * Non-static inner class, so each instance needs an enclosing factory; parseItem supplies it.
     */
    public class PromoCard extends BaseResponse {

        private BannerInfo info;

        public PromoCard(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            info = new BannerInfo(jsonObject);
        }

        public BannerInfo getInfo() {
            return info;
        }
    }

    @Override
    public BaseResponse parseResponse(JSONObject jsonObject) throws JSONException {
        return parseItem(jsonObject);
    }

    @Override
    protected String getUrl() {
        return sourceType;
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    /**
     * BannerInfo catches its own parse errors, so a JSONException here can only come from the
     * BaseResponse constructor. It is printed and null is returned, so callers must check for
     * null.
     */
    public PromoCard parseItem(JSONObject item) {
        PromoCard mItem = null;

        try {
            mItem = new PromoCard(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mItem;
    }
}
