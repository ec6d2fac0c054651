package cn.garrilix.motu.download;

import android.content.Context;
import android.text.TextUtils;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.UpdateSettings;
import cn.garrilix.lib.logging.PackageUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app update as the update check announces it: version, notes, APK address and its check
 * string, and the partner app offered with it (the "switch option"). Travels in intents as a
 * Serializable and is kept in the "setting_update" preferences as a JSON string.
 */
public class AppDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /** -1: check failed, 0: no newer version, 1: a newer version is available. */
    public int state = 0;
    public String description;
    public String downloadUrl;
    public int packageSize;
    public long limitCount;

    private int versionCode;
    private String encryptedString;
    private boolean autoDownload;
    private int updateType;
    private AppSwitchOption switchOption;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getEncryptedString() {
        return encryptedString;
    }

    public void setEncryptedString(String encryptedString) {
        this.encryptedString = encryptedString;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getUpdateInfo() {
        return "version " + versionCode + ": " + description;
    }

    /** The partner app offered with this update, or null when there is none. */
    public AppSwitchOption getSwitchOption() {
        return switchOption;
    }

    /**
     * Reads the partner app from the bind-download answer's "data" object; without a download
     * address there is no partner app.
     */
    public void parsePartnerData(Context context, JSONObject rawJson) {
        JSONObject data = rawJson == null ? null : rawJson.optJSONObject("data");
        switchOption = data == null ? null : AppSwitchOption.fromJson(data);
    }

    /**
     * The partner app is fetched with the update when there is one, this build is not the Google
     * Play one, it is not installed yet and the user did not untick it for this version.
     */
    public boolean shouldDownloadPartnerApp(Context context) {
        return switchOption != null && !TextUtils.isEmpty(switchOption.mPackageName)
                && !AppConfig.IS_GOOGLE_PLAY
                && !PackageUtils.isPackageInstalled(context, switchOption.mPackageName)
                && UpdateSettings.getInstance(context).getIgnoredPartnerVersion() != versionCode;
    }

    public String serialize() {
        try {
            JSONObject json = new JSONObject();
            json.put("state", state).put("description", description).put("download_url", downloadUrl)
                    .put("size", packageSize).put("limit_count", limitCount)
                    .put("version", versionCode).put("encrypted_string", encryptedString)
                    .put("auto_download", autoDownload).put("update_type", updateType);
            if (switchOption != null) {
                json.put("partner", switchOption.toJson());
            }
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** False, leaving this detail unchanged, for null or a string serialize() did not make. */
    public boolean deserialize(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(text);
            versionCode = json.getInt("version");
            state = json.optInt("state");
            description = json.optString("description", null);
            downloadUrl = json.optString("download_url", null);
            packageSize = json.optInt("size");
            limitCount = json.optLong("limit_count");
            encryptedString = json.optString("encrypted_string", null);
            autoDownload = json.optBoolean("auto_download");
            updateType = json.optInt("update_type");
            JSONObject partner = json.optJSONObject("partner");
            switchOption = partner == null ? null : AppSwitchOption.fromJson(partner);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The partner app: its name, package, APK address, icon, APK check string and offer text. */
    public static class AppSwitchOption implements Serializable {
        private static final long serialVersionUID = 1L;

        public String mAppName;
        public String mPackageName;
        public String mDownUrl;
        public String mIconUrl;
        public String mEncryptedString;
        public String mDownloadDesc;

        static AppSwitchOption fromJson(JSONObject json) {
            String url = json.optString("download_url", null);
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            AppSwitchOption option = new AppSwitchOption();
            option.mDownUrl = url;
            option.mAppName = json.optString("app_name", null);
            option.mPackageName = json.optString("package_name", null);
            option.mIconUrl = json.optString("icon_url", null);
            option.mEncryptedString = json.optString("encrypted_string", null);
            option.mDownloadDesc = json.optString("download_desc", null);
            return option;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("download_url", mDownUrl).put("app_name", mAppName)
                    .put("package_name", mPackageName).put("icon_url", mIconUrl)
                    .put("encrypted_string", mEncryptedString).put("download_desc", mDownloadDesc);
        }
    }
}
