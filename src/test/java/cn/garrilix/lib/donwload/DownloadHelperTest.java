/*
 * Runs an app download end to end against a local StandInServer. downloadApp posts a notification
 * whose content intent opens DownloadDialog. The test then drives the main looper until the dialog
 * finishes and the state for recommend reads 1, and compares the saved bytes with what the server
 * serves. A second downloadApp call then starts an ACTION_VIEW intent on the saved apk. A
 * DownloadInfo is also round-tripped through a Parcel. Before each test, setUp clears
 * DownloadManager's static instance, marks external storage as mounted, starts the server and
 * deletes any saved apk and info files, so each run starts without a saved copy.
 */
package cn.garrilix.lib.donwload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import cn.garrilix.motu.download.DownloadStaticValues;

import com.baidu.network.server.StandInServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the manager keeps the context of an earlier test's application
        java.lang.reflect.Field f = DownloadManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The field is static, so setting it to null clears it for the whole class; this relies on
        // the private field being named instance.
        f.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the server take any free port, and baseUrl then gives its address.
        server = StandInServer.start(new File("."), 0);
        new File(DownloadStaticValues.tempDir + "recommend.apk").delete();
        new File(DownloadStaticValues.tempDir + "recommend.info").delete();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recommendedAppDownloadsThroughItsDialogThenInstalls() throws Exception {
        String url = server.baseUrl() + "/apps/recommend.apk";
        DownloadHelper.downloadApp(app, url);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is hashFileName of the URL, the same value that DownloadInfo reports
        // as its id in the test below.
        Notification n = shadowOf(nm).getNotification(DownloadManager.hashFileName(url));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DownloadDialog.class.getName(), open.getComponent().getClassName());
        DownloadDialog dialog = Robolectric.buildActivity(DownloadDialog.class, open).setup().get();

        // Loops for up to 10 seconds until the dialog is finishing and the state of recommend
        // reads 1, idling the main looper so posted callbacks run and sleeping so the download can
        // progress.
        for (long end = System.currentTimeMillis() + 10000; (!dialog.isFinishing()
                || DownloadHelper.getDownloadState(app, "recommend") != 1) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(dialog.isFinishing());
        assertEquals(1, DownloadHelper.getDownloadState(app, "recommend"));
        assertArrayEquals(StandInServer.tinyApk("/apps/recommend.apk"),
                Files.readAllBytes(new File(DownloadStaticValues.tempDir + "recommend.apk").toPath()));

        // With the file now saved, the same call starts a viewer intent on the saved apk instead,
        // as the assertions below show.
        DownloadHelper.downloadApp(app, url);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(DownloadStaticValues.tempDir + "recommend.apk", installer.getData().getPath());
    }

    @Test
    public void downloadInfoKeepsItsIdAndAppInfoThroughAParcel() {
        String url = server.baseUrl() + "/apps/recommend.apk";
        DownloadInfo info = new DownloadInfo(url, 0, DownloadStaticValues.tempDir, null,
                new FileAppInfo("recommend", "recommend", null), new DownloadUiConfig(app, "recommend", "recommend"));
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        DownloadInfo copy = DownloadInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(DownloadManager.hashFileName(url), copy.getId());
        // The file name comes out as the last segment of the URL path, recommend.apk.
        copy.createManageDownloadInfo(url, null, null);
        assertEquals("recommend.apk", copy.getUpdateInfo().fileName);
    }
}
