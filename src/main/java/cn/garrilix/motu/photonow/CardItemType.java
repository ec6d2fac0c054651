/*
 * Lists the card kinds the result page can show and inserts the two ad banner cards into a card
 * list at positions taken from the ad placement config. Each constant carries a numeric code: 1xx
 * for content cards and 2xx for ad cards. addBannerItems inserts AD1 before AD2, so AD2's default
 * position already counts AD1. When AppConfig.isGooglePlayAndMc() is true the list is left
 * unchanged.
 */
package cn.garrilix.motu.photonow;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.motu.advertisement.config.AdConfigManager;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.LocationPlacementConfig;

import java.util.ArrayList;

public enum CardItemType {
    ONCE_MORE(101),
    NEWS(102),
    SHARE(103),
    BUBBLE(104),
    DECORATION(105),
    FILTER(106),
    MOSAIC(107),
    SNS_SHARE(108),
    AD1(201),
    AD2(202),;

    private int mType;

    CardItemType(int type) {
        mType = type;
    }

    public static void addBannerItems(ArrayList<CardItemType> cardItemTypes) {
        if (AppConfig.isGooglePlayAndMc()) {
            return;
        }
        // Example: [SNS_SHARE, ONCE_MORE, SHARE, NEWS] with both locations out of range puts AD1
        // at index 1, and the new size of 5 then makes AD2 the last entry.
        insertBanner1(cardItemTypes, 1);
        insertBanner2(cardItemTypes, cardItemTypes.size());
    }

    private static void insertBanner1(ArrayList<CardItemType> cardItemTypes, int defIdx) {
        LocationPlacementConfig config = (LocationPlacementConfig) AdConfigManager.getInstance().getConfig(AdPlacement.SAVESHARE_BANNER_1);
        if (!config.hasNoAdTypes()) {
            int xx = config.getLocation();
            int idx;
            // A configured location is used only within 0..size-1, so the ad goes before an
            // existing entry; any other value falls back to defIdx. A config with no ad types
            // inserts nothing.
            if (xx < 0 || xx >= cardItemTypes.size()) {
                idx = defIdx;
            } else {
                idx = xx;
            }
            cardItemTypes.add(idx, CardItemType.AD1);
        }
    }

    private static void insertBanner2(ArrayList<CardItemType> cardItemTypes, int defIdx) {
        LocationPlacementConfig config = (LocationPlacementConfig) AdConfigManager.getInstance().getConfig(AdPlacement.SAVESHARE_BANNER_2);
        if (!config.hasNoAdTypes()) {
            int xx = config.getLocation();
            int idx;
            // The size here is read after AD1's insertion, so a location of 4 on a 5-entry list
            // puts AD2 before the fifth entry.
            if (xx < 0 || xx >= cardItemTypes.size()) {
                idx = defIdx;
            } else {
                idx = xx;
            }
            cardItemTypes.add(idx, CardItemType.AD2);
        }
    }
}
