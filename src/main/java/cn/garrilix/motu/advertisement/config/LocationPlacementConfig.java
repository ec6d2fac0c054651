/*
 * Adds a zero-based location to a local-image placement, read from the one-based location string
 * in the extends object.
 */
package cn.garrilix.motu.advertisement.config;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationPlacementConfig extends LocalPlacementConfig {
    private int location = -1;

    public LocationPlacementConfig(AdPlacement placement, String adConfig,
                                   JSONArray imageAdsArray, JSONObject extends_config) {
        super(placement, adConfig, imageAdsArray);
        if (extends_config != null) {
            // A missing key defaults to "2", which gives 1 after the shift; "3" gives 2. Without
            // an extends object, location stays -1.
            location = Integer.parseInt(extends_config.optString("location", "2"));
            location -= 1; //0-origin
        }
    }

    public int getLocation() {
        return location;
    }
}
