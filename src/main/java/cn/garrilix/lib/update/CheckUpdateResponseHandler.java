/*
 * Parses the update-check JSON into an AppDetail, sets its state, and then passes control to
 * onRawResponse for the caller's own handling. A new detail is built on every successful response
 * and exposed through getDetail.
 */
package cn.garrilix.lib.update;

import android.content.Context;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.VersionUtils;
import cn.garrilix.lib.network.JsonResultCallback;
import cn.garrilix.motu.download.AppDetail;

import jp.co.cyberagent.android.gpuimage.camera.f;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateResponseHandler extends JsonResultCallback {
    private Context mContext;
    private AppDetail detail;

    public CheckUpdateResponseHandler(Context context, Object extra) {
        super(extra);
        mContext = context;
    }

    @Override
    protected void onSuccess(int statusCode, JSONObject rawJson, Object extra) {
        f.i("CheckUpdateResponse", "response: " + rawJson);
        detail = new AppDetail();

        try {
            final JSONObject data = rawJson.getJSONObject("data");
            final boolean needUpdate = data.getBoolean("is_need_update");
            // Fields are filled only when the server asks for an update and either the build has
            // IS_GOOGLE_PLAY set or the response has encrypted_string; otherwise the detail keeps
            // AppDetail's defaults.
            if (needUpdate && (AppConfig.IS_GOOGLE_PLAY || data.has("encrypted_string"))) {
                final int version = data.getInt("version");
                detail.setVersionCode(version);
                detail.setEncryptedString(data.optString("encrypted_string", ""));
                final String description = data.getString("release_notes");
                detail.description = description;

                final String downloadUrl = data.getString("uri");
                detail.downloadUrl = downloadUrl;

                final int size = data.optInt("size");
                detail.packageSize = size;

                final long limitCount = data.optLong("update_count_limit", 0);
                detail.limitCount = limitCount;

                final boolean autoDownload = data.optBoolean("is_auto_download");
                detail.setAutoDownload(autoDownload);

                // The order of checks matters: an unreadable current version (-1) comes first,
                // then a nonzero update_count_limit on an IS_GOOGLE_PLAY build, then the version
                // comparison. E.g. running 120 against server version 125 gives 1, and running 125
                // gives 0.
                int currentVersion = VersionUtils.getVersionCode(mContext);
                if (currentVersion == -1) {
                    detail.state = -1;
                } else if (detail.limitCount != 0 && AppConfig.IS_GOOGLE_PLAY) {
                    detail.state = 0;
                } else if (currentVersion >= detail.getVersionCode()) {
                    detail.state = 0;
                } else {
                    detail.state = 1;
                }
            }
        } catch (JSONException e) {
            // A missing or mistyped key stops parsing and keeps the fields set so far, but
            // onRawResponse below still runs.
            e.printStackTrace();
        }

        onRawResponse(statusCode, rawJson, extra);
    }

    @Override
    protected void onFailure(int statusCode, String error, Object extra) {

    }

    public AppDetail getDetail() {
        return detail;
    }
}
