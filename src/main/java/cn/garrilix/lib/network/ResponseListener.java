/*
 * Receives either the parsed JSON reply or an error message string.
 */
package cn.garrilix.lib.network;

import org.json.JSONObject;

public interface ResponseListener {
	
	public void onResponse(JSONObject response);

    public void onError(String msg);
}
