package cn.garrilix.lib;

import android.content.Context;

/** Name some screens use for NetworkUtil. */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
