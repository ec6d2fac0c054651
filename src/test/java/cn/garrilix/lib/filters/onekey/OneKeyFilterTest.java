/*
 * Runs each named one-key filter from FilterFactory on a fresh copy of the same generated photo.
 * It checks that apply returns the bitmap it was given, that the pixels change, and that no two
 * filters give identical output. It ends by checking that one HeiBai output pixel has equal red
 * and blue channels.
 */
package cn.garrilix.lib.filters.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;


import cn.garrilix.lib.filters.FilterFactory;
import cn.garrilix.lib.filters.OneKeyFilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneKeyFilterTest {

    /**
     * W and H set both the photo's size and the length of every pixel array compared below.
     */
    private static final int W = 24, H = 16;

    /** Skin tones on the left, a colour ramp on the right. */
    private static Bitmap photo() {
        int[] px = new int[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Left half (x < 12): red 200..210, green 150 + y, blue 120 + x. Right half: red
                // x*10 (120..230), green y*15 (0..225), blue 255 - x*10 (135..25).
                px[y * W + x] = x < W / 2
                        ? 0xff000000 | ((200 + (x * y) % 11) << 16) | ((150 + y) << 8) | (120 + x)
                        : 0xff000000 | (x * 10 << 16) | (y * 15 << 8) | (255 - x * 10);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(px, 0, W, 0, 0, W, H);
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] px = new int[W * H];
        bitmap.getPixels(px, 0, W, 0, 0, W, H);
        return px;
    }

    @Test
    public void eachOneKeyFilterChangesThePhotoInItsOwnWay() {
        Context context = RuntimeEnvironment.getApplication();
        int[] original = pixels(photo());
        Map<String, int[]> results = new HashMap<String, int[]>();
        String[] names = { "BanLan", "ChenGuang", "DanYa", "DianaPath", "DuShi", "FenNen", "FuGu", "GarriLix",
                "GuangYin", "HeiBai", "HuaBu", "HuiYi", "KaFei" };
        for (String name : names) {
            OneKeyFilter filter = FilterFactory.createFilter(name);
            assertNotNull(name, filter);
            // A new photo for each filter, because apply changes the bitmap it is given.
            Bitmap bitmap = photo();
            // Compared with ==, so the filter must return the same bitmap object and not a copy.
            assertTrue(name, filter.apply(context, bitmap) == bitmap);
            int[] result = pixels(bitmap);
            assertFalse(name + " left the photo as it was", Arrays.equals(original, result));
            // Each result is checked against every earlier filter's result, so any identical pair
            // fails under the later filter's name.
            for (Map.Entry<String, int[]> other : results.entrySet()) {
                assertFalse(name + " looks like " + other.getKey(), Arrays.equals(other.getValue(), result));
            }
            results.put(name, result);
        }
        // black and white really is grey
        int c = results.get("HeiBai")[W - 1];
        assertEquals((c >> 16) & 0xff, c & 0xff);
    }
}
