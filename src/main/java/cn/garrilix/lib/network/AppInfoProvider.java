/*
 * Supplies the app identity, channel, device identifiers, BDUSS value, network type, availability
 * and logging switch. VolleyHttpWorker reads it through a static field to fill common parameters
 * and a cookie, choose caching and gate logging. Its getContext is used both as a fallback context
 * and as an allowed non-Activity context.
 */
package cn.garrilix.lib.network;

import android.content.Context;

public interface AppInfoProvider {

    public String getAppId(Context context);
    public String getVersion(Context context);
    public String getVersionCode(Context context);
    public String getChannel(Context context);
    public String getChannelId(Context context);
    public String getLanguage(Context context);
    public String getApiKey(Context context);
    public String getGuid(Context context);
    public String getNetType(Context context);
    public String getBduss(Context context);
    public String getImei(Context context);
    public String getMac(Context context);
    public String getCuid(Context context);
    public Context getContext();
    public boolean isLogEnabled(Context context);

    public boolean isNetworkAvailable(Context context);

}
