// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.base;

import android.content.Context;

import com.duapps.ad.entity.AdData;

import java.util.List;

public class AdFilter {
    /** Passes the list on unchanged. */
    public static List<AdData> filter(Context context, List<AdData> ads) {
        return ads;
    }
}
