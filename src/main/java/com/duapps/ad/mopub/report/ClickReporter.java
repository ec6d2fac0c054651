/*
 * Sends one click-tracking URL for a native ad through MoPub's shared request queue, tagged with
 * the info's ad unit id. Nothing is sent when the info or its url is null or the network is
 * unavailable. Success is logged; no other outcome is handled here.
 */
package com.duapps.ad.mopub.report;

import android.content.Context;

import com.duapps.ad.base.AdHelper;
import com.duapps.ad.base.Logger2;
import com.duapps.ad.mopub.model.ClickInfo;
import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.volley.RequestQueue;

public class ClickReporter {
	private static final String TAG = ClickReporter.class.getSimpleName();
	private Context context = null;
	public ClickReporter(Context context) {
		this.context = context;
	}
	/**
	 * 上报点击url
	 */
	public void reportClick(ClickInfo clickInfo) {
		if(clickInfo != null) {
			sendClickRequest(clickInfo);
		}
	}

	/**
	 * 上报点击url
	 */
	private void sendClickRequest(final ClickInfo clickInfo) {
		// The null check is repeated here because reportClick is not the only way to reach this
		// method.
		if(clickInfo == null || clickInfo.url == null) {
			Logger2.d(TAG, "Mopub MopubClickReporter.taskRequest(), 上报MoPub点击数据异常!");
			return;
		}

		boolean bNetWork = AdHelper.isNetworkAvailable(context);
		if(!bNetWork) {
			Logger2.d(TAG, "Mopub MopubClickReporter.taskRequest(), 上报MoPub点击无网络!");
			return;
		}
		Logger2.d(TAG, "Mopub click requestURL: " + clickInfo.url);


		// Only the success outcome is logged.
		AdRequest.Listener requestListener = new AdRequest.Listener(){
			@Override
			public void onSuccess(AdResponse response) {
				Logger2.d(TAG, "Mopub click success to report requestURL: " + clickInfo.url);
			}
		};

		AdRequest adRequest = new AdRequest(clickInfo.url, AdFormat.NATIVE, clickInfo.adUnitId, context, requestListener);
		// Uses the request queue shared across the app rather than creating one per report.
		RequestQueue queue = Networking.getRequestQueue(context);
		queue.add(adRequest);
	}



}
