/*
 * Loads a picture through ExifUtils.loadImage and checks the single result it posts to a
 * main-looper handler: what is 1, arg1 is a status (0 on success, -1 on failure) and obj holds the
 * Bitmap or null. The jpeg helper writes a blank 400x200 JPEG into the cache directory and stamps
 * an EXIF orientation on it. The load helper starts the load and then pumps the main looper until
 * the message arrives. The tests cover a rotated gallery picture fitted into limits, a shot with
 * fromCamera set that keeps its stored orientation, and a file that does not exist.
 */
package cn.garrilix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExifUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copies the message, because the looper recycles the original once handleMessage
            // returns and its fields would then be cleared.
            messages.add(Message.obtain(msg));
        }
    };

    /** A 400x200 JPEG whose EXIF orientation is the given value. */
    private File jpeg(String name, int orientation) throws Exception {
        File file = new File(context.getCacheDir(), name);
        // ImageIO writes a JPEG with no EXIF data; ExifInterface then adds the orientation tag,
        // and saveAttributes rewrites the file in place.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private Message load(Uri uri, int width, int height, boolean fromCamera) throws Exception {
        new ExifUtils().loadImage(context, uri, width, height, handler, fromCamera);
        // Waits up to about 5 seconds (500 rounds of 10 ms), idling the main looper each round so
        // that a posted result is dispatched to the handler.
        for (int i = 0; i < 500 && messages.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, messages.size());
        assertEquals(1, messages.get(0).what);
        return messages.get(0);
    }

    @Test
    public void loadTurnsAQuarterTurnedPictureUprightWithinTheLimits() throws Exception {
        Message msg = load(Uri.fromFile(jpeg("rot90.jpg", ExifInterface.ORIENTATION_ROTATE_90)), 100, 200, false);
        assertEquals(0, msg.arg1);
        Bitmap bitmap = (Bitmap) msg.obj;
        // 400x200 stored, upright 200x400, fitted into 100x200.
        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }

    @Test
    public void shotsOfTheAppsCameraKeepTheirStoredOrientation() throws Exception {
        Message msg = load(Uri.fromFile(jpeg("cam.jpg", ExifInterface.ORIENTATION_ROTATE_270)), 0, 0, true);
        // Even with a 270 degree tag the width stays 400, so nothing was rotated, and the 0 by 0
        // limits left the size as stored.
        assertEquals(0, msg.arg1);
        assertEquals(400, ((Bitmap) msg.obj).getWidth());
    }

    @Test
    public void aMissingPictureReportsMinusOne() throws Exception {
        // The file is never created, so the load fails: arg1 is -1 and no bitmap is attached.
        Message msg = load(Uri.fromFile(new File(context.getCacheDir(), "none.jpg")), 100, 100, false);
        assertEquals(-1, msg.arg1);
        assertNull(msg.obj);
    }
}
