package cn.garrilix.lib.utils;

import android.content.Context;

/** Name the share code uses for cn.garrilix.lib.logging.PackageUtils. */
public class PackageUtils {

    public static boolean isInstalled(Context context, String packageName) {
        return cn.garrilix.lib.logging.PackageUtils.isPackageInstalled(context, packageName);
    }
}
