/*
 * Exercises the app-update flow against a StandInServer: the update check, the prompt that starts
 * the download service, the service's notification and its refusal of the served APK, and the
 * downloaded broadcast that opens the install prompt. setUp clears static state left behind by
 * earlier tests, namely the AppUpdateChecker and UpdateSettings singletons and the click lock. It
 * then starts the server, points UrlConstants at it, installs VolleyHttpWorkerTest's provider and
 * mounts external storage. check blocks until the checker's listener fires, and update builds the
 * version 2 AppDetail that the later tests feed to the dialogs.
 */
package cn.garrilix.lib.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UpdateSettings;
import cn.garrilix.lib.donwload.AppUpdateApkDownloadedReceiver;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.lib.network.VolleyHttpWorkerTest;
import cn.garrilix.motu.dailog.InstallUpdateDialog;
import cn.garrilix.motu.dailog.NewUpdateDialog;
import cn.garrilix.motu.download.AppDetail;
import cn.garrilix.motu.download.ApplicationUpdateApkDownloadService;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import com.baidu.network.UrlConstants;
import com.baidu.network.server.StandInServer;
import com.baidu.photowonder.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class AppUpdateTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the singletons keep the context of an earlier test's application
        for (Class<?> c : new Class<?>[]{AppUpdateChecker.class, UpdateSettings.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // the click lock is static too: an earlier test's click (on its own clock) would hold off this one's
        java.lang.reflect.Field lastClick = UiLockManager.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // Zero puts the last click far enough in the past that the prompt's first click below is
        // not dropped.
        lastClick.setLong(null, 0);
        server = StandInServer.start(new File("."), 0);
        UrlConstants.setBaseUrl(server.baseUrl());
        VolleyHttpWorker.setAppInfoProvider(new VolleyHttpWorkerTest.Provider());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
        VolleyHttpWorker.releaseQueue(app);
    }

    private AppDetail check() throws InterruptedException {
        // A one-slot array, because the anonymous listener can only write through an effectively
        // final variable.
        final AppDetail[] result = new AppDetail[1];
        AppUpdateChecker.getInstance(app).checkForUpdate(false, false, false, new AppUpdateChecker.UpdateListener() {
            @Override
            public void onResult(AppDetail detail) {
                result[0] = detail;
            }
        });
        // Waits up to 10 seconds, idling the main looper each round so the checker's callback can
        // run; a null result after that fails.
        for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer in time", result[0]);
        return result[0];
    }

    private AppDetail update() {
        AppDetail detail = new AppDetail();
        // The same values that the first test expects the server's check to return: state 1,
        // version code 2 and the server's APK path.
        detail.state = 1;
        detail.setVersionCode(2);
        detail.description = "Bug fixes";
        detail.downloadUrl = server.baseUrl() + "/update/photowonder.apk";
        return detail;
    }

    @Test
    public void checkFindsTheServersNewerVersionAndKeepsIt() throws Exception {
        AppDetail detail = check();
        assertEquals(1, detail.state);
        assertEquals(2, detail.getVersionCode());
        assertEquals(server.baseUrl() + "/update/photowonder.apk", detail.downloadUrl);
        // The check also stores the detail, so UpdateSettings must hand back the same version and
        // description.
        AppDetail stored = UpdateSettings.getInstance(app).getUpdateDetail();
        assertEquals(2, stored.getVersionCode());
        assertEquals(detail.description, stored.description);
    }

    @Test
    public void unreachableServerReportsAFailedCheck() throws Exception {
        // With the server stopped before the check, the request cannot connect and the listener
        // gets a detail with state -1.
        server.stop();
        assertEquals(-1, check().state);
    }

    @Test
    public void serviceDownloadsTheApkWithItsNotificationAndRefusesAnUnsignedOne() throws Exception {
        // The prompt reads the AppDetail from the app_detail extra, and R.id.g8 must show its
        // description.
        NewUpdateDialog prompt = Robolectric.buildActivity(NewUpdateDialog.class,
                new Intent(app, NewUpdateDialog.class).putExtra("app_detail", update())).setup().get();
        assertEquals("Bug fixes", ((TextView) prompt.findViewById(R.id.g8)).getText().toString());
        // onFallback starts the download service; Robolectric records the intent on the
        // application instead of running the service.
        prompt.onFallback();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ApplicationUpdateApkDownloadService.class.getName(), start.getComponent().getClassName());

        // ToastUtils drops the prompt's toast, so the failure's toast is made anew: on the main thread or not at all
        java.lang.reflect.Field toast = ToastUtils.class.getDeclaredField("mainToast");
        toast.setAccessible(true);
        // Clearing ToastUtils' cached toast makes the failure create a new one, which ShadowToast
        // can then report.
        toast.set(null, null);
        ServiceController<ApplicationUpdateApkDownloadService> service =
                Robolectric.buildService(ApplicationUpdateApkDownloadService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 999 must be posted by the time startCommand returns, using layout
        // R.layout.bm.
        assertEquals(R.layout.bm, shadowOf(nm).getNotification(999).contentView.getLayoutId());
        // Waits up to 10 seconds for the service to call stopSelf, idling the main looper so its
        // posted work runs.
        for (long end = System.currentTimeMillis() + 10000;
             !shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // fetched with the server's ETag, then the stand-in (unsigned) APK failed the check
        assertNotNull(UpdateSettings.getInstance(app).getPhotowonderEtag());
        assertFalse(new File(AppUpdateChecker.apkPathForVersion(2)).exists());
        Notification failed = shadowOf(nm).getNotification(999);
        // The same notification id now carries the failure ticker R.string.mu, and the latest
        // toast is R.string.mw.
        assertEquals(app.getString(R.string.mu), failed.tickerText.toString());
        assertEquals(app.getString(R.string.mw), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedBroadcastOpensTheInstallPrompt() throws Exception {
        // A plain set-up activity that hosts the receiver, so the activity it starts is recorded
        // on this host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered with LocalBroadcastManager for the downloaded action only, and sent through
        // the same manager below.
        LocalBroadcastManager.getInstance(app).registerReceiver(new AppUpdateApkDownloadedReceiver(host),
                new IntentFilter(ApplicationUpdateApkDownloadService.ACTION_UPDATE_APK_DOWNLOADED));
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(ApplicationUpdateApkDownloadService.ACTION_UPDATE_APK_DOWNLOADED)
                        .putExtra("show_install_dialog", true).putExtra("app_detail", update()));
        // Idling the main looper delivers the pending local broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(InstallUpdateDialog.class.getName(), open.getComponent().getClassName());

        InstallUpdateDialog dialog = Robolectric.buildActivity(InstallUpdateDialog.class, open).setup().get();
        // R.id.ts must be hidden for this detail.
        assertEquals(View.GONE, dialog.findViewById(R.id.ts).getVisibility());
        // Clicking R.id.g_ starts the installer; that start is recorded on the application and not
        // on the dialog.
        dialog.findViewById(R.id.g_).performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer must point at the file path that AppUpdateChecker gives for version 2.
        assertEquals(AppUpdateChecker.apkPathForVersion(2), installer.getData().getPath());
        assertTrue(dialog.isFinishing());
    }
}
