/*
 * Runs after app startup: it sends a stats report, loads Weibo topics when a network is available,
 * and asks the material server what is new since the last stored check time. Only a successful,
 * non-empty answer with a newer timestamp changes anything: that timestamp is stored and each
 * product type's count is recorded in AppSettings. Errors and stale answers leave the stored state
 * as it was, so the next startup sends the same timestamp again.
 */
package cn.garrilix.motu.material;

import android.content.Context;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.lib.network.HttpWorker;
import cn.garrilix.lib.network.ResponseListener;
import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.PostStartupService;
import cn.garrilix.motu.share.WeiboTopicLoader;

import com.baidu.network.UrlConstants;
import com.baidu.stats.core.StatsReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialCheckJob implements PostStartupService.Job {
    private static String TAG = "MaterialCheckJob";
    private String newCheckKey = "material_new_check";

    @Override
    public void onPostStartup(Context context) {
        if (context == null) {
            return;
        }

        new StatsReporter(context).report();
        if (DeviceUtils.isNetworkAvailable(context)) {
            new WeiboTopicLoader(context).loadTopics();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", String.valueOf(AppSettings.getLastMaterialCheck()));
        new VolleyHttpWorker(context, UrlConstants.materialCheckNewUrl,
                HttpWorker.HttpMethod.GET, params).execute(new ResponseListener() {
            @Override
            public void onResponse(JSONObject arg0) {
                try {
                    int code = arg0.getInt("err_code");
                    if (code == 0) {
                        JSONObject data = arg0.optJSONObject("data");
                        JSONArray array = data.getJSONArray("new");
                        // 新品为0，不处理
                        if (array == null || array.length() <= 0) {
                            return;
                        }
                        // 如果返回的时间不大于已经存储的时间，不处理
                        if (AppSettings.getLastMaterialCheck() >= data.optLong("timestamp")) {
                            return;
                        }
                        // Stored before the loop, so a JSONException part way through leaves the
                        // time advanced, and entries after the failing one are not asked for
                        // again.
                        AppSettings.setLastMaterialCheck(data.optLong("timestamp"));

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            int type = obj.getInt("type");
                            int num = obj.getInt("count");
                            // Each entry's count is recorded under the name ProductUtils gives for
                            // its numeric type.
                            AppSettings.addProductCount(ProductUtils.getNameById(type), num);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String arg0) {
            }
        });

    }
}
