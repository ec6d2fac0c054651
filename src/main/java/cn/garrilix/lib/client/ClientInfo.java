package cn.garrilix.lib.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.garrilix.lib.DeviceIdUtils;
import cn.garrilix.lib.channel.ChannelUtils;

import java.util.UUID;

/** Identity of this install sent with network requests. */
public class ClientInfo {

    private static ClientInfo instance;

    /** Random id made on first use and kept in the default preferences ("app_guid"). */
    public final String guid;

    private ClientInfo(Context context) {
        // Same key as motu.photowonder.AppInfo, so both report one id for the install.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = preferences.getString("app_guid", "");
        if (TextUtils.isEmpty(value)) {
            value = UUID.randomUUID().toString();
            preferences.edit().putString("app_guid", value).commit();
        }
        guid = value;
    }

    public static synchronized ClientInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ClientInfo(context.getApplicationContext());
        }
        return instance;
    }

    public static String getChannel(Context context) {
        return ChannelUtils.getChannel(context);
    }

    public String getImei(Context context) {
        return DeviceIdUtils.getImei(context);
    }
}
