/*
 * Reads the push channel id from the app's default SharedPreferences and returns null if none is
 * stored.
 */
package cn.garrilix.motu.cloudpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 推送相关配置的读取
 */
public class PushPreferences {
	public static String getPushChannelId(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString("push_channel_id", null);
	}
}
