/*
 * Checks that the loader shows a URL from the disk cache without fetching it, writes a copy to the
 * local path it is given, and then serves the same drawable from memory. waitForImage polls up to
 * 500 times, 10 ms apart, running main-looper tasks so a result posted to the main thread reaches
 * the view. It fails if no bitmap arrives.
 */
package cn.garrilix.motu.image.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /** An 8x8 PNG. */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    private static void waitForImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void diskHitThenMemoryHitWithoutDownloading() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing listens on port 9, so only a cache hit can show this image.
        String url = "http://127.0.0.1:9/icon.png";
        ImageCache.CacheParams params = new ImageCache.CacheParams(context, "test");
        // Seeds the disk tier with the URL itself as the key, through a separate cache sharing the
        // name "test".
        new ImageCache(params).putDiskCache(url, new ByteArrayInputStream(png()));

        ImageLoader loader = new ImageLoader(context, 0);
        loader.addImageCache(null, new ImageCache.CacheParams(context, "test"));
        File local = new File(context.getFilesDir(), "thumbs/icon.png");
        ImageView first = new ImageView(context);
        // With a local path given, the loaded image is also written to that file.
        loader.loadImage(url, first, local.getPath(), true);
        waitForImage(first);
        assertTrue(local.isFile());

        // Memory hit: shown at once, the same drawable.
        ImageView second = new ImageView(context);
        // There is no wait here: the drawable is already set when loadImage returns, and no local
        // path is passed.
        loader.loadImage(url, second, null, true);
        assertSame(first.getDrawable(), second.getDrawable());
    }
}
