/*
 * Feeds one ConnectivityChangeBroadcastReceiver four broadcasts and checks the connectivity flags
 * its listener gets. The four are a plain change while the shadow has an active network, the same
 * change flagged as no connectivity, a plain change with no active network, and an unrelated
 * action.
 */
package com.baidu.motucommon.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeBroadcastReceiverTest {

    @Test
    public void tellsWhetherTheDeviceIsConnectedAfterEachChange() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Boolean> seen = new ArrayList<Boolean>();
        ConnectivityChangeBroadcastReceiver receiver = new ConnectivityChangeBroadcastReceiver();
        receiver.setListener(new ConnectivityChangeBroadcastReceiver.Listener() {
            @Override
            public void onConnectivityChanged(boolean isConnected) {
                seen.add(isConnected);
            }
        });
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // The shadow's starting active network makes this first delivery report true.
        receiver.onReceive(context, change);
        // The no-connectivity extra alone turns the answer to false.
        receiver.onReceive(context, new Intent(change).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(context, change);
        // Four deliveries give only three entries, because an unrelated action reaches no
        // listener.
        receiver.onReceive(context, new Intent("other.action"));

        assertEquals("[true, false, false]", seen.toString());
    }
}
