/*
 * Fragment activity base that finishes itself whenever a "material.activity.finish" broadcast
 * arrives. It registers in onCreate and unregisters in onDestroy, so every live subclass instance
 * closes together.
 */
package cn.garrilix.motu.photowonder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class AutoFinishFragmentActivity extends BaseWonderFragmentActivity {
	
	protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("material.activity.finish");
		// This is a context-level registration, so the broadcast must be sent with sendBroadcast
		// and not through LocalBroadcastManager.
		registerReceiver(finishReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Without it the receiver would outlive the
		// activity and leak.
		unregisterReceiver(finishReceiver);
	}
}
