/*
 * Checks pixel operations of CMTProcessor and BitmapFilters on small ARGB int arrays. Neutral
 * parameters must leave a 4x3 gradient unchanged, and the eye enlarge and push warps must move a
 * white disc the expected way. Each blend mode must give exact known results for one base pixel
 * under one opaque layer pixel, so integer rounding in the formulas matters.
 */
package cn.garrilix.lib.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMTProcessorTest {

    private static final int W = 4, H = 3;

    private static int[] photo() {
        int[] px = new int[W * H];
        for (int i = 0; i < px.length; i++) {
            // Pixel i has red 20i, green 250 - 15i and blue 7i + 30, all within 0 to 255 for the
            // 12 pixels; pixel 0 is (0, 250, 30).
            px[i] = 0xff000000 | (i * 20 << 16) | ((250 - i * 15) << 8) | (i * 7 + 30);
        }
        return px;
    }

    @Test
    public void neutralValuesLeavePixelsUnchanged() {
        int[] identity = new int[256];
        for (int i = 0; i < 256; i++) identity[i] = i;
        int[] px = photo();
        // Value 50 is the neutral point for brightness and contrast, identity curves map each
        // level to itself, and alpha 0 gives the all-zero curves no weight.
        CMTProcessor.brightEffect(px, W, H, 50);
        CMTProcessor.contrastEffect(px, W, H, 50);
        CMTProcessor.curveEffect(px, identity, identity, identity, W, H);
        int[] dark = new int[256];
        CMTProcessor.curveAlphaEffect(px, dark, dark, dark, W, H, 0f);
        BitmapFilters.applyTone(px, W, H, 0);
        // The push starts and ends at (1, 1), so nothing moves, and eye enlargement with strength
        // 0 copies the pixels into out unchanged.
        CMTProcessor.thinEffect(px, W, H, 1, 1, 1, 1, 2, 0.3f, 0);
        int[] out = new int[W * H];
        CMTProcessor.eyeEnlargeWithTags(px, out, W, H, new int[] { 1 }, new int[] { 1 }, new int[] { 2 },
                new float[] { 0f }, 1);
        assertArrayEquals(photo(), px);
        assertArrayEquals(photo(), out);
        // off 50 the pixels do move: contrast 0 keeps a quarter of the distance from mid grey
        CMTProcessor.contrastEffect(px, W, H, 0);
        // Trace for pixel 0 with grey 128: 128 + (0 - 128) / 4 = 96, 128 + 122 / 4 = 158.5 rounds
        // to 159, and 128 - 98 / 4 = 103.5 rounds to 104.
        assertEquals(0xff000000 | (96 << 16) | (159 << 8) | 104, px[0]);
    }

    /** A 21x21 black picture with a white disc of radius 3 around (cx, 10). */
    private static int[] dot(int cx) {
        int[] px = new int[21 * 21];
        for (int i = 0; i < px.length; i++) {
            int dx = i % 21 - cx, dy = i / 21 - 10;
            // Radius 3, with dx squared plus dy squared at most 9, makes a disc of 29 white
            // pixels.
            px[i] = dx * dx + dy * dy <= 9 ? 0xffffffff : 0xff000000;
        }
        return px;
    }

    private static int bright(int[] px) {
        int n = 0;
        // Only the blue byte is read: 255 in white and 0 in black.
        for (int c : px) n += (c & 0xff) > 128 ? 1 : 0;
        return n;
    }

    @Test
    public void warpsEnlargeAndPushTheRightWay() {
        int[] eye = new int[21 * 21];
        // Enlarging around the disc centre with radius 9 and strength 0.3 must add more than 10
        // bright pixels to the 29.
        CMTProcessor.eyeEnlargeWithTags(dot(10), eye, 21, 21, new int[] { 10 }, new int[] { 10 },
                new int[] { 9 }, new float[] { 0.3f }, 1);
        assertEquals(true, bright(eye) > bright(dot(10)) + 10);
        int[] pushed = dot(6);
        CMTProcessor.thinEffect(pushed, 21, 21, 6, 10, 9, 10, 8, 0.3f, 0);
        // the disc's middle followed the finger three pixels to the right
        assertEquals(0xffffffff, pushed[10 * 21 + 9]);
        assertEquals(0xff000000, pushed[10 * 21 + 3]);
    }

    private interface Mode {
        void run(int[] px, Bitmap layer);
    }

    /** Base (200, 100, 50) under an opaque layer (100, 200, 128). */
    private static int blend(Mode mode) {
        int[] px = { 0xffc86432 };
        Bitmap layer = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        layer.setPixel(0, 0, 0xff64c880);
        mode.run(px, layer);
        return px[0] & 0xffffff;
    }

    @Test
    public void blendModesOnKnownPixels() {
        assertEquals(0x64c880, blend(new Mode() { public void run(int[] p, Bitmap l) { CMTProcessor.coverEffect(p, l, 1, 1); } }));
        // Multiply is base times layer over 255: 200 * 100 / 255 = 78.4 gives 78, and 50 * 128 /
        // 255 gives 25.
        assertEquals(rgb(78, 78, 25), blend(new Mode() { public void run(int[] p, Bitmap l) { CMTProcessor.multiplyEffect(p, l, 1, 1); } }));
        assertEquals(rgb(222, 222, 153), blend(new Mode() { public void run(int[] p, Bitmap l) { CMTProcessor.screenEffect(p, l, 1, 1); } }));
        // Overlay at 100: red base 200 is above 128, so 255 - 2 * 55 * 155 / 255 gives 188; green
        // base 100 is below 128, so 2 * 100 * 200 / 255 gives 157.
        assertEquals(rgb(188, 157, 50), blend(new Mode() { public void run(int[] p, Bitmap l) { CMTProcessor.overlayAlphaEffect(p, l, 1, 1, 100); } }));
        // At 50 the result sits halfway between base and full overlay: (200 + 188) / 2 = 194, and
        // (100 + 157) / 2 = 128.5 gives 129.
        assertEquals(rgb(194, 129, 50), blend(new Mode() { public void run(int[] p, Bitmap l) { CMTProcessor.overlayAlphaEffect(p, l, 1, 1, 50); } }));
        assertEquals(rgb(191, 135, 50), blend(new Mode() { public void run(int[] p, Bitmap l) { CMTProcessor.softlightEffect(p, l, 1, 1); } }));
        assertEquals(rgb(200, 200, 128), blend(new Mode() { public void run(int[] p, Bitmap l) { CMTProcessor.lightenEffect(p, l, 1, 1); } }));
        assertEquals(rgb(255, 255, 178), blend(new Mode() { public void run(int[] p, Bitmap l) { CMTProcessor.linearDodgeEffect(p, l, 1, 1); } }));
        assertEquals(rgb(115, 58, 0), blend(new Mode() { public void run(int[] p, Bitmap l) { CMTProcessor.colorBurn(p, l, 1, 1); } }));
        assertEquals(rgb(100, 100, 50), blend(new Mode() { public void run(int[] p, Bitmap l) { CMTProcessor.darken(p, l, 1, 1); } }));
        // Linear burn adds both values and subtracts 255, so blue 50 + 128 - 255 = -77 clamps to
        // 0; linear dodge above clamps 300 to 255.
        assertEquals(rgb(45, 45, 0), blend(new Mode() { public void run(int[] p, Bitmap l) { CMTProcessor.linearBurn(p, l, 1, 1, 100); } }));
        assertEquals(rgb(185, 229, 50), blend(new Mode() { public void run(int[] p, Bitmap l) { CMTProcessor.vividEffect(p, l, p, 1, 1, 100); } }));
    }

    private static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }
}
