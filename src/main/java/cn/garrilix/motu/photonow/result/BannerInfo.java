/*
 * Holds a banner's title, image URL, jump URL and open type, either read from a response's "data"
 * object or passed in directly.
 */
package cn.garrilix.motu.photonow.result;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo {
    private String title;
    private String bannerUrl;
    private String jumpUrl;
    private int openType;

    /**
     * Keys are read in order, and the first missing or mistyped key stops the rest. For example, a
     * data object with only title and banner_url leaves jumpUrl null and openType 0. With no data
     * object, every field keeps its default.
     */
    public BannerInfo(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.optJSONObject("data");
            if(data != null) {
                title = data.getString("title");
                bannerUrl = data.getString("banner_url");
                jumpUrl = data.getString("jump_url");
                openType = data.getInt("open_type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public BannerInfo(String title, String bannerUrl, String jumpUrl, int openType) {
        this.title = title;
        this.bannerUrl = bannerUrl;
        this.jumpUrl = jumpUrl;
        this.openType = openType;
    }

    public String getTitle() {
        return title;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getOpenType() {
        return openType;
    }
}
