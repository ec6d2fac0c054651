/*
 * Receives the install referrer broadcast and passes the same intent to several consumers in turn.
 * It goes to the Google Analytics campaign receiver, then through the AppsFlyer calls with the
 * statistics token, and finally to InstallReferrerHelper.
 */
package cn.garrilix.motu.photowonder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.garrilix.lib.InstallReferrerHelper;
import cn.garrilix.lib.logging.Logger2;

import com.appsflyer.AppsFlyerLib;
import com.dianxinos.DXStatService.stat.TokenManager;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReferrerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.i("InstallReferrerBroadcastReceiver", "Receive INSTALL_REFERRER broadcast.");
		(new CampaignTrackingReceiver()).onReceive(context, intent);
		if(!com.appsflyer.c.ES().EW())
		{
			com.appsflyer.c.ES().cl(true);
		}
		AppsFlyerLib.bJ(TokenManager.getToken(context));
		// Runs last, after the analytics libraries have received the referrer.
		InstallReferrerHelper.handleReferrer(context, intent);
	}
}
