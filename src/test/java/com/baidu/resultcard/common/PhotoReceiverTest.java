/*
 * Delivers the new-picture broadcast for one image URI twice, under two actions, to the single
 * receiver the package manager resolves for it. It then reads the imagelist table and expects
 * exactly one row, whose path is that URI.
 */
package com.baidu.resultcard.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.dianxinos.library.dxbase.WorkerThreads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoReceiverTest {

    @Test
    public void newPictureBroadcastAddsOneRowEvenWhenRepeatedAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uri = "content://media/external/images/media/42";
        Intent intent = new Intent("android.hardware.action.NEW_PICTURE");
        intent.setDataAndType(Uri.parse(uri), "image/jpeg");
        // Robolectric's broadcasts ignore the data types of manifest filters, so the test resolves
        // the receiver through the package manager and delivers to it as the system would.
        deliver(app, intent);
        // Cameras often report the same picture twice; the repeat within 1 s is not recorded.
        deliver(app, new Intent(intent).setAction("com.android.camera.NEW_PICTURE"));
        // Runs what the deliveries queued on the worker looper, so the row is written before the
        // query reads it.
        shadowOf(WorkerThreads.getWorkerLooper()).idle();

        ImageListOpenHelper helper = new ImageListOpenHelper(app);
        Cursor cursor = helper.getReadableDatabase()
                .query("imagelist", new String[]{"path"}, null, null, null, null, null);
        // The finally closes both the cursor and the helper even when an assertion fails.
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(uri, cursor.getString(0));
        } finally {
            cursor.close();
            helper.close();
        }
    }

    private static void deliver(Application app, Intent intent) throws Exception {
        // Exactly one receiver must match the action, the content URI and the image/jpeg type; any
        // other count fails the test before anything is delivered.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        // The receiver is built by class name through its no-argument constructor, the way the
        // system creates a receiver declared in the manifest.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(
                receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance();
        receiver.onReceive(app, intent);
    }
}
