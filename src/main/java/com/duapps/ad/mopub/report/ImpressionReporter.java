/*
 * Sends each impression-tracking URL of an ImpressionInfo as a separate MoPub request through the
 * shared request queue. Nothing is sent when the info, its URL array or the network is missing.
 * URLs are sent in array order, and a JSON error at one index stops the URLs after it.
 */
package com.duapps.ad.mopub.report;

import android.content.Context;

import com.duapps.ad.base.AdHelper;
import com.duapps.ad.base.Logger2;
import com.duapps.ad.mopub.model.ImpressionInfo;
import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONException;

public class ImpressionReporter {
	private static final String TAG = ImpressionReporter.class.getSimpleName();
	private Context context = null;
	public ImpressionReporter(Context context) {
		this.context = context;
	}
	/**
	 * 上报展示url
	 */
	public void reportImpression(ImpressionInfo impressionInfo) {
		if(impressionInfo != null) {
			sendImpressionUrls(impressionInfo);
		}
	}
	
	/**
	 * 上报MoPub展示数据
	 */
	private void sendImpressionUrls(final ImpressionInfo impressionInfo) {
		
		// A null URL array means there is nothing to report, so the method only logs and returns.
		if(impressionInfo == null || impressionInfo.impressionUrls == null) {
			Logger2.d(TAG, "Mopub MopubClickReporter.taskRequest(), 上报MoPub展示数据异常!");
			return;
		}

		boolean bNetWork = AdHelper.isNetworkAvailable(context);
		if(!bNetWork) {
			Logger2.d(TAG, "Mopub MopubImpressionReporter.taskRequest(), 上报MoPub展示无网络!");
			return;
		}
		
		JSONArray jArr = impressionInfo.impressionUrls;
		
		try {
			// The length is read once, so the loop covers the URLs present when the call began.
			final int size = jArr.length();
			for(int i = 0; i < size; i++) {
				// getString throws JSONException for a missing or null entry, which ends the loop
				// early.
				final String requestURL = jArr.getString(i);
				Logger2.d(TAG, "Mopub Impression requestURL: " + requestURL);
				sendRequest(impressionInfo, requestURL);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * One request per URL, all tagged with the same ad unit id from the info.
	 */
	private void sendRequest(final ImpressionInfo impressionInfo, final String requestURL) {
		AdRequest.Listener requestListener = new AdRequest.Listener(){
            @Override
            public void onSuccess(AdResponse response) {
                Logger2.d(TAG, "Mopub Impression success to report requestURL: " + requestURL);
            }
        };

		AdRequest adRequest = new AdRequest(requestURL, AdFormat.NATIVE, impressionInfo.adUnitId, context, requestListener);
		// The request queue shared across the app is obtained anew for each URL.
		RequestQueue queue = Networking.getRequestQueue(context);
		queue.add(adRequest);
	}


}
