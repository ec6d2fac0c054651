/*
 * Drives ImageSaveController's saveBitmap and saveUri under Robolectric and checks the result code
 * and Uri that each call hands to its ResultListener. One shared listener writes the code and Uri
 * into two fields, and await pumps the main looper until the code leaves its starting value of 1,
 * so every test starts a save, waits, then asserts. mountStorage runs before each test so external
 * storage looks mounted with free blocks, and the low-storage test overrides those stats. The
 * cases cover a new bitmap, a missing file, a content Uri with no path, two saves of one file, and
 * a nearly full card.
 */
package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import cn.garrilix.lib.LibUtil;
import cn.garrilix.motu.dailog.SdcardFullDialog;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The editor's save writes the photo into the save folder and reports its code. */
@RunWith(RobolectricTestRunner.class)
public class ImageSaveControllerTest {

    /**
     * 1 means no result yet: await stops as soon as onResult sets any other value, so a test that
     * saves twice must reset it to 1 between the saves.
     */
    private int code = 1;
    private Uri saved;

    /** Robolectric's storage starts unmounted with 0 bytes free: give it a mounted card with room. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, which gives the
     * background save about five seconds; if no result arrives the loop just ends and the caller's
     * asserts fail on a code still at 1.
     */
    private void await() throws Exception {
        for (int i = 0; i < 500 && code == 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private ImageSaveController.ResultListener listener() {
        return new ImageSaveController.ResultListener() {
            @Override
            public void onResult(int result, Uri savedUri, Object extra) {
                code = result;
                saved = savedUri;
            }
        };
    }

    @Test
    public void savesTheEditedBitmapAsANewFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        new ImageSaveController().saveBitmap(context, photo, null, listener());
        await();
        assertEquals(0, code);
        assertNotNull(saved);
        // Turning the Uri back into a File works only if the save hands back a Uri with a file
        // path, and decoding it to 8 by 6 shows the whole bitmap was written, not just that a file
        // was created.
        File file = new File(saved.getPath());
        assertTrue(file.exists());
        Bitmap back = BitmapFactory.decodeFile(file.getPath());
        assertEquals(8, back.getWidth());
        assertEquals(6, back.getHeight());
    }

    @Test
    public void aMissingSourceFileGivesTheWriteErrorCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri missing = Uri.fromFile(new File(context.getCacheDir(), "no-such-photo.jpg"));
        new ImageSaveController().saveUri(context, missing, null, listener());
        await();
        // The exact value -8 is pinned here and in the content-Uri case, so changing that code
        // breaks both tests.
        assertEquals(-8, code);
    }

    @Test
    public void twoFilterCameraShotsOfOneDayAreKeptAsTwoFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The filter camera writes each shot here in the save type (PNG unless set), then saves it.
        File shot = new File(LibUtil.getTempDir() + "PhotoWonderCamera.jpg");
        FileOutputStream out = new FileOutputStream(shot);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        new ImageSaveController().saveUri(context, Uri.fromFile(shot), null, listener());
        await();
        Uri first = saved;
        // Resets the marker so the second await waits for the second save instead of returning at
        // once on the first save's code 0.
        code = 1;
        new ImageSaveController().saveUri(context, Uri.fromFile(shot), null, listener());
        await();
        // Both saves use the same source name on the same day, so a different Uri with both files
        // still present shows the second save did not overwrite the first.
        assertNotEquals(first, saved);
        assertTrue(new File(first.getPath()).exists());
        assertTrue(new File(saved.getPath()).exists());
    }

    @Test
    public void lowStorageWarnsTheUserAndStillCopiesThePhoto() throws Exception {
        // An Activity, not the application context, is passed so the controller has a window on
        // which to show the warning dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(activity.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Re-registers the stats with only 10 free and 10 available blocks, leaving the total at
        // 100000, so the card looks almost full for this save only.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10, 10);
        new ImageSaveController().saveUri(activity, Uri.fromFile(photo), null, listener());
        await();
        assertEquals(0, code);
        assertTrue(new File(saved.getPath()).exists());
        // getLatestDialog returns the last dialog Robolectric saw shown, so the save must both end
        // with 0 and leave an SdcardFullDialog open.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof SdcardFullDialog);
        assertTrue(warning.isShowing());
    }

    @Test
    public void aContentUriWithNoFilePathGivesTheWriteErrorCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new ImageSaveController().saveUri(context,
                Uri.parse("content://media/external/images/media/4711"), null, listener());
        await();
        assertEquals(-8, code);
        // With no file behind the content Uri, the listener gets -8 and a null Uri, so saved stays
        // null.
        assertNull(saved);
    }
}
