/*
 * Maps an ad type and a placement to the placement id string that a provider is given, and maps an
 * ad type to a label naming its SDK. Both methods are pure lookups with nested switches. Any
 * combination without an entry yields null, so callers must handle a missing id or label. FACEBOOK
 * and MOTU share a single id table, while DU uses its own numeric ids.
 */
package cn.garrilix.motu.advertisement;

import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;

public class AdUnitIds {

    /**
     * Returns the placement id for the ad type (DU ids are numbers, as DuNativeAdProvider and
     * DuNativeAdsManager parse them), or null when the type or placement has no entry.
     */
    static public String getAdId(AdType type, AdPlacement placement) {
        // Starting from null means that any type or placement left out of the switches below
        // returns null.
        String adId = null;

        // Switching on an enum throws NullPointerException when type is null, so a null type never
        // reaches the null return.
        switch (type) {
            case DU:
                switch (placement) {
                    // All three incentive placements resolve to the same DU id, so they request
                    // from one DU placement.
                    case INCENTIVE_AD_1:
                    case INCENTIVE_AD_2:
                    case INCENTIVE_AD_3:
                        adId = "1";
                        break;
                    case HOME_BANNER:
                        adId = "2";
                        break;
                    // SPLASH and IMAGE_PICKER_BANNER have no case in this DU table, so getAdId(DU,
                    // SPLASH) returns null.
                    case HOME_ICON:
                        adId = "3";
                        break;
                    case SAVESHARE_BANNER_1:
                        adId = "4";
                        break;
                    case SAVESHARE_BANNER_2:
                        adId = "5";
                        break;
                    case EXIT_APP:
                        adId = "6";
                        break;
                    case WELCOME_PAGE_POP_UP:
                        adId = "7";
                        break;
                    case WELCOME_FILTER_POP_UP:
                        adId = "8";
                        break;
                    case SAVESHARE_POP_UP:
                        adId = "9";
                    default:
                        break;
                }
                break;
            // MOTU falls through to the FACEBOOK table. For example, getAdId(MOTU, HOME_BANNER)
            // and getAdId(FACEBOOK, HOME_BANNER) return the same string.
            case FACEBOOK:
            case MOTU:
                // The incentive and welcome pop-up placements have no entry here, so they return
                // null for FACEBOOK and MOTU.
                switch (placement) {
                    case HOME_BANNER:
                        adId = "FACEBOOK_PLACEMENT_ID_HOME_BANNER";
                        break;
                    case HOME_ICON:
                        adId = "FACEBOOK_PLACEMENT_ID_HOME_ICON";
                        break;
                    case SAVESHARE_BANNER_1:
                        adId = "FACEBOOK_PLACEMENT_ID_SAVESHARE_BANNER_1";
                        break;
                    case SAVESHARE_BANNER_2:
                        adId = "FACEBOOK_PLACEMENT_ID_SAVESHARE_BANNER_2";
                        break;
                    case EXIT_APP:
                        adId = "FACEBOOK_PLACEMENT_ID_EXIT_APP";
                        break;
                    case SPLASH:
                        adId = "FACEBOOK_PLACEMENT_ID_SPLASH";
                        break;
                    case SAVESHARE_POP_UP:
                        adId = "FACEBOOK_PLACEMENT_ID_SAVESHARE_POP_UP";
                        break;
                    case IMAGE_PICKER_BANNER:
                        adId = "FACEBOOK_PLACEMENT_ID_IMAGE_PICKER_BANNER";
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return adId;
    }

    /**
     * Returns a label for the type alone and never reads placement. It returns null for any type
     * other than DU, FACEBOOK and MOTU.
     */
    static public String getSdkName(AdType type, AdPlacement placement) {
        String adId = null;

        switch (type) {
            case DU:
                adId = "Mobular广告SDK";
                break;
            case FACEBOOK:
                adId = "Facebook广告SDK";
                break;
            case MOTU:
                adId = "MOTU自身广告";
                break;
            default:
                break;
        }

        return adId;
    }

}
