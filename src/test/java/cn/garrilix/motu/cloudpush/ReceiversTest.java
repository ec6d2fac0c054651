package cn.garrilix.motu.cloudpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.UpdateSettings;
import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.lib.update.AppUpdateChecker;
import cn.garrilix.motu.photowonder.InstallReferrerBroadcastReceiver;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import com.baidu.network.UrlConstants;
import com.baidu.network.server.StandInServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class ReceiversTest {

    /**
     * Nulls the static field named instance on each listed class, so the next getInstance call
     * builds a new one with the current application. It throws NoSuchFieldException if either
     * class does not itself declare a field of that name.
     */
    private static void resetSingletons() throws Exception {
        // the singletons keep the context of an earlier test's application
        for (Class<?> c : new Class<?>[]{AppUpdateChecker.class, UpdateSettings.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // For a static field the target argument is ignored, so the first null stands for "no
            // object".
            f.set(null, null);
        }
    }

    /**
     * Makes the given type and subtype the active network that ConnectivityManager reports, and
     * turns the background data setting on. The arguments to newInstance are the detailed state,
     * type, subtype, availability and state.
     */
    private static void connect(Application app, int type, int subtype) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setBackgroundDataSetting(true);
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkChangeChecksForUpdateOnWifiAtMostOnceADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        resetSingletons();
        // Port 0 lets the server take any free port, so its actual base URL is read back and
        // installed before any update request is built.
        StandInServer server = StandInServer.start(new File("."), 0);
        UrlConstants.setBaseUrl(server.baseUrl());
        UpdateSettings settings = UpdateSettings.getInstance(app);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Fails if the manifest does not register NetworkStateReceiver as the first match for the
        // connectivity action.
        assertEquals(NetworkStateReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(change, 0).get(0).activityInfo.name);
        try {
            // mobile data: no check, however long ago the last one was
            connect(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
            new NetworkStateReceiver().onReceive(app, change);
            // The stored time is still its initial 0, so no update check was recorded on mobile
            // data.
            assertEquals(0, settings.getUpdateCheckTime());

            // Wi-Fi, checked 23 hours ago: still no check
            connect(app, ConnectivityManager.TYPE_WIFI, 0);
            // 23 hours is less than a day, so the receiver must leave this stored value exactly as
            // it is.
            long recent = System.currentTimeMillis() - 23 * DateUtils.HOUR_IN_MILLIS;
            settings.setUpdateCheckTime(recent);
            new NetworkStateReceiver().onReceive(app, change);
            assertEquals(recent, settings.getUpdateCheckTime());

            // Wi-Fi, a day passed: the check runs and keeps the server's newer version
            settings.setUpdateCheckTime(System.currentTimeMillis() - 25 * DateUtils.HOUR_IN_MILLIS);
            new NetworkStateReceiver().onReceive(app, change);
            // A run stores the current time. The stored time therefore moves from 25 hours back to
            // within an hour of now.
            assertTrue(System.currentTimeMillis() - settings.getUpdateCheckTime() < DateUtils.HOUR_IN_MILLIS);
            // The update detail arrives asynchronously. The loop idles the main looper every 10 ms
            // for up to 10 s and stops once a detail exists. If none arrives in time, the
            // dereference below throws.
            for (long end = System.currentTimeMillis() + 10000;
                 settings.getUpdateDetail() == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(2, settings.getUpdateDetail().getVersionCode());
        } finally {
            server.stop();
            // Runs even when an assertion fails, so the server and the request queue tied to this
            // application are released in every case.
            VolleyHttpWorker.releaseQueue(app);
        }
    }

    @Test
    public void installReferrerIsKeptInTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        assertEquals(InstallReferrerBroadcastReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(referrer, 0).get(0).activityInfo.name);

        new InstallReferrerBroadcastReceiver().onReceive(app, referrer);
        // With no referrer extra, nothing is stored and the value stays null.
        assertNull(AppSettings.getPastaReferrer());
        new InstallReferrerBroadcastReceiver().onReceive(app,
                referrer.putExtra("referrer", "utm_source=test&utm_medium=banner"));
        assertEquals("utm_source=test&utm_medium=banner", AppSettings.getPastaReferrer());
    }

    @Test
    public void userPresentIsLoggedByTheKeepAliveReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent present = new Intent(Intent.ACTION_USER_PRESENT);
        assertEquals(KeepAliveReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(present, 0).get(0).activityInfo.name);

        ShadowLog.clear();
        new KeepAliveReceiver().onReceive(app, present);
        // Entries come back in logging order: index 0 holds the action line and index 1 holds the
        // info-level "user_present" line.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KeepAliveReceiver");
        assertEquals(2, logs.size());
        assertEquals(Log.INFO, logs.get(1).type);
        assertEquals("user_present", logs.get(1).msg);
        assertEquals("action: " + Intent.ACTION_USER_PRESENT, logs.get(0).msg);
    }
}
