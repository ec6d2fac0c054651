/*
 * Checks that display() decodes a file scaled down for the requested box and turned upright by its
 * EXIF orientation. It also checks that the drawable is cached by the long argument: the same
 * value reuses it, and another value gets a new drawable. shown() returns the bitmap of the view's
 * BitmapDrawable, which is null while the decode is still pending.
 */
package cn.garrilix.motu.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void displayShowsASampledUprightCopyAndKeysTheCacheByStamp() throws Exception {
        File file = new File(context.getCacheDir(), "turned.jpg");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        // Tagging the JPEG as rotated 90 degrees means the shown bitmap must have its width and
        // height swapped.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ImageLoader loader = ImageLoader.getInstance(context);

        ImageView first = new ImageView(context);
        loader.display(file.getPath(), 0, 7L, first, 100, 100);
        // Polls up to 500 times, 10 ms apart, running main-looper tasks until a bitmap is shown.
        for (int i = 0; i < 500 && shown(first) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // 400x200 for 100x100: sample size min(4, 2) = 2 gives 200x100, turned upright 100x200.
        assertEquals(100, shown(first).getWidth());
        assertEquals(200, shown(first).getHeight());

        ImageView again = new ImageView(context);
        loader.display(file.getPath(), 0, 7L, again, 100, 100);
        assertSame(first.getDrawable(), again.getDrawable());

        ImageView changed = new ImageView(context);
        // Only 8L differs from the call above, yet the drawable is a new one, and right after the
        // call it has no bitmap yet.
        loader.display(file.getPath(), 0, 8L, changed, 100, 100);
        assertNotSame(first.getDrawable(), changed.getDrawable());
        assertNull(shown(changed));
    }
}
