/*
 * Read-only configuration: a store-build constant, three boolean switches read from string
 * resources, and the app's version name and code from PackageManager. Each reader that takes a
 * Context returns its default when the Context is null.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.photowonder.R;

public final class AppConfig {
    // IS_GOOGLE_PLAY 是否是谷歌发布版本
    public static final boolean IS_GOOGLE_PLAY = "googleplay".equals("googleplay");
    
    /**
     * True only when the resource string equals "true", ignoring case, and false for a null
     * context. The other two switch readers follow the same rule with their own resources.
     */
    public static boolean isFeatureOcEnabled(Context context) {
        boolean result = false;
        if (context != null) {
            String ocString = context.getResources()
                    .getString(R.string.oc);
            result = "true".equalsIgnoreCase(ocString);
        }
        return result;
    }
    
    public static boolean isFeatureQiEnabled(Context context) {
        boolean result = false;
        if (context != null) {
            String strQi = context.getResources()
                    .getString(R.string.qi);
            result = "true".equalsIgnoreCase(strQi);
        }
        return result;
    }
    
    public static boolean isFeatureQjEnabled(Context context) {
        boolean result = false;
        if (context != null) {
            String strQj = context.getResources()
                    .getString(R.string.qj);
            result = "true".equalsIgnoreCase(strQj);
        }
        return result;
    }
    
    /**
     * Falls back to "0.0.0" when context is null or the package lookup throws
     * NameNotFoundException.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "0.0.0";
        if (null != context) {
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e1) {
            }
        }
        return versionName;
    }
    
    /**
     * Same lookup as getAppVersionName, defaulting to 0.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        if (null != context) {
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e1) {
            }
        }
        return versionCode;
    }
    
    /**
     * True only when IS_GOOGLE_PLAY holds and AppSettings.isAdRemoved() returns true.
     */
    public static boolean isGooglePlayAndMc() {
        return IS_GOOGLE_PLAY && AppSettings.isAdRemoved();
    }
}
