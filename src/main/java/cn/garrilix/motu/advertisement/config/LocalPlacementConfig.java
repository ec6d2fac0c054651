/*
 * Keeps the image ad entries of a placement that fall inside their start/end time window, and
 * picks one at random, optionally requiring that its image file already exists in the cache.
 * Entries are filtered once, at construction, against the clock at that moment. An ad that expires
 * later therefore stays selectable until the config is rebuilt.
 */
package cn.garrilix.motu.advertisement.config;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.logging.Logger2;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalPlacementConfig extends AdPlacementConfig {
    /**
     * Null when the array was null or empty or hit a parse error; empty when no entry was inside
     * its time window.
     */
    private ArrayList<LocalAdItem> entries = null;

    public LocalPlacementConfig(AdPlacement placement, String adConfig, JSONArray imageAdsArray) {
        super(placement, adConfig);

        parseEntries(imageAdsArray);
    }

    /**
     * Picks a random entry. With checkReady, if that entry's file is not ready, the ad timestamp
     * is reset and a scan looks for a ready entry instead. The scan covers every other index.
     * Returns null when none of them is ready.
     */
    public LocalAdItem pickEntry(boolean checkReady) {
        LocalAdItem entry = null;
        if (entries != null && entries.size() != 0) {
            int i = (int)(Math.random() * entries.size());
            entry = entries.get(i);
            if (checkReady && !isEntryReady(entry)) {
                AppSettings.setAdTimestamp(0L);

                // The scan starts at 0 and checks each entry in list order, including the one just
                // rejected, so the fallback is the first ready entry rather than a random one. The
                // timestamp reset above happens even when a ready entry is found.
                for (int j = 0; j < entries.size(); ++j) {
                    entry = entries.get(j);
                    if (isEntryReady(entry)) {
                        return entry;
                    }
                }

                entry = null;
            }
        }
        return entry;
    }

    public LocalAdItem getRandomEntry() {
        return pickEntry(true);
    }

    /**
     * An entry is ready when there is a regular, non-empty file at CACHE_DIR + the placement's
     * cache path + the entry's index; index 2 gives a path ending in "2".
     */
    private boolean isEntryReady(LocalAdItem entry) {
        String path = buildFilePath(placement, entry.index);
        File file = new File(path);
        boolean result = file.exists() && file.isFile() && file.length() > 0;
        return result;
    }

    /**
     * Keeps entries with start_time <= now < end_time, both in epoch seconds. Non-object elements
     * are skipped. A missing start_time or end_time, or a bad item field, throws JSONException and
     * leaves entries null. Entries keep their array position as index, so if element 1 is out of
     * its window the list holds indexes 0 and 2.
     */
    private void parseEntries(JSONArray imageAdsArray) {
        if (!(imageAdsArray == null || imageAdsArray.length() == 0)) {
            Logger2.i("NormalAdPlacementConfig", "number of local ADs: " + imageAdsArray.length());
            try {
                ArrayList<LocalAdItem> list = new ArrayList<LocalAdItem>();
                for (int i = 0; i < imageAdsArray.length(); ++i) {
                    long currTime = System.currentTimeMillis() / 1000;
                    JSONObject adItemJson = imageAdsArray.optJSONObject(i);
                    if (adItemJson != null) {
                        if (currTime >= adItemJson.getLong("start_time")
                                && currTime < adItemJson.getLong("end_time")) {
                            list.add(new LocalAdItem(i, adItemJson));
                        }
                    }
                }

                entries = list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static String buildFilePath(AdPlacement adPlacement, int index) {
        return LibUtil.CACHE_DIR + adPlacement.getCachePath() + index;
    }
}
