/*
 * Describes each advertising slot in the app with three values: a cache path segment, a
 * human-readable event label and the activity that hosts the slot. Each constant is built through
 * the single constructor, and the getters expose these values unchanged. Several constants share a
 * cache path, so code that builds keys from the path cannot tell them apart by path alone. Two
 * predicates group the share-page banners and the incentive ads. toString returns the event label,
 * so the label appears wherever a placement is printed or concatenated.
 */
package cn.garrilix.motu.advertisement.config;

import android.app.Activity;

import cn.garrilix.motu.advertisement.activity.IncentiveAdvertisementActivity;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.photonow.ResultPageActivity;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.photowonder.SplashActivity;
import cn.garrilix.motu.photowonder.WelcomeActivity;

public enum AdPlacement {
    /**
     * Fallback slot: its cache path is the literal text "null", its label is empty and it has no
     * host activity, so getActivityClass returns null and toString returns an empty string.
     */
    DEFAULT("null", "", null),
    // 开屏
    SPLASH("first_screen", "开屏广告", SplashActivity.class),
    // 退出
    EXIT_APP("exit_app", "退出屏广告", WelcomeActivity.class),
    // 首页广告
    WELCOME_PAGE_POP_UP("first_popup_order", "首页弹窗广告", WelcomeActivity.class),
    /**
     * Same cache path as WELCOME_PAGE_POP_UP, so for an equal index both placements build the same
     * cache key.
     */
    WELCOME_FILTER_POP_UP("first_popup_order", "滤镜弹窗广告", WelcomeActivity.class),
    // 首页运营位：Icon
    HOME_ICON("icon", "首页Icon", WelcomeActivity.class),
    // 首页运营位：第二屏icon
    HOME_SECOND_ICON("second_icon", "首页第二屏Icon", WelcomeActivity.class),
    HOME_THIRD_ICON("second_icon2", "首页第二屏Icon2", WelcomeActivity.class),
    // banner
    HOME_BANNER("home_banner", "首页Banner", WelcomeActivity.class),
    DISCOVERY_BANNER("discovery_banner", "发现页Banner", WelcomeActivity.class),
    // 首页运营位：红心
    JINGPIN("jingpin", "首页红心", WelcomeActivity.class),
    // 首页运营位：小红点
    REDPOINT("red_point", "首页红点", WelcomeActivity.class),
    // 分享页
    SAVESHARE_BANNER_1("share_page", "分享页Banner", ResultPageActivity.class),
    /**
     * Not counted by isSaveShareBanner, which only covers the two banner constants.
     */
    SAVESHARE_POP_UP("full_screen_order", "分享页全屏广告", ResultPageActivity.class),
    SAVESHARE_BANNER_2("share_page_second", "分享页Banner2", ResultPageActivity.class),
    // 选图页
    IMAGE_PICKER_BANNER("image_picker", "选图页Banner", ImagePickerActivity.class),
    // 激励广告
    INCENTIVE_AD_1("incentive", "激励广告1", IncentiveAdvertisementActivity.class),
    /**
     * All three incentive placements share the "incentive" cache path; only their labels differ.
     */
    INCENTIVE_AD_2("incentive", "激励广告2", IncentiveAdvertisementActivity.class),
    INCENTIVE_AD_3("incentive", "激励广告3", IncentiveAdvertisementActivity.class),
    /**
     * Every BEAUTIFY_* placement shares the "use_case" cache path, so the cache key alone cannot
     * tell them apart.
     */
    BEAUTIFY_ENTRY_BANNER("use_case", "美化页面入口Banner", PhotoWonder.class),
    BEAUTIFY_LIPSTICK_BANNER("use_case", "美化页面唇彩Banner", PhotoWonder.class),
    BEAUTIFY_BRUSH_BANNER("use_case", "美化页面腮红Banner", PhotoWonder.class),
    BEAUTIFY_COOLEYE_BANNER("use_case", "美化页面美瞳Banner", PhotoWonder.class),
    BEAUTIFY_EYELASH_BANNER("use_case", "美化页面睫毛Banner", PhotoWonder.class),
    BEAUTIFY_EYELINE_BANNER("use_case", "美化页面眼线Banner", PhotoWonder.class),
    BEAUTIFY_EYESHADOW_BANNER("use_case", "美化页面眼影Banner", PhotoWonder.class),
    BEAUTIFY_FOUNDATION_BANNER("use_case", "美化页面粉底Banner", PhotoWonder.class),
    BEAUTIFY_HAIR_BANNER("use_case", "美化页面染发Banner", PhotoWonder.class),
    ;

    /**
     * Path segment placed between the library cache prefix and an index when
     * RecommendItem.buildCacheKey builds a key.
     */
    private final String mCachePath;
    private final String mEventLabel;
    /**
     * Null only for DEFAULT.
     */
    private final Class<? extends Activity> mActivityClass;

    AdPlacement(String cachePath, String eventLabel, Class<? extends Activity> targetActivityClass) {
        mCachePath = cachePath;
        mEventLabel = eventLabel;
        mActivityClass = targetActivityClass;
    }

    public String getCachePath() {
        return mCachePath;
    }

    public String getEventLabel() {
        return mEventLabel;
    }

    public Class<? extends Activity> getActivityClass() {
        return mActivityClass;
    }

    public boolean isSaveShareBanner() {
        return this == SAVESHARE_BANNER_1 || this == SAVESHARE_BANNER_2;
    }

    public boolean isIncentiveAd() {
        return this == INCENTIVE_AD_1 || this == INCENTIVE_AD_2 || this == INCENTIVE_AD_3;
    }

    /**
     * Returns the label, not the constant name; use name() when the identifier is needed.
     */
    @Override
    public String toString() {
        return getEventLabel();
    }

}
