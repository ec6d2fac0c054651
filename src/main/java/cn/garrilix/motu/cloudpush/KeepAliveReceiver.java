/*
 * Logs the action of each broadcast it receives and logs one more line for the user-present
 * (unlock) broadcast; it takes no other action.
 */
package cn.garrilix.motu.cloudpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.motucommon.log.AppLogger;

public class KeepAliveReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLogger.i("KeepAliveReceiver", "action: " + action);
		if (action.equals(Intent.ACTION_USER_PRESENT)) {
			AppLogger.i("KeepAliveReceiver", "user_present");
		}
	}
}
