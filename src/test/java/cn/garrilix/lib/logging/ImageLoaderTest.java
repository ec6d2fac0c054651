/*
 * Calls ImageLoader.saveBitmap on Robolectric's shadowed external storage, with the free space
 * stubbed through ShadowStatFs in each test. It records what the callback reports and checks the
 * result code, the Uri and whether the file was written. save blocks until the callback fires,
 * turning the main looper between short sleeps.
 */
package cn.garrilix.lib.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The camera's save path: ImageLoader.saveBitmap error codes -1 and -7. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * target, code, uri and called are shared between save and the callback; save clears called
     * before each call so an earlier result is not mistaken for a new one.
     */
    private File target;
    private int code;
    private Uri uri;
    private boolean called;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        target = new File(Environment.getExternalStorageDirectory(), "photowonder/temp/PhotoWonderCamera.jpg");
    }

    private void save(Bitmap bitmap, int saveType) throws InterruptedException {
        called = false;
        new ImageLoader().saveBitmap(RuntimeEnvironment.getApplication(), bitmap, target.getPath(), saveType,
                new ImageLoader.SaveCallback() {
                    @Override
                    public void onSaved(int resultCode, Uri savedUri) {
                        called = true;
                        code = resultCode;
                        uri = savedUri;
                    }
                });
        // Up to 500 rounds of 10 ms, about five seconds; each idle runs whatever the save has
        // posted to the main looper, including the callback.
        for (int i = 0; i < 500 && !called; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(called);
    }

    @Test
    public void fullStorageGivesMinusSevenAndWritesNothing() throws Exception {
        // 5 MB or less free counts as full.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
        // Removed first so the closing exists check can only see a file written by this save.
        target.delete();
        save(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), 0);
        assertEquals(-7, code);
        assertNull(uri);
        assertTrue(!target.exists());
    }

    @Test
    public void otherFailuresGiveMinusOne() throws Exception {
        // 100000 available blocks keeps the storage from counting as full, so the -1 codes below
        // come from other failures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Bitmap recycled = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // A recycled bitmap makes the save fail on the bitmap itself.
        recycled.recycle();
        save(recycled, 0);
        assertEquals(-1, code);

        // With storage unmounted, the save also fails with -1 and not with the full-storage -7.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        save(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), 0);
        assertEquals(-1, code);
    }
}
