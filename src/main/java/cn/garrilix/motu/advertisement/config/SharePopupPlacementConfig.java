/*
 * The type AdConfigManager builds for SAVESHARE_POP_UP. It adds nothing to LimitedPlacementConfig,
 * so its show number and space time come from full_screen_extends.
 */
package cn.garrilix.motu.advertisement.config;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharePopupPlacementConfig extends LimitedPlacementConfig {
    public SharePopupPlacementConfig(AdPlacement placement,
                                     String adConfig,
                                     JSONArray imageAdsArray,
                                     JSONObject extends_config) {
        super(placement, adConfig, imageAdsArray, extends_config);
    }
}
