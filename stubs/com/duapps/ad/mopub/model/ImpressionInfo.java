// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.mopub.model;

import org.json.JSONArray;

public class ImpressionInfo {
    public JSONArray impressionUrls;
    public String adUnitId;
}
