/*
 * Adds a show number and a space time to a local-image placement, read as numeric strings from the
 * placement's extends object.
 */
package cn.garrilix.motu.advertisement.config;

import org.json.JSONArray;
import org.json.JSONObject;

public class LimitedPlacementConfig extends LocalPlacementConfig {
    private int showNumber = 3;
    private int spaceTime = 2;
    /**
     * Without an extends object, or when a key is missing, the values stay 3 and 2. A non-numeric
     * string makes Integer.parseInt throw NumberFormatException out of the constructor.
     */
    public LimitedPlacementConfig(AdPlacement placement, String adConfig,
                                  JSONArray imageAdsArray, JSONObject extends_config) {
        super(placement, adConfig, imageAdsArray);
        if (extends_config != null) {
            showNumber = Integer.parseInt(extends_config.optString("show_number", "3"));
            spaceTime = Integer.parseInt(extends_config.optString("space_time", "2"));
        }
    }

    public int getShowNumber() {
        return showNumber;
    }

    public int getSpaceTime() {
        return spaceTime;
    }
}
