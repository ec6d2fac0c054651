package cn.garrilix.motu.advertisement.config;

import android.content.Context;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.network.HttpWorker;
import cn.garrilix.lib.network.ResponseListener;
import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.motu.photowonder.PostStartupService;

import com.baidu.network.UrlConstants;

import org.json.JSONObject;

/**
 * Startup job: asks the app's server for the ad configuration and stores its data object as the
 * ad context, which AdConfigManager reads. An error keeps the context stored before.
 */
public class AdConfigJob implements PostStartupService.Job {

    @Override
    public void onPostStartup(Context context) {
        new VolleyHttpWorker(context, UrlConstants.adConfigUrl,
                HttpWorker.HttpMethod.GET, null).execute(new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (response.optInt("err_code", -1) == 0 && data != null) {
                    AppSettings.setAdContext(data.toString());
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
