package cn.garrilix.lib;

import android.content.Context;

import cn.garrilix.motu.storage.StorageUtils;

public class EnvironmentChecker {

    /** True when external storage is mounted, so a shot can be saved. */
    public static boolean isReady(Context context) {
        return StorageUtils.isSdcardMounted();
    }
}
