/*
 * Checks the cache's two tiers, using a blank 8x8 PNG written by ImageIO and decoded by
 * BitmapFactory. A drawable added to one cache is read back from its memory tier, while a second
 * cache made with the same name finds it only on disk. A disk tier given a byte limit removes its
 * oldest files once the total passes that limit.
 */
package cn.garrilix.motu.image.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    /** An 8x8 PNG. */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    @Test
    public void memoryHitInTheSameCacheDiskHitInAFreshOne() throws Exception {
        // As the picker's imageloader.ImageLoader uses it: addToCache, then look-ups by key.
        Context context = RuntimeEnvironment.getApplication();
        ImageCache cache = ImageCache.getInstance(null, new ImageCache.CacheParams(context, "test"));
        cache.initCache();
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeByteArray(png(), 0, png().length));
        cache.addToCache("/a.jpg1700", drawable);
        assertSame(drawable, cache.getFromMemoryCache("/a.jpg1700"));

        // Another getInstance call, with new params under the same name "test", starts with an
        // empty memory tier but reads the disk files the first cache wrote.
        ImageCache fresh = ImageCache.getInstance(null, new ImageCache.CacheParams(context, "test"));
        assertNull(fresh.getFromMemoryCache("/a.jpg1700"));
        assertNotNull(fresh.getFromDiskCache("/a.jpg1700"));
        // A key one character different misses.
        assertNull(fresh.getFromDiskCache("/a.jpg1701"));
    }

    @Test
    public void diskCacheDropsOldestFilesPastItsLimit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageCache.CacheParams params = new ImageCache.CacheParams(context, "trim");
        // With a 250-byte limit, two 100-byte files fit and the third brings the total to 300.
        params.diskCacheSize = 250;
        ImageCache cache = new ImageCache(params);
        cache.putDiskCache("old", new ByteArrayInputStream(new byte[100]));
        // A time of 1000 ms after the epoch makes "old" the oldest file, whatever clock the three
        // writes get.
        cache.getDiskCacheFile("old").setLastModified(1000);
        cache.putDiskCache("mid", new ByteArrayInputStream(new byte[100]));
        cache.putDiskCache("new", new ByteArrayInputStream(new byte[100]));
        assertEquals(null, cache.getDiskCacheFile("old"));
        assertNotNull(cache.getDiskCacheFile("new"));
    }
}
