package cn.garrilix.motu.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.garrilix.lib.ApkUtils;
import cn.garrilix.motu.photowonder.ApkInstallService;

import com.baidu.network.server.StandInServer;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadServiceTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(new File("."), 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 10 s for notification id 996 once it has a contentIntent, idling the main
     * looper every 10 ms. A notification under that id without a contentIntent keeps the loop
     * waiting, and a timeout returns null.
     */
    private Notification awaitInstallNotification(NotificationManager nm) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Notification n = shadowOf(nm).getNotification(996);
            if (n != null && n.contentIntent != null) {
                return n;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void pushedApkPassingItsChecksumIsOfferedForInstall() throws Exception {
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(StandInServer.tinyApk("/apps/partner.apk"))));
        Intent start = ApkUtils.buildDownloadIntent(app, "partner", server.baseUrl() + "/apps/partner.apk",
                null, "New app", "Tap to install", null, md5, 2, true);
        // Removes any file left at the target path so the file checked below comes from this
        // download.
        new File(DownloadStaticValues.downloadDir + "partner.apk").delete();
        // Starts the service with flags 0 and start id 1, as the system would on a first start.
        Robolectric.buildService(ApkDownloadService.class, start).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = awaitInstallNotification(nm);
        assertNotNull(n);
        assertEquals("New app", n.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ApkInstallService.class.getName(), tap.getComponent().getClassName());

        ServiceController<ApkInstallService> install =
                Robolectric.buildService(ApkInstallService.class, tap).create().startCommand(0, 1);
        // The installer activity is started on the application, so it is read from the
        // application's shadow rather than a service's.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(DownloadStaticValues.downloadDir + "partner.apk", installer.getData().getPath());
        // The install service must call stopSelf once it has handed the file to the installer.
        assertTrue(shadowOf(install.get()).isStoppedBySelf());
    }
}
