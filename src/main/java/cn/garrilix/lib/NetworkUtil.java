package cn.garrilix.lib;

import android.content.Context;

import com.baidu.scenery.dispatcher.SceneryHelper;

public class NetworkUtil {

    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        return SceneryHelper.isNetworkAvailable(context);
    }
}
