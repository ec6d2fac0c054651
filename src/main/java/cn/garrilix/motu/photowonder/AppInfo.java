/*
 * Lazily builds one shared holder of device and app details taken from the application context:
 * the Wi‑Fi MAC address, a stored per-install GUID, the version name and code, a language string
 * from resources and the Android ID. getInstance creates and fills it on the first call under the
 * class lock. The getters then only return the cached strings.
 */
package cn.garrilix.motu.photowonder;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.garrilix.lib.AppConfig;

import com.baidu.photowonder.R;

import java.util.UUID;

/**
 * Description: manage the information about the application
 */
public class AppInfo{
	/**
	 * Stays null until getInstance succeeds. It is reset to null when init throws, so a later call
	 * tries again.
	 */
	private static AppInfo instance = null;

	private int versionCode;

	private String guid = "";// app guid
	private String macAddress = "";
	private String language = "";
	private String appVersion = "";
	private String androidId = "";

	private AppInfo(){}
	/**
	 * Callers can receive null when initialization failed, because the exception is swallowed
	 * after instance is cleared.
	 */
	public static synchronized AppInfo getInstance(){
		if(null == instance){
			instance = new AppInfo();
			try {
				instance.init(PhotoWonderApplication.getInstance().getApplicationContext());
			} catch (Exception e) {
				instance = null;
				e.printStackTrace();
			}
		}
		return instance;
	}

	private void init(Context context){
		// With no context every field keeps its default, so the getters return empty strings and
		// versionCode stays 0.
		if(null == context){
			Log.e("", "AppInfo-->generateRequestParam-->  context == null");
		} else {
			macAddress = readMacAddress(context);
			guid = loadOrCreateGuid(context);
			appVersion = AppConfig.getAppVersionName(context);
			versionCode = AppConfig.getAppVersionCode(context);
			language = context.getString(R.string.gm);
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	/**
	 * generate a guid if not exist, save in sharedpreferences
	 */
	private String loadOrCreateGuid(Context conetxt) {

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(conetxt);
		String key = "app_guid";
		String value = preferences.getString(key, "");
		// A GUID is created only when the stored value is missing or empty. commit writes
		// synchronously, so later calls and app restarts read back the same value.
		if (TextUtils.isEmpty(value)) {
			value = UUID.randomUUID().toString();
			preferences.edit().putString(key, value).commit();
		}
		return value;
	}

	private String readMacAddress(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();
		// A null or empty address from the Wi‑Fi info becomes an empty string, so callers never
		// see null.
		if(TextUtils.isEmpty(macAddress)||macAddress.equals("")){
			return "";
		}else{
			return macAddress;
		}
	}

	public String getMacAddress2(){
		return macAddress;
	}

	public String getLanguage(){
		return language;
	}

	public String getAppVersion(){
		return appVersion;
	}

}
