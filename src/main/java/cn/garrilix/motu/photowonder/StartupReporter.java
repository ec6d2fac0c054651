/*
 * Sends a signed startup report as a POST with device, app and network details. When the server
 * answers with status 200, it records the upload date in AppSettings. reportStartup builds the
 * callback, and sendRequest passes the app key to executePostRequest. getParams is the override
 * that supplies the form fields, and it reads everything from the Context given to the constructor
 * rather than the one passed to reportStartup.
 */
package cn.garrilix.motu.photowonder;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.DeviceIdUtils;
import cn.garrilix.lib.SignUtils;
import cn.garrilix.lib.network.JsonResultCallback;
import cn.garrilix.lib.network.NetworkTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StartupReporter extends NetworkTask {

    private Context mContext;
    private String appKey;

	public StartupReporter(Context context, String appKey){
		mContext = context;
		this.appKey = appKey;
	}

	public void reportStartup(Context context) {

        JsonResultCallback callback = new JsonResultCallback(null) {
            @Override
            protected void onSuccess(int statusCode, JSONObject json, Object transmission) {
            }

            @Override
            public void onResponse(JSONObject json) {
                // Only responseHeader.status is checked. A missing header or status counts as
                // failure, because the default of 1 is not 200.
                JSONObject responseHeader = json.optJSONObject("responseHeader");
                if (responseHeader != null) {
                    int successStatus = responseHeader.optInt("status", 1);
                    if (successStatus == 200){
                        AppSettings.setLocalAppsUploadDate();
                    }
                }
            }
        };

		// sendRequest can also be called directly with a different callback.
		sendRequest(context, callback);
	}

    public void sendRequest(Context context, JsonResultCallback callback) {
        String url = "http://report.example/orts/rpm";
        executePostRequest(context, url, appKey, false, callback);
    }


	@Override
	protected Map<String, String> getParams() {

		Map<String, String> params = new HashMap<String, String>();

		NetworkParamProvider provider = new NetworkParamProvider();

		// The screen size comes from the default display, in pixels.
		WindowManager manager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);

		params.put("", String.valueOf(point.x));
		params.put("", String.valueOf(point.y));
		params.put("model", Build.MODEL);
		params.put("vendor", Build.MANUFACTURER);
		// Build.VERSION.SDK is the platform SDK level as a string.
		params.put("sdk", Build.VERSION.SDK);
		params.put("dpi", String.valueOf(
                mContext.getResources().getDisplayMetrics().densityDpi));
		params.put("", "1.0.8");
		params.put("", "");
		params.put("pkg", mContext.getPackageName());
		params.put("", provider.getVersionCode(mContext));
		params.put("", provider.getVersion(mContext));
		params.put("", provider.getChannel(mContext));

		// IMEI, Android ID and network operator are added only when non-empty, so absent
		// identifiers leave their entries out.
		String imei = DeviceIdUtils.getImei(mContext);
		if (!TextUtils.isEmpty(imei)) {
			params.put("", imei);
			params.put("", imei);
		}
		String android = DeviceIdUtils.getAndroidId(mContext);
		if (!TextUtils.isEmpty(android)) {
			params.put("goid", android);
		}

		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String opt = tm.getNetworkOperator();
		if (!TextUtils.isEmpty(opt)) {
			params.put("", opt);
		}

		params.put("locale", provider.getLanguage(mContext));
		params.put("", provider.getNetType(mContext));
		params.put("", "");
		params.put("", "");
		params.put("", "1.0");
		// One timestamp is both sent and signed, so the two always match.
		String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
		params.put("", timestamp);
		params.put("seq", "1");
		params.put("stype", "");
		// The signature input is the app key followed by the timestamp.
		params.put("", SignUtils.sign(appKey + timestamp + ""));
		return params;
	}
}
