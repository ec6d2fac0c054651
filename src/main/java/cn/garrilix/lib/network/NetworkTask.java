/*
 * Base for request classes: a subclass supplies parameters through getParams and starts a
 * VolleyHttpWorker with a JsonResultCallback. Only the last worker started is kept, so cancel
 * stops only that one.
 */
package cn.garrilix.lib.network;

import android.content.Context;

import java.util.Map;

public abstract class NetworkTask {
	private HttpWorker worker;
	
	public void cancel() {
		if (worker != null) {
			worker.cancel();
		}
	}

	protected void executeRequest(Context context, String url, HttpWorker.HttpMethod httpMethod, JsonResultCallback callback) {
		worker = new VolleyHttpWorker(context, url, httpMethod, getParams());
		worker.execute(callback);
	}

	/**
	 * isJsonFormat is passed into the worker constructor's addCommonParams slot.
	 */
	protected void executePostRequest(Context context, String url, String body, boolean isJsonFormat, JsonResultCallback callback) {
		worker = new VolleyHttpWorker(context, url, body, isJsonFormat, getParams());
		worker.execute(callback);
	}
	
	protected Map<String, String> getParams() {
		return null;
	}
}
