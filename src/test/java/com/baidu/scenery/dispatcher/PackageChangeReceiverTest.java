/*
 * Holds two receiver-side checks. The first installs a package in the shadow package manager,
 * routes "scenery_install" events to a recording target and sends PACKAGE_ADDED twice. The first
 * send stores the app's label and last-added time without dispatching; the second, with no clock
 * moved, dispatches the install scene carrying the package name. The second test registers a
 * mounted volume with shadow StatFs figures and checks that DiskUsage reports its free bytes.
 */
package com.baidu.scenery.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.Looper;

import com.baidu.scenery.dispatcher.data.DispatcherActions;
import com.baidu.scenery.storage.DiskUsage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {
    private static final String PKG = "com.example.camera";

    @Test
    public void packageAddedIsRecordedAndAReinstallWithinADayTriggersTheInstallScene() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Example Camera";
        shadowOf(app.getPackageManager()).installPackage(info);
        // The list is synchronized because the target may be called off the test thread.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        RouteRegistry.getInstance().putEntries(Collections.<String, DispatchTarget>singletonMap(
                "scenery_install", new DispatchTarget() {
                    @Override
                    public void onEvent(String event, Bundle data) {
                        events.add(data.getString("scenery_extra_install_pkgname"));
                    }
                }));

        sendPackageAdded(app);
        assertEquals("Example Camera", DispatcherActions.getAppInfo(app, PKG).getAppName());
        assertTrue(ConfigStore.getLastAddedTime(app, PKG) > 0);
        // A first install only records the package; nothing is dispatched yet.
        assertTrue(events.isEmpty());

        sendPackageAdded(app);
        // The second add comes within a day of the stored time, so exactly one install event names
        // the package.
        assertEquals(Collections.singletonList(PKG), events);
        // RouteRegistry is a shared instance, and clearing it keeps this route out of other tests.
        RouteRegistry.getInstance().clear();
    }

    @Test
    public void availableSpaceIsTheFreeSpaceOfTheVolumes() {
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getExternalFilesDir(null);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "internal", dir, "Internal", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).build());
        // 1,000,000 blocks of 4096 bytes, of which 250,000 are free.
        ShadowStatFs.registerStats(dir, 1000000, 250000, 250000);
        // 250,000 free blocks × 4096 bytes = 1,024,000,000 bytes.
        assertEquals(250000L * 4096, DiskUsage.getAvailableSpace(app));
    }

    private static void sendPackageAdded(Application app) throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        // Idling the main looper hands the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch done = new CountDownLatch(1);
        // A marker task is posted on AppEventHub after the broadcast was handled. The test waits
        // up to 5 s for it to run before checking what the receiver did, and fails rather than
        // hanging.
        AppEventHub.getInstance().post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
