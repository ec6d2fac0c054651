package cn.garrilix.lib.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import cn.garrilix.lib.Sentinel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The one-key rotate menu's transforms (OneKeyRotateEffect passes the sentinels through). */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    private static Bitmap wide() {
        return Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void turnsSwapSidesAndMirrorsKeepThem() {
        Bitmap turned = BitmapUtils.rotateBitmap(Sentinel.FIRST, wide(), false);
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        assertEquals(2, BitmapUtils.rotateBitmap(Sentinel.SECOND, wide(), false).getWidth());
        assertEquals(4, BitmapUtils.rotateBitmap(Sentinel.THIRD, wide(), false).getWidth());
        assertEquals(4, BitmapUtils.rotateBitmap(Sentinel.FOURTH, wide(), false).getWidth());
    }

    @Test
    public void sourceIsRecycledOnlyWhenAsked() {
        Bitmap kept = wide();
        BitmapUtils.rotateBitmap(Sentinel.FIRST, kept, false);
        assertFalse(kept.isRecycled());
        Bitmap dropped = wide();
        BitmapUtils.rotateBitmap(Sentinel.FIRST, dropped, true);
        assertTrue(dropped.isRecycled());
    }
}
