package cn.garrilix.lib.channel;

import android.content.Context;

/** Name the editor uses for ChannelUtils.getChannel. */
public class ChannelHelper {

    public static String getChannel(Context context) {
        return ChannelUtils.getChannel(context);
    }
}
