/*
 * Supplies the network library's AppInfoProvider with app and device values: identifiers, version,
 * channel, locale, network state and login token. Most methods accept a null Context and fall back
 * to the application context. getApiKey, getAppId, getMac, getBduss and isLogEnabled ignore the
 * argument and read fixed or static values.
 */
package cn.garrilix.motu.photowonder;

import android.content.Context;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.lib.VersionUtils;
import cn.garrilix.lib.client.ClientInfo;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.network.AppInfoProvider;
import cn.garrilix.motu.cloudpush.PushPreferences;
import cn.garrilix.motu.download.NetworkUtils;

import com.baidu.android.device.id.CuidProvider;
import com.baidu.network.AuthState;
import com.baidu.network.UrlConstants;

public class NetworkParamProvider implements AppInfoProvider {

    @Override
    public Context getContext() {
        // Serves as the fallback for every null ctx below, so PhotoWonderApplication must exist
        // before these methods run.
        return PhotoWonderApplication.getInstance().getApplicationContext();
    }

    @Override
    public String getApiKey(Context ctx) {
        return "";
    }

    @Override
    public String getAppId(Context ctx) {
        return UrlConstants.appId;
    }

    @Override
    public String getLanguage(Context ctx) {
        Context context = (ctx == null ? getContext() : ctx);
        return DeviceUtils.getLocale(context);
    }

    @Override
    public String getVersionCode(Context ctx) {
        Context context = (ctx == null ? getContext() : ctx);
        // The numeric version code is converted because the interface returns strings.
        return String.valueOf(VersionUtils.getVersionCode(context));
    }

	@Override
	public String getChannel(Context ctx) {
		Context context = (ctx == null ? getContext() : ctx);
		return ClientInfo.getChannel(context);
	}

	@Override
	public String getChannelId(Context ctx) {
		Context context = (ctx == null ? getContext() : ctx);
		return PushPreferences.getPushChannelId(context);
	}

	@Override
	public String getGuid(Context ctx) {
		Context context = (ctx == null ? getContext() : ctx);
		return ClientInfo.getInstance(context).guid;
	}

	@Override
	public String getImei(Context ctx) {
		Context context = (ctx == null ? getContext() : ctx);
		return ClientInfo.getInstance(context).getImei(context);
	}

	@Override
	public String getMac(Context ctx) {
		// Reads the MAC address cached by the AppInfo singleton rather than querying the passed
		// context.
		return AppInfo.getInstance().getMacAddress2();
	}

	@Override
	public String getVersion(Context ctx) {
		Context context = (ctx == null ? getContext() : ctx);
		return AppConfig.getAppVersionName(context);
	}

	@Override
	public String getBduss(Context ctx) {
		// Returns whatever AuthState holds at call time, so the value follows the current sign-in
		// state.
		return AuthState.bduss;
	}

	@Override
	public boolean isNetworkAvailable(Context ctx) {
		Context context = (ctx == null ? getContext() : ctx);
		// Availability here means background data is enabled, read through the application
		// context.
		return NetworkUtils.isBackgroundDataEnabled(context.getApplicationContext());
	}

	@Override
	public String getCuid(Context ctx) {
		Context context = (ctx == null ? getContext() : ctx);
		String cuid = "";
		try{
			// A SecurityException from CuidProvider is swallowed, and the empty default is
			// returned.
			cuid = CuidProvider.getCuid(context);
		}catch(SecurityException e){
		}
		return cuid;
	}

	@Override
	public String getNetType(Context ctx) {
		Context context = (ctx == null ? getContext() : ctx);
		return NetworkUtils.getNetworkTypeName(context);
	}

	@Override
	public boolean isLogEnabled(Context ctx) {
		return Logger2.isEnabled();
	}

}
