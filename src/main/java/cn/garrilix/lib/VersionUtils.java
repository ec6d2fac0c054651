package cn.garrilix.lib;

import android.content.Context;

/** Name the update and network code use for AppConfig's version code. */
public class VersionUtils {

    public static int getVersionCode(Context context) {
        return AppConfig.getAppVersionCode(context);
    }
}
