package cn.garrilix.motu.effectlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.image.MaskView;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.image.text.TextControl;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.photowonder.OperationHistory;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Mosaic, stickers, frames and text bubbles run through the editor's effect framework.
 * Robolectric's legacy graphics (the one with an Arm runtime) records paths instead of
 * rasterising them and notes a bitmap drawn through a matrix in the target's description, so
 * strokes are checked by the path and paint drawn, merges by the target's description.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class DrawingEffectsTest {

    private EditLayoutController controller;

    private static Bitmap photo(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GRAY);
        return b;
    }

    private void open(Bitmap photo) throws Exception {
        AppSettings.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent()).create().get();
        controller = new EditLayoutController();
        controller.initLayout(activity, -1);
        controller.getScreenControl().init(controller, photo);
        OperationHistory history = controller.getPhotoSession();
        history.setOriginalBitmap(photo);
        settle(30);
    }

    /** Lets background saves and loads finish and their results arrive. */
    private static void settle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BaseEffect run(String className) {
        controller.applyEffectItem(new EffectEntry(className, className, className));
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseEffect) controller.getScreenControl().mEffect;
    }

    private void ok(BaseEffect effect) throws Exception {
        assertTrue(effect.onOk());
        settle(5);
    }

    private Bitmap ground() {
        return controller.getScreenControl().getGroundBitmap();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        ((View.OnTouchListener) v).onTouch(v, MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void mosaicStrokePaintsTheBrushAndUndoTakesItBack() throws Exception {
        open(photo(16, 16));
        MosaicEffect effect = (MosaicEffect) run("MosaicEffect");
        for (int i = 0; i < 100 && effect.inkCanvas.getmDrawState() == null; i++) {
            settle(1);
        }
        MaskView mask = effect.inkCanvas;
        View undo = effect.mUndoRedoLayout.getChildAt(0);
        assertFalse(undo.isEnabled());

        touch(mask, MotionEvent.ACTION_DOWN, 2, 2);
        touch(mask, MotionEvent.ACTION_MOVE, 12, 12);
        // the block brush paints its pixelated copy of the photo along the finger
        assertTrue(shadowOf(mask.canvas).getPathPaintHistoryCount() > 0);
        assertTrue(shadowOf(mask.canvas).getDrawnPathPaint(0).getShader() instanceof BitmapShader);
        // legacy graphics keeps no stroke pixels: the stroke's pixel is set by hand
        mask.bitmap.setPixel(6, 6, Color.RED);
        touch(mask, MotionEvent.ACTION_UP, 12, 12);
        settle(30);
        assertTrue(undo.isEnabled());

        undo.performClick();
        for (int i = 0; i < 100 && mask.bitmap.getPixel(6, 6) != 0; i++) {
            settle(1);
        }
        assertEquals(0, mask.bitmap.getPixel(6, 6));
        assertFalse(undo.isEnabled());
    }

    @Test
    public void cancelWhileTheBrushesLoadClosesTheLoadingDialog() throws Exception {
        open(photo(16, 16));
        controller.applyEffectItem(new EffectEntry("MosaicEffect", "MosaicEffect", "MosaicEffect"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        controller.getScreenControl().mEffect.onCancel();
        settle(30);
        assertFalse(loading.isShowing());
    }

    @Test
    public void doodleStrokeGoesToTheLayerAndOkDrawsItOnThePhoto() throws Exception {
        open(photo(16, 16));
        ScrawlEffect effect = (ScrawlEffect) run("ScrawlEffect");
        for (int i = 0; i < 100 && effect.inkCanvas.getmDrawState() == null; i++) {
            settle(1);
        }
        MaskView mask = effect.inkCanvas;
        touch(mask, MotionEvent.ACTION_DOWN, 2, 2);
        touch(mask, MotionEvent.ACTION_MOVE, 12, 12);
        touch(mask, MotionEvent.ACTION_UP, 14, 14);
        // the first built-in brush is the red pen: each path of the stroke is drawn red, and the
        // stroke is handed to the doodle layer
        for (int i = 0; i < shadowOf(mask.canvas).getPathPaintHistoryCount(); i++) {
            assertEquals(0xFFE61E1E, shadowOf(mask.canvas).getDrawnPathPaint(i).getColor());
        }
        settle(30);
        assertTrue(effect.mUndoRedoLayout.getChildAt(0).isEnabled());

        shadowOf(controller.getScreenControl().mCanvasView.bitmap).setDescription("doodle layer");
        ok(effect);
        assertTrue(shadowOf(ground()).getDescription().contains("doodle layer"));
    }

    /** A one-finger drag on the photo view, in three moves. */
    private static void drag(View v, TouchPoint from, float dx, float dy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        for (int i = 1; i <= 3; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE,
                    from.x + dx * i / 3, from.y + dy * i / 3, 0));
        }
        v.dispatchTouchEvent(
                MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, from.x + dx, from.y + dy, 0));
    }

    @Test
    public void stickerMovesFromItsMiddleScalesByItsHandleAndIsMergedOnOk() throws Exception {
        Bitmap photo = photo(40, 30);
        open(photo);
        AddingDecorationEffect effect = (AddingDecorationEffect) run("AddingDecorationEffect");
        effect.onSelected("accessory_img/s1.png", true);
        ImageEditor screen = controller.getScreenControl();
        assertEquals(1, screen.getControlList().size());
        ImageControl sticker = screen.getControlList().get(0);
        View photoView = screen.getGroundImage().getImageView();
        TouchPoint middle = sticker.getCenterPoint(); // a drag from there moves it
        drag(photoView, middle, 20, 10);
        assertEquals(middle.x + 20, sticker.getCenterPoint().x, 0.5);
        assertEquals(middle.y + 10, sticker.getCenterPoint().y, 0.5);
        // the scale handle sits on the sticker's bottom-right corner; dragged out it scales the
        // sticker about its middle
        float[] before = new float[9];
        sticker.getImageMatrix().getValues(before);
        TouchPoint corner = new TouchPoint(sticker.bitmapWidth, sticker.bitmapHeight)
                .transform(sticker.getImageMatrix());
        drag(photoView, corner, 10, 10);
        float[] after = new float[9];
        sticker.getImageMatrix().getValues(after);
        assertTrue(after[0] > before[0] * 1.2);
        assertEquals(middle.x + 20, sticker.getCenterPoint().x, 0.5);
        // a name for the sticker's bitmap, to find it among what the photo had drawn into it
        shadowOf(screen.getControlList().get(0).getBitmap()).setDescription("sticker s1");
        assertFalse(shadowOf(ground()).getDescription().contains("sticker s1"));

        ok(effect);
        assertTrue(shadowOf(ground()).getDescription().contains("sticker s1"));
    }

    @Test
    public void frameIsDrawnAroundThePhoto() throws Exception {
        Bitmap photo = photo(60, 40);
        open(photo);
        AddingNewFrameEffect effect = (AddingNewFrameEffect) run("AddingNewFrameEffect");
        // position 0 is the store entry, then the downloaded frames (none), then the assets (cf1)
        controller.getAdapterView().performItemClick(null, 1, 1);
        settle(5);
        Bitmap frame = effect.currentControl.getBitmap();
        assertEquals(60, frame.getWidth());
        assertEquals(40, frame.getHeight());
        String framed = shadowOf(frame).getDescription();

        ok(effect);
        // a new photo of the frame's size holds the fitted photo with the frame drawn over it
        assertNotSame(photo, ground());
        assertEquals(60, ground().getWidth());
        assertEquals(40, ground().getHeight());
        assertTrue(shadowOf(ground()).getDescription().contains(framed));
    }

    @Test
    public void bubbleTextIsBurntIntoThePhoto() throws Exception {
        open(photo(40, 30));
        BaseEffect effect = run("TextBubbleEffect");
        controller.getAdapterView().performItemClick(null, 0, 0);
        ImageEditor screen = controller.getScreenControl();
        TextControl text = (TextControl) screen.getControlList().get(0);
        // what TextInputActivity hands back under request 9
        text.getBubble().setText("Hello bubble");
        text.getBubble().layout(0, 0, 200, 200);
        // laid out as the editor shows it, the picture's view takes the control's matrix
        text.getImageView().layout(0, 0, 200, 200);
        float[] shown = new float[9];
        text.getImageView().getImageMatrix().getValues(shown);
        Canvas check = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        text.getBubble().draw(check);
        assertEquals("Hello bubble", shadowOf(check).getDrawnTextEvent(0).text);
        String picture = shadowOf(text.getBitmap()).getDescription();
        int before = shadowOf(ground()).getDescription().split("\n").length;

        ok(effect);
        String drawn = shadowOf(ground()).getDescription();
        // the bubble picture and then its text layer are drawn into the photo
        assertTrue(drawn.contains(picture));
        assertTrue(drawn.split("\n").length >= before + 2);
        assertTrue(screen.getControlList().isEmpty());
        // the text went in through the matrix the bubble picture is shown with (the photo's
        // inverse is applied on top), not the control's, which the render took to photo pixels
        final float[] used = new float[9];
        text.getBubble().draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void concat(Matrix matrix) {
                matrix.getValues(used);
            }
        });
        assertArrayEquals(shown, used, 0.001f);
    }
}
