package cn.garrilix.lib.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelUtils {

    /** Channel of builds that name none; AppConfig.IS_GOOGLE_PLAY is built on the same name. */
    public static final String DEFAULT_CHANNEL = "googleplay";

    /**
     * The distribution channel: the manifest meta-data "CHANNEL" of the application, or
     * DEFAULT_CHANNEL when it is missing or can't be read.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                Object channel = meta.get("CHANNEL");
                if (channel != null && channel.toString().length() > 0) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through to the default
        }
        return DEFAULT_CHANNEL;
    }
}
