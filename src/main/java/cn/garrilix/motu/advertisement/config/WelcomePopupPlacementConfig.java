/*
 * The type AdConfigManager builds for both welcome popups. It adds nothing to
 * LimitedPlacementConfig, whose show number and space time come from first_popup_extends or
 * filter_popup_extends.
 */
package cn.garrilix.motu.advertisement.config;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomePopupPlacementConfig extends LimitedPlacementConfig {
    public WelcomePopupPlacementConfig(AdPlacement placement,
                                       String adConfig,
                                       JSONArray imageAdsArray,
                                       JSONObject extends_config) {
        super(placement, adConfig, imageAdsArray, extends_config);
    }
}
