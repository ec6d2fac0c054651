/*
 * Checks the face-based beauty operations on a synthetic 200x240 face: a skin-coloured fill with
 * two dark eye discs and a red mouth band. The tests cover neutral settings of the colour
 * adjustments, mouth and lip landmarks derived from the eye positions, lipstick and smile warps
 * that act only once a face is set, and EyeDetector finding an eye near a tap. After each test the
 * face is cleared, so a face set in one test does not carry into the next.
 */
package cn.garrilix.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;

import cn.garrilix.lib.filters.EyeDetector;
import cn.garrilix.lib.logging.UiHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The face model, renderers and adjustments of the beauty effects (lib side). */
@RunWith(RobolectricTestRunner.class)
public class MakeupTest {

    private static final int W = 200, H = 240, SKIN = 0xFFE0B090;

    private static int[] face() {
        int[] px = new int[W * H];
        java.util.Arrays.fill(px, SKIN);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Two dark discs of radius just under 6, around (70, 90) and (130, 90), stand for
                // the eyes.
                if (Math.hypot(x - 70, y - 90) < 6 || Math.hypot(x - 130, y - 90) < 6) {
                    px[y * W + x] = 0xFF202020;
                }
                // The mouth band spans x 80 to 120 and y 152 to 158, so it is centred on (100,
                // 155).
                if (y >= 152 && y <= 158 && x >= 80 && x <= 120) {
                    px[y * W + x] = 0xFFB05050; // the mouth
                }
            }
        }
        return px;
    }

    @After
    public void forget() {
        makeup.clearFace();
    }

    @Test
    public void neutralAdjustmentsLeaveThePixels() {
        int[] in = face();
        int[] out = new int[in.length];
        makeup.adjustBrightness(in, out, W, H, 0);
        assertArrayEquals(in, out);
        makeup.adjustSaturation(in, out, W, H, 0);
        assertArrayEquals(in, out);
        makeup.adjustContrast(in, out, W, H, 0);
        assertArrayEquals(in, out);
        makeup.adjustLightness(in, out, W, H, 0);
        assertArrayEquals(in, out);
        makeup.adjustHue(in, out, W, H, 0);
        assertArrayEquals(in, out);
        // Tracing SKIN, E0 B0 90 (224, 176, 144) plus 26 gives FA CA AA; every channel stays below
        // 255, so no clamping shows in this check.
        makeup.adjustBrightness(in, out, W, H, 20);
        assertEquals(0xFFFACAAA, out[0]); // +26 levels on each channel
        makeup.adjustLightness(in, out, W, H, -100);
        assertEquals(0xFF000000, out[0]);
    }

    @Test
    public void landmarksFollowTheEyesAndTheirAdjustment() {
        // The eye points read back below come from this call, and they come back left eye first
        // even though the right eye was given first.
        assertTrue(UiHandler.alignFace(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888),
                new float[] { 130, 90 }, new float[] { 70, 90 })); // given the wrong way round
        int[] eyes = new int[4];
        makeup.GetEyeCenterPoints(eyes);
        assertArrayEquals(new int[] { 70, 90, 130, 90 }, eyes);
        int[] mouth = new int[2];
        makeup.GetMouthCenterPoints(mouth);
        assertEquals(100, mouth[0]);
        assertTrue(mouth[1] > 150 && mouth[1] < 160);

        // The landmarks come as x, y pairs, so the array is twice the landmark count; an edited
        // point written back with updateLipsLandmarks must read back unchanged.
        float[] lips = new float[makeup.getLipsLandmarkNum() * 2];
        makeup.getLipsLandmarks(lips, makeup.getLipsLandmarkNum());
        lips[0] -= 5;
        makeup.updateLipsLandmarks(lips, makeup.getLipsLandmarkNum());
        float[] again = new float[lips.length];
        makeup.getLipsLandmarks(again, makeup.getLipsLandmarkNum());
        assertEquals(lips[0], again[0], 0);
        assertFalse(makeup.setFace(10, 10, 10.5f, 10)); // eyes on one spot: the face stays
        // setFace returned false, so the eyes from alignFace remain, with the left one still at x
        // 70.
        makeup.GetEyeCenterPoints(eyes);
        assertEquals(70, eyes[0]);
    }

    @Test
    public void lipstickAndSmileWorkOnTheMouthOnlyWithAFace() {
        int[] px = face();
        makeup.makeupLipGlosscolo(px, px, W, H, null, 0, 0, (byte) 0, (byte) 0, (byte) 255, 1f, 0);
        makeup.warpSmile(px, px, W, H, 1f);
        assertArrayEquals(face(), px); // no face: nothing to paint on

        makeup.setFace(70, 90, 130, 90);
        makeup.makeupLipGlosscolo(px, px, W, H, null, 0, 0, (byte) 0, (byte) 0, (byte) 255, 1f, 0);
        // Row 156, column 100 lies inside the mouth band, while row 100, column 100 lies between
        // the eyes on plain skin.
        int lip = px[156 * W + 100];
        assertTrue((lip >> 16 & 0xff) > 150 && (lip >> 8 & 0xff) < 40); // red, keeping the shade
        assertEquals(SKIN, px[100 * W + 100]); // between the eyes: untouched

        int[] smile = face();
        // Strength 0 leaves the face as drawn; strength 1 changes some pixels but leaves row 20,
        // above the eyes, alone.
        makeup.warpSmile(smile, smile, W, H, 0f);
        assertArrayEquals(face(), smile);
        makeup.warpSmile(smile, smile, W, H, 1f);
        assertFalse(java.util.Arrays.equals(face(), smile));
        assertEquals(SKIN, smile[20 * W + 100]); // the forehead does not move
    }

    @Test
    public void glossyLipstickOnATiltedFaceTakesAHighlightLargerThanTheLips() {
        int[] px = face();
        int[] highlight = new int[256 * 256];
        java.util.Arrays.fill(highlight, 0xFFFFFFFF);
        makeup.setFace(70, 90, 130, 92);
        // Unlike the call above, the right eye here sits 2 pixels lower, a 256 by 256 white
        // highlight is passed and the last argument is 1; the mouth pixel must still change.
        makeup.makeupLipGlosscolo(px, px, W, H, highlight, 256, 256, (byte) 0, (byte) 0, (byte) 255, 1f, 1);
        assertNotEquals(face()[156 * W + 100], px[156 * W + 100]);
    }

    @Test
    public void eyeDetectorFindsTheDarkSpotNearATap() {
        Bitmap photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        photo.setPixels(face(), 0, W, 0, 0, W, H);
        // The tap at (75, 95) is 5 pixels off the left eye on each axis, and the dark disc must be
        // found within 1 pixel of its centre.
        Point eye = new EyeDetector().locateEye(photo, 75, 95);
        assertEquals(70, eye.x, 1);
        assertEquals(90, eye.y, 1);
        EyeDetector.DetectResult res = new EyeDetector.DetectResult();
        assertTrue(EyeDetector.detect(photo, eye.x, eye.y, 30, res));
        assertTrue(res.contrast > 0);
        assertFalse(EyeDetector.detect(photo, 100, 30, 30, res)); // plain forehead
        // A tap outside the picture gives no point at all.
        assertNull(new EyeDetector().locateEye(photo, -1, 5));
        assertNotEquals(0, res.radius);
    }
}
