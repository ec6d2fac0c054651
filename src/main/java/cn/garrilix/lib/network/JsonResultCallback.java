/*
 * Turns ResponseListener callbacks into success and failure callbacks by reading a status code
 * from the JSON reply, and passes the constructor's userData through unchanged. Only a code of 0
 * reaches onSuccess. Everything else ends in onFailure, including transport errors, which arrive
 * as -1.
 */
package cn.garrilix.lib.network;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResultCallback implements ResponseListener {
	private Object userData;

	
	public JsonResultCallback(Object userData) {
		this.userData = userData;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		int ret = -101;
		String msg = "JSON result is null.";
		if (response == null) {
			onFailure(ret, msg, userData);
		} else {
			try {
				// err_code takes precedence over error_code. If err_code is 0 but err_msg is
				// missing, getString throws and the reply counts as a -101 failure.
				if (response.has("err_code")) {
					ret = response.getInt("err_code");
					msg = response.getString("err_msg");
				} else if (response.has("error_code")){
					ret = response.getInt("error_code");
					msg = response.getString("error_msg");
				} else {
					msg = "JSON result is invalid.";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg = "JSON result is invalid.";
				ret = -101;
			}
			
			if (ret == 0) {
				onSuccess(ret, response, userData);
			} else {
				onFailure(ret, msg, userData);
			}
		}
	}

	@Override
	public void onError(String msg) {
		onFailure(-1, msg, userData);
	}

	protected abstract void onSuccess(int code, JSONObject response, Object userData);
	
	protected void onRawResponse(int code, JSONObject response, Object userData){
		
	};
	
	protected void onFailure(int code, String msg, Object userData) {
		
	}
}
