/*
 * Turns each connectivity broadcast into one boolean for the listener given to setListener; a
 * broadcast is ignored while no listener is set or when its action differs.
 */
package com.baidu.motucommon.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.scenery.dispatcher.SceneryHelper;

/**
 * Register for ConnectivityManager.CONNECTIVITY_ACTION; tells the listener whether the device is
 * connected after each change.
 */
public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // The broadcast signals a connection only by leaving out EXTRA_NO_CONNECTIVITY, so that
        // case is checked again with SceneryHelper.isNetworkAvailable; an explicit no-connectivity
        // broadcast is reported as false without the check.
        boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (connected) {
            connected = SceneryHelper.isNetworkAvailable(context);
        }
        listener.onConnectivityChanged(connected);
    }

    public interface Listener {
        void onConnectivityChanged(boolean isConnected);
    }
}
