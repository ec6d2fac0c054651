/*
 * Checks once whether a fixed package is installed and keeps the answer in a static Boolean, so
 * later calls skip the lookup.
 */
package cn.garrilix.motu.advertisement.util;

import android.content.Context;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.logging.PackageUtils;

/**
 * 应用是否安装
 */
public class PackageChecker {
    private static Boolean facebookInstalled = null;
    private static Boolean facebookAltInstalled = null;

    public static boolean isFacebookInstalled(Context context) {
        // null means not checked yet; once set, the value is never reset for the life of the
        // process.
        if (facebookInstalled == null) {
            facebookInstalled = PackageUtils.isPackageInstalled(context, "com.facebook.katana");
        }
        Logger2.v("PackageChecker", "checkFacebookPackageExist: " + facebookInstalled);
        return facebookInstalled.booleanValue();
    }
}
