/*
 * Loads the configuration for each ad placement from the ad context JSON that AppSettings returns,
 * and serves it by placement. The constructor, reached through getInstance, and refresh both run
 * loadConfigs. loadConfigs parses the JSON, builds one config object per placement into static
 * fields, and then gives most fields that are still null a built-in default. getConfig maps an
 * AdPlacement to its field, and getEffectiveTimeMillis turns the parsed effective-time minutes
 * into milliseconds. The fields are static, and loadConfigs only overwrites them or fills nulls,
 * so values from an earlier load stay in place whenever a later load does not reassign them.
 */
package cn.garrilix.motu.advertisement.config;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager{
    /**
     * Created on the first getInstance call. The placement fields below are static, so every
     * caller sees the same values.
     */
    private static AdConfigManager instance;
    /**
     * Each placement field starts null and is set by loadConfigs. The finally block there replaces
     * null with a default for most of them. The nine beautify banner fields get no default, so
     * they stay null until a load parses the ad context successfully.
     */
    private static LocalPlacementConfig splashConfig = null;
    private static RecommendPlacementConfig jingpinConfig = null;
    private static RecommendPlacementConfig homeIconConfig = null;
    private static RecommendPlacementConfig homeSecondIconConfig = null;
    private static RecommendPlacementConfig homeThirdIconConfig = null;
    private static RecommendPlacementConfig redPointConfig = null;
    private static RecommendPlacementConfig homeBannerConfig = null;
    private static RecommendPlacementConfig discoveryBannerConfig = null;

    private static LocationPlacementConfig shareBanner1Config = null;
    private static LocationPlacementConfig shareBanner2Config = null;
    private static SharePopupPlacementConfig sharePopUpConfig = null;

    private static LocalPlacementConfig imagePickerBannerConfig = null;

    private static RecommendPlacementConfig beautifyEntryBannerConfig = null;
    private static RecommendPlacementConfig beautifyLipstickBannerConfig = null;
    private static RecommendPlacementConfig beautifyBrushBannerConfig = null;
    private static RecommendPlacementConfig beautifyCooleyeBannerConfig = null;
    private static RecommendPlacementConfig beautifyEyelashBannerConfig = null;
    private static RecommendPlacementConfig beautifyEyelineBannerConfig = null;
    private static RecommendPlacementConfig beautifyFoundationBannerConfig = null;
    private static RecommendPlacementConfig beautifyHairBannerConfig = null;
    private static RecommendPlacementConfig beautifyEyeshadowBannerConfig = null;

    private static RecommendPlacementConfig exitAppConfig = null;
    private static WelcomePopupPlacementConfig welcomePageConfig = null;
    private static WelcomePopupPlacementConfig welcomeFilterConfig = null;

    private static RecommendPlacementConfig incentiveAd1Config = null;
    private static RecommendPlacementConfig incentiveAd2Config = null;
    private static RecommendPlacementConfig incentiveAd3Config = null;

    /**
     * Minutes an ad stays effective. It is 5 until loadConfigs reads ad_effective_time, which also
     * falls back to 5 when the key is missing or cannot be read as a number.
     */
    private static int adEffectiveMinutes = 5;

    /**
     * Creates the single manager on the first call, which loads the configs right away. Later
     * calls return the same object without reloading, so refresh must be called to pick up a
     * changed ad context.
     */
    public static AdConfigManager getInstance() {
        if (instance == null) {
            instance = new AdConfigManager();
        }

        return instance;
    }

    /**
     * Private, so instances come only from getInstance. Construction parses the stored ad context
     * immediately.
     */
    private AdConfigManager() {
        loadConfigs();
    }

    /**
     * Converts adEffectiveMinutes to milliseconds: the default 5 gives 5 * 60 * 1000 = 300000. The
     * int product overflows for values above 35791 minutes.
     */
    public int getEffectiveTimeMillis() {
        return adEffectiveMinutes * 60 * 1000;
    }

    /**
     * Returns the config object built by the latest loadConfigs run. The switch has no default
     * branch, so any placement not listed leaves the result null. A beautify banner placement also
     * returns null if no load has parsed the context yet. Callers can downcast to the subclass
     * loadConfigs built, e.g. LocationPlacementConfig for SAVESHARE_BANNER_1.
     */
    public AdPlacementConfig getConfig(AdPlacement adPlacement) {
        AdPlacementConfig config = null;
        switch (adPlacement) {
            case SPLASH:
                config = splashConfig;
                break;
            case JINGPIN:
                config = jingpinConfig;
                break;
            case HOME_ICON:
                config = homeIconConfig;
                break;
            case HOME_SECOND_ICON:
                config = homeSecondIconConfig;
                break;
            case HOME_THIRD_ICON:
                config = homeThirdIconConfig;
                break;
            case REDPOINT:
                config = redPointConfig;
                break;
            case HOME_BANNER:
                config = homeBannerConfig;
                break;
            case DISCOVERY_BANNER:
                config = discoveryBannerConfig;
                break;
            case SAVESHARE_BANNER_1:
                config = shareBanner1Config;
                break;
            case SAVESHARE_BANNER_2:
                config = shareBanner2Config;
                break;
            case SAVESHARE_POP_UP:
                config = sharePopUpConfig;
                break;
            case IMAGE_PICKER_BANNER:
                config = imagePickerBannerConfig;
                break;
            case BEAUTIFY_ENTRY_BANNER:
                config = beautifyEntryBannerConfig;
                break;
            case BEAUTIFY_LIPSTICK_BANNER:
                config = beautifyLipstickBannerConfig;
                break;
            case BEAUTIFY_BRUSH_BANNER:
                config = beautifyBrushBannerConfig;
                break;
            case BEAUTIFY_COOLEYE_BANNER:
                config = beautifyCooleyeBannerConfig;
                break;
            case BEAUTIFY_EYELASH_BANNER:
                config = beautifyEyelashBannerConfig;
                break;
            case BEAUTIFY_EYELINE_BANNER:
                config = beautifyEyelineBannerConfig;
                break;
            case BEAUTIFY_FOUNDATION_BANNER:
                config = beautifyFoundationBannerConfig;
                break;
            case BEAUTIFY_HAIR_BANNER:
                config = beautifyHairBannerConfig;
                break;
            case BEAUTIFY_EYESHADOW_BANNER:
                config = beautifyEyeshadowBannerConfig;
                break;
            case EXIT_APP:
                config = exitAppConfig;
                break;
            case WELCOME_PAGE_POP_UP:
                config = welcomePageConfig;
                break;
            case WELCOME_FILTER_POP_UP:
                config = welcomeFilterConfig;
                break;
            case INCENTIVE_AD_1:
                config = incentiveAd1Config;
                break;
            case INCENTIVE_AD_2:
                config = incentiveAd2Config;
                break;
            case INCENTIVE_AD_3:
                config = incentiveAd3Config;
                break;
        }
        return config;
    }

    /**
     * When the context parses, each placement object is replaced, so the type and item cursors
     * start again at 0. When the context is null or malformed, the existing objects and their
     * cursors are kept.
     */
    public void refresh() {
        loadConfigs();
    }

    /**
     * JSON keys of the ad context. Each placement reads its string of ad type codes from an
     * *_order key and its item array from the matching plain key. The popup and share placements
     * also read a settings object from an *_extends key.
     */
    private static final String TAG_FIRST_SCREEN_ORDER = "first_screen_order";
    private static final String TAG_FIRST_SCREEN = "first_screen";

    private static final String TAG_SHARE_PAGE_ORDER = "share_page_order";
    private static final String TAG_SHARE_PAGE_EXTENDS = "share_page_extends";
    private static final String TAG_SHARE_PAGE = "share_page";

    private static final String TAG_SHARE_PAGE_SECOND_ORDER = "share_page_second_order";
    private static final String TAG_SHARE_PAGE_SECOND_EXTENDS = "share_page_second_extends";
    private static final String TAG_SHARE_PAGE_SECOND = "share_page_second";

    private static final String TAG_FULL_SCREEN_ORDER = "full_screen_order";
    private static final String TAG_FULL_SCREEN_EXTENDS = "full_screen_extends";
    private static final String TAG_FULL_SCREEN = "full_screen";

    private static final String TAG_TOUCH_ORDER = "touch_order";
    private static final String TAG_TOUCH = "touch";

    private static final String TAG_ICON_ORDER = "icon_order";
    private static final String TAG_ICON = "icon";

    private static final String TAG_SECOND_ICON_ORDER = "second_icon_order";
    private static final String TAG_SECOND_ICON = "second_icon";

    private static final String TAG_SECOND_ICON2_ORDER = "second_icon2_order";
    private static final String TAG_SECOND_ICON2 = "second_icon2";

    private static final String TAG_REDPOINT_ORDER = "redPoint_order";
    private static final String TAG_REDPOINT = "redPoint";

    private static final String TAG_FIRST_SCREEN_BANNER_ORDER = "first_screen_banner_order";
    private static final String TAG_FIRST_SCREEN_BANNER = "first_screen_banner";

    private static final String TAG_FIND_ORDER = "find_order";
    private static final String TAG_FIND = "find";

    /**
     * use_case_order is one type string shared by all nine beautify banners. use_case holds an
     * object whose sub-keys each give one banner its own item array; see getUseCaseArray.
     */
    private static final String TAG_USE_CASE_ORDER = "use_case_order";
    private static final String TAG_USE_CASE = "use_case";

    private static final String TAG_QUIT_APP_ORDER = "quit_app_order";
    private static final String TAG_QUIT_APP = "quit_app";

    private static final String TAG_IMAGE_PICKER_ORDER = "image_picker_order";
    private static final String TAG_IMAGE_PICKER = "image_picker";

    private static final String TAG_FIRST_POPUP_ORDER = "first_popup_order";
    private static final String TAG_FIRST_POPUP_EXTENDS = "first_popup_extends";
    private static final String TAG_FIRST_POPUP = "first_popup";

    private static final String TAG_FILTER_POPUP_ORDER = "filter_popup_order";
    private static final String TAG_FILTER_POPUP_EXTENDS = "filter_popup_extends";
    private static final String TAG_FILTER_POPUP = "filter_popup";

    /**
     * Top-level key read into adEffectiveMinutes.
     */
    private static final String TAG_AD_EFFECTIVE_TIME = "ad_effective_time";

    /**
     * Parses AppSettings.getAdContext() and rebuilds each placement field. When the context is
     * null, nothing in the try block runs. When it is malformed, the JSONObject constructor throws
     * before any field is assigned. In both cases adEffectiveMinutes and the fields keep their
     * previous values, and the finally block then fills null fields. For missing keys the opt*
     * getters return null or an empty string, which the config constructors treat as no ad types
     * and no entries rather than as errors.
     */
    @SuppressWarnings("ConstantConditions")
    private void loadConfigs() {
        Logger2.v("AdConfigs", "readAdConfigs");

        try {
            // A null return skips parsing entirely, so only the defaults in finally fill empty
            // fields.
            String jsondata = AppSettings.getAdContext();
            if (jsondata != null) {
                Logger2.v("AdConfigs", "AdConfigs: " + jsondata);
                JSONObject adJsonArray = new JSONObject(jsondata);
                adEffectiveMinutes = adJsonArray.optInt(TAG_AD_EFFECTIVE_TIME, 5);
                // Key names differ from placement names. For example, JINGPIN reads touch_order
                // and touch, HOME_THIRD_ICON reads second_icon2_order and second_icon2, and
                // DISCOVERY_BANNER reads find_order and find.
                splashConfig = new LocalPlacementConfig(AdPlacement.SPLASH, adJsonArray.optString(TAG_FIRST_SCREEN_ORDER), adJsonArray.optJSONArray(TAG_FIRST_SCREEN));
                jingpinConfig = new RecommendPlacementConfig(AdPlacement.JINGPIN, adJsonArray.optString(TAG_TOUCH_ORDER), adJsonArray.optJSONArray(TAG_TOUCH));
                homeIconConfig = new RecommendPlacementConfig(AdPlacement.HOME_ICON, adJsonArray.optString(TAG_ICON_ORDER), adJsonArray.optJSONArray(TAG_ICON));
                homeSecondIconConfig = new RecommendPlacementConfig(AdPlacement.HOME_SECOND_ICON, adJsonArray.optString(TAG_SECOND_ICON_ORDER), adJsonArray.optJSONArray(TAG_SECOND_ICON));
                homeThirdIconConfig = new RecommendPlacementConfig(AdPlacement.HOME_THIRD_ICON, adJsonArray.optString(TAG_SECOND_ICON2_ORDER), adJsonArray.optJSONArray(TAG_SECOND_ICON2));
                redPointConfig = new RecommendPlacementConfig(AdPlacement.REDPOINT, adJsonArray.optString(TAG_REDPOINT_ORDER), adJsonArray.optJSONArray(TAG_REDPOINT));
                homeBannerConfig = new RecommendPlacementConfig(AdPlacement.HOME_BANNER, adJsonArray.optString(TAG_FIRST_SCREEN_BANNER_ORDER), adJsonArray.optJSONArray(TAG_FIRST_SCREEN_BANNER));
                discoveryBannerConfig = new RecommendPlacementConfig(AdPlacement.DISCOVERY_BANNER, adJsonArray.optString(TAG_FIND_ORDER), adJsonArray.optJSONArray(TAG_FIND));
                // The share banners and the share popup also pass their *_extends object.
                // LocationPlacementConfig reads a location from it, and LimitedPlacementConfig
                // reads show_number and space_time. A missing object is passed as null, so the
                // subclass defaults apply.
                shareBanner1Config = new LocationPlacementConfig(AdPlacement.SAVESHARE_BANNER_1, adJsonArray.optString(TAG_SHARE_PAGE_ORDER), adJsonArray.optJSONArray(TAG_SHARE_PAGE), adJsonArray.optJSONObject(TAG_SHARE_PAGE_EXTENDS));
                shareBanner2Config = new LocationPlacementConfig(AdPlacement.SAVESHARE_BANNER_2, adJsonArray.optString(TAG_SHARE_PAGE_SECOND_ORDER), adJsonArray.optJSONArray(TAG_SHARE_PAGE_SECOND), adJsonArray.optJSONObject(TAG_SHARE_PAGE_SECOND_EXTENDS));
                sharePopUpConfig = new SharePopupPlacementConfig(AdPlacement.SAVESHARE_POP_UP, adJsonArray.optString(TAG_FULL_SCREEN_ORDER), adJsonArray.optJSONArray(TAG_FULL_SCREEN), adJsonArray.optJSONObject(TAG_FULL_SCREEN_EXTENDS));
                imagePickerBannerConfig = new LocalPlacementConfig(AdPlacement.IMAGE_PICKER_BANNER, adJsonArray.optString(TAG_IMAGE_PICKER_ORDER), adJsonArray.optJSONArray(TAG_IMAGE_PICKER));
                // Every beautify banner takes the same type string from use_case_order but its own
                // array from the use_case object, looked up by the sub-key given here. A missing
                // sub-key passes null, which gives a config with no items.
                beautifyEntryBannerConfig = new RecommendPlacementConfig(AdPlacement.BEAUTIFY_ENTRY_BANNER, adJsonArray.optString(TAG_USE_CASE_ORDER), getUseCaseArray(adJsonArray, "meihua"));
                beautifyLipstickBannerConfig = new RecommendPlacementConfig(AdPlacement.BEAUTIFY_LIPSTICK_BANNER, adJsonArray.optString(TAG_USE_CASE_ORDER), getUseCaseArray(adJsonArray, "chuncai"));
                beautifyBrushBannerConfig = new RecommendPlacementConfig(AdPlacement.BEAUTIFY_BRUSH_BANNER, adJsonArray.optString(TAG_USE_CASE_ORDER), getUseCaseArray(adJsonArray, "saihong"));
                beautifyCooleyeBannerConfig = new RecommendPlacementConfig(AdPlacement.BEAUTIFY_COOLEYE_BANNER, adJsonArray.optString(TAG_USE_CASE_ORDER), getUseCaseArray(adJsonArray, "meitong"));
                beautifyEyelashBannerConfig = new RecommendPlacementConfig(AdPlacement.BEAUTIFY_EYELASH_BANNER, adJsonArray.optString(TAG_USE_CASE_ORDER), getUseCaseArray(adJsonArray, "jiemao"));
                beautifyEyelineBannerConfig = new RecommendPlacementConfig(AdPlacement.BEAUTIFY_EYELINE_BANNER, adJsonArray.optString(TAG_USE_CASE_ORDER), getUseCaseArray(adJsonArray, "yanxian"));
                beautifyFoundationBannerConfig = new RecommendPlacementConfig(AdPlacement.BEAUTIFY_FOUNDATION_BANNER, adJsonArray.optString(TAG_USE_CASE_ORDER), getUseCaseArray(adJsonArray, "fendi"));
                beautifyHairBannerConfig = new RecommendPlacementConfig(AdPlacement.BEAUTIFY_HAIR_BANNER, adJsonArray.optString(TAG_USE_CASE_ORDER), getUseCaseArray(adJsonArray, "hair"));
                beautifyEyeshadowBannerConfig = new RecommendPlacementConfig(AdPlacement.BEAUTIFY_EYESHADOW_BANNER, adJsonArray.optString(TAG_USE_CASE_ORDER), getUseCaseArray(adJsonArray, "eyeshadow"));
                exitAppConfig = new RecommendPlacementConfig(AdPlacement.EXIT_APP, adJsonArray.optString(TAG_QUIT_APP_ORDER), adJsonArray.optJSONArray(TAG_QUIT_APP));
                welcomePageConfig = new WelcomePopupPlacementConfig(AdPlacement.WELCOME_PAGE_POP_UP, adJsonArray.optString(TAG_FIRST_POPUP_ORDER), adJsonArray.optJSONArray(TAG_FIRST_POPUP), adJsonArray.optJSONObject(TAG_FIRST_POPUP_EXTENDS));
                welcomeFilterConfig = new WelcomePopupPlacementConfig(AdPlacement.WELCOME_FILTER_POP_UP, adJsonArray.optString(TAG_FILTER_POPUP_ORDER), adJsonArray.optJSONArray(TAG_FILTER_POPUP), adJsonArray.optJSONObject(TAG_FILTER_POPUP_EXTENDS));
                // The incentive placements take nothing from the JSON. They get the type string
                // "d" on Google Play builds and an empty string otherwise, which parseAdTypes
                // turns into no ad types, plus an empty item array.
                incentiveAd1Config = new RecommendPlacementConfig(AdPlacement.INCENTIVE_AD_1, (AppConfig.IS_GOOGLE_PLAY ? "d" : ""), new JSONArray());
                incentiveAd2Config = new RecommendPlacementConfig(AdPlacement.INCENTIVE_AD_2, (AppConfig.IS_GOOGLE_PLAY ? "d" : ""), new JSONArray());
                incentiveAd3Config = new RecommendPlacementConfig(AdPlacement.INCENTIVE_AD_3, (AppConfig.IS_GOOGLE_PLAY ? "d" : ""), new JSONArray());
            }
        } catch (JSONException e) {
            // A malformed context is only printed; the finally block still runs and fills the
            // defaults.
            e.printStackTrace();
        } finally {
            //set defaults for any placement that was not loaded
            if (splashConfig == null) {
                // Each default here has an empty item array, and several have an empty type
                // string, so the config exists but has no ad types or entries. For every placement
                // filled here, getConfig no longer returns null after a load.
                splashConfig = new LocalPlacementConfig(AdPlacement.SPLASH, "", new JSONArray());
            }
            if (jingpinConfig == null) {
                jingpinConfig = new RecommendPlacementConfig(AdPlacement.JINGPIN, "", new JSONArray());
            }
            if (homeIconConfig == null) {
                // Defaults depend on the build flag: Google Play builds get the two-code string
                // "d8" and others the single code "7". parseAdTypes turns each character into one
                // AdType.
                homeIconConfig = new RecommendPlacementConfig(AdPlacement.HOME_ICON, (AppConfig.IS_GOOGLE_PLAY ? "d8" : "7"), new JSONArray());
            }
            if (homeSecondIconConfig == null) {
                homeSecondIconConfig = new RecommendPlacementConfig(AdPlacement.HOME_SECOND_ICON, (AppConfig.IS_GOOGLE_PLAY ? "d8" : "7"), new JSONArray());
            }
            if (homeThirdIconConfig == null) {
                homeThirdIconConfig = new RecommendPlacementConfig(AdPlacement.HOME_THIRD_ICON, "", new JSONArray());
            }
            if (redPointConfig == null) {
                redPointConfig = new RecommendPlacementConfig(AdPlacement.REDPOINT, "", new JSONArray());
            }
            if (homeBannerConfig == null) {
                homeBannerConfig = new RecommendPlacementConfig(AdPlacement.HOME_BANNER, (AppConfig.IS_GOOGLE_PLAY ? "d8" : "c"), new JSONArray());
            }
            if (discoveryBannerConfig == null) {
                discoveryBannerConfig = new RecommendPlacementConfig(AdPlacement.DISCOVERY_BANNER, (AppConfig.IS_GOOGLE_PLAY ? "d8" : "c"), new JSONArray());
            }
            if (shareBanner1Config == null) {
                // Defaulted share configs get a null extends object, so the share banners keep
                // location -1 and the popup keeps show number 3 and space time 2.
                shareBanner1Config = new LocationPlacementConfig(AdPlacement.SAVESHARE_BANNER_1, (AppConfig.IS_GOOGLE_PLAY ? "d8" : "c"), new JSONArray(), null);
            }
            if (sharePopUpConfig == null) {
                sharePopUpConfig = new SharePopupPlacementConfig(AdPlacement.SAVESHARE_POP_UP, (AppConfig.IS_GOOGLE_PLAY ? "d8" : ""), new JSONArray(), null);
            }
            if (shareBanner2Config == null) {
                shareBanner2Config = new LocationPlacementConfig(AdPlacement.SAVESHARE_BANNER_2, (AppConfig.IS_GOOGLE_PLAY ? "d8" : "7"), new JSONArray(), null);
            }
            if (imagePickerBannerConfig == null) {
                imagePickerBannerConfig = new LocalPlacementConfig(AdPlacement.IMAGE_PICKER_BANNER, "", new JSONArray());
            }
            if (exitAppConfig == null) {
                exitAppConfig = new RecommendPlacementConfig(AdPlacement.EXIT_APP, (AppConfig.IS_GOOGLE_PLAY ? "d8" : "7"), new JSONArray());
            }
            // These incentive defaults match what the try block assigns, so the incentive
            // placements come out the same whether or not the context parsed.
            if (incentiveAd1Config == null) {
                incentiveAd1Config = new RecommendPlacementConfig(AdPlacement.INCENTIVE_AD_1, (AppConfig.IS_GOOGLE_PLAY ? "d" : ""), new JSONArray());
            }
            // Welcome popup defaults pass a null extends object, keeping LimitedPlacementConfig's
            // show number 3 and space time 2.
            if (welcomePageConfig == null) {
                welcomePageConfig = new WelcomePopupPlacementConfig(AdPlacement.WELCOME_PAGE_POP_UP, (AppConfig.IS_GOOGLE_PLAY ? "d" : ""), new JSONArray(), null);
            }
            if (welcomeFilterConfig == null) {
                welcomeFilterConfig = new WelcomePopupPlacementConfig(AdPlacement.WELCOME_FILTER_POP_UP, (AppConfig.IS_GOOGLE_PLAY ? "d" : ""), new JSONArray(), null);
            }
            if (incentiveAd2Config == null) {
                incentiveAd2Config = new RecommendPlacementConfig(AdPlacement.INCENTIVE_AD_2, (AppConfig.IS_GOOGLE_PLAY ? "d" : ""), new JSONArray());
            }
            if (incentiveAd3Config == null) {
                incentiveAd3Config = new RecommendPlacementConfig(AdPlacement.INCENTIVE_AD_3, (AppConfig.IS_GOOGLE_PLAY ? "d" : ""), new JSONArray());
            }
        }

    }

    /**
     * Looks up one beautify banner's items: the use_case object holds one array per sub-key, so
     * {"use_case":{"hair":[...]}} gives the array for "hair". Returns null when the root is null,
     * when use_case is missing or not an object, or when the sub-key is missing or not an array.
     */
    private JSONArray getUseCaseArray(JSONObject jsonObject, String useCase) {
        if (jsonObject != null) {
            JSONObject categories = jsonObject.optJSONObject(TAG_USE_CASE);
            if (categories != null) {
                return categories.optJSONArray(useCase);
            }
        }
        return null;
    }

}
