package cn.garrilix.lib;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/** What the device is: its language and region, phone or tablet, and what it can do. */
public class DeviceUtils {

    private static Locale getCurrentLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        return locale != null ? locale : Locale.getDefault();
    }

    /** Language code of the device locale, for example "zh", "en", "ko". */
    public static String getLanguageCode(Context context) {
        return getCurrentLocale(context).getLanguage();
    }

    /** Language and country of the device locale, for example "zh_CN" or "en" when no country. */
    public static String getLocale(Context context) {
        return getCurrentLocale(context).toString();
    }

    /** Alias of getLocale, the language sent in web page URLs. */
    public static String getLanguage(Context context) {
        return getLocale(context);
    }

    public static boolean isChineseLocale(Context context) {
        return "zh".equals(getLanguageCode(context));
    }

    public static boolean isKoreanLocale(Context context) {
        return "ko".equals(getLanguageCode(context));
    }

    /**
     * Upper-case country of the SIM card, else of the network, else of the device locale; ""
     * when none is known.
     */
    private static String getCountry(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = getCurrentLocale(context).getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /** Mainland China, by SIM, network or locale country. */
    public static boolean isChinaRegion(Context context) {
        return "CN".equals(getCountry(context));
    }

    /**
     * Devices where the western social networks can't be used (mainland China): they are offered
     * no Facebook, Twitter or email sharing.
     */
    public static boolean isRestrictedDevice(Context context) {
        return isChinaRegion(context);
    }

    /** Korea, where Kakao is the main messenger. */
    public static boolean isKakaoDevice(Context context) {
        return "KR".equals(getCountry(context));
    }

    /** Japan, Taiwan and Thailand, where Line is the main messenger. */
    public static boolean isLineDevice(Context context) {
        String country = getCountry(context);
        return "JP".equals(country) || "TW".equals(country) || "TH".equals(country);
    }

    /** The device has a phone radio. */
    public static boolean isPhoneAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** Screen size large or bigger. */
    public static boolean isTabletDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /** The material store needs external storage to keep what it downloads. */
    public static boolean isStoreSupported(Context context) {
        return EnvironmentChecker.isReady(context);
    }

    /** A gallery app can show a saved picture (some app opens image/* for viewing). */
    public static boolean isSupported(Context context) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse("file:///sdcard/a.jpg"), "image/*");
        return view.resolveActivity(context.getPackageManager()) != null;
    }
}
