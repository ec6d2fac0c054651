package cn.garrilix.lib.logging;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.garrilix.lib.DeviceIdUtils;
import com.baidu.scenery.dispatcher.SceneryHelper;

/**
 * Questions about installed apps and this device's identity.
 */
public final class PackageUtils {

    private static final String KEY_POPUP_RECOMMEND_TIME = "popup_recommend_time";

    private PackageUtils() {
    }

    /** True when a package of that name is installed; false for an empty name. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        return SceneryHelper.isPackageInstalled(context, packageName);
    }

    /** The phone's IMEI, or defaultValue when it has none or may not be read. */
    public static String getDeviceIdOrDefault(Context context, String defaultValue) {
        String imei = DeviceIdUtils.getImei(context);
        return TextUtils.isEmpty(imei) ? defaultValue : imei;
    }

    /** Stores when the home screen's recommend popup was last shown (0 = not since confirming). */
    public static void setPopupRecommendTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(KEY_POPUP_RECOMMEND_TIME, time).apply();
    }
}
