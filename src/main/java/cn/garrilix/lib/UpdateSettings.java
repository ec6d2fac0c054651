/*
 * Singleton over the private "setting_update" SharedPreferences file, which holds update and
 * partner-app download state. Each setter writes or removes one key with commit(), and the
 * matching getter reads the same key with a default when it is unset. AppDetail values are stored
 * as their serialize() string.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garrilix.motu.download.AppDetail;

public class UpdateSettings {
    private static UpdateSettings instance;
    private Context appContext;
    private SharedPreferences prefs;
    
    private UpdateSettings(Context context) {
        appContext = context;
        prefs = appContext.getSharedPreferences("setting_update",
                Context.MODE_PRIVATE);
    }
    
    /**
     * synchronized so that concurrent first calls build one instance; only the first caller's
     * context is used, reduced to its application context.
     */
    public synchronized static UpdateSettings getInstance(Context context) {
        if (null == instance) {
            instance = new UpdateSettings(context.getApplicationContext());
        }
        return instance;
    }
    
    public void setDownloadPartnerEnabled(boolean enabled) {
        // commit() writes synchronously on the calling thread before returning.
        prefs.edit().putBoolean("download_partner_app", enabled).commit();
    }
    
    public boolean isDownloadPartnerEnabled() {
        return prefs.getBoolean("download_partner_app", false);
    }
    
    public void setPhotowonderEtag(String enabled) {
        prefs.edit().putString("photowonder_apk_etag", enabled).commit();
    }
    
    public String getPhotowonderEtag() {
        return prefs.getString("photowonder_apk_etag", null);
    }
    
    public void setUpdateCheckTime(long time) {
        prefs.edit().putLong("update_check_time", time).commit();
    }
    
    public long getUpdateCheckTime() {
        return prefs.getLong("update_check_time", 0);
    }
    
    public void setDownloadUpdateVersion(int version) {
        prefs.edit().putInt("download_update_app_version", version).commit();
    }
    
    public int getDownloadUpdateVersion() {
        return prefs.getInt("download_update_app_version", 0);
    }
    
    public void setDownloadedPartnerApp(String appPackageName) {
        prefs.edit().putString("downloaded_partner_app", appPackageName).commit();
    }
    
    public String getDownloadedPartnerApp() {
        return prefs.getString("downloaded_partner_app", "");
    }
    
    /**
     * null removes the stored key instead of storing an empty value.
     */
    public void setUpdateDetail(AppDetail appDetail) {
        
        if (appDetail == null) {
            prefs.edit().remove("update_appdetail").commit();
            return;
        }
        prefs.edit().putString("update_appdetail", appDetail.serialize()).commit();
    }
    
    /**
     * Returns the new AppDetail only when deserialize accepts the stored string, which is null
     * when the key is absent; otherwise returns null.
     */
    public AppDetail getUpdateDetail() {
        String appDetailStr = prefs.getString("update_appdetail", null);
        AppDetail appDetail = new AppDetail();
        if (appDetail.deserialize(appDetailStr)) {
            return appDetail;
        }
        
        return null;
    }
    
    public void setIgnoredPartnerVersion(AppDetail appDetail) {
        // Stores only the version code of appDetail, so appDetail must not be null.
        prefs.edit().putInt("ignore_partner_apk_for_version", appDetail.getVersionCode()).commit();
    }
    
    public void clearIgnoredPartnerVersion(AppDetail appDetail) {
        // Writes -1 regardless of appDetail; a key that was never written reads as 0 instead.
        prefs.edit().putInt("ignore_partner_apk_for_version", -1).commit();
    }
    
    public int getIgnoredPartnerVersion() {
        return prefs.getInt("ignore_partner_apk_for_version", 0);
    }
}
