/*
 * Calls CrashHandler.reportCrash with an editor whose ground bitmap is a 40x30 image, after giving
 * the handler the application context and mounted storage with free blocks. It then checks that
 * the CRASH value in the SETTING preferences is 1, that a non-empty crash_save.png sits in the
 * temp directory, and that the handler's static connection is bound. CrashService must be declared
 * in a process whose name ends in :crash.
 */
package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.garrilix.lib.LibUtil;
import cn.garrilix.motu.image.ImageEditor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashReportLeavesTheFlagAndTheSavedImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        final Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Only getGroundBitmap is overridden, so the report can read the image to save without a
        // real editing session.
        ImageEditor editor = new ImageEditor() {
            @Override
            public Bitmap getGroundBitmap() {
                return photo;
            }
        };

        // The handler is called statically, so it is given the application context before the
        // report.
        CrashHandler.setContext(app);
        CrashHandler.reportCrash(editor);

        assertEquals(1, app.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getInt("CRASH", 0));
        // length is 0 for a missing file, so this single check covers both the file's existence
        // and its content.
        assertTrue(new File(LibUtil.getTempDirectory(), "crash_save.png").length() > 0);
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(CrashHandler.crashConnection));
        // The watcher lives in a process of its own, so it outlives the one it ends.
        String process = app.getPackageManager()
                .getServiceInfo(new ComponentName(app, CrashService.class), 0).processName;
        assertTrue(process, process.endsWith(":crash"));
    }
}
