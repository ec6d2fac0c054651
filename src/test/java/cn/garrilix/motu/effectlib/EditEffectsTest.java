/*
 * Drives the editing effects through a bare EditLayoutController on a small synthetic photo and
 * checks the ground bitmap's size or pixels after OK or Cancel. It also checks
 * TwoWaysRangeSeekBar's clamping and listener calls on its own. open() wires a fresh controller to
 * the photo and records it as the history's original, then settle() waits until the current
 * checkpoint has a saved Uri. run() applies an effect by class name and returns the menu view the
 * test clicks or drags. Gesture helpers build single-finger and two-finger MotionEvents by hand,
 * and asserts re-read ground() because effects swap in new bitmaps.
 */
package cn.garrilix.motu.effectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.view.TwoWaysRangeSeekBar;
import cn.garrilix.motu.image.CropControl;
import cn.garrilix.motu.image.GroundImage;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.layout.BlurBarLayout;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.LongLegMenuLayout;
import cn.garrilix.motu.layout.RotateMenuLayout;
import cn.garrilix.motu.layout.UnshapeMenuLayout;
import cn.garrilix.motu.photowonder.OperationHistory;
import cn.garrilix.motu.photowonder.PhotoWonder;

import com.baidu.photowonder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The six editing effects, run through the editor's effect framework (applyEffectItem,
 * then the edit bar's OK or Cancel). Robolectric's legacy graphics (the only one with an Arm
 * runtime) keeps pixels through getPixels/setPixels and plain copies but draws nothing on a
 * Canvas, so effects that end in a Canvas draw are checked by size or by their layer.
 */
@RunWith(RobolectricTestRunner.class)
public class EditEffectsTest {

    /**
     * Rebuilt by open() in each test.
     */
    private EditLayoutController controller;

    /**
     * Splits the photo at x = w / 2: for w = 40, columns 0..19 get left and 20..39 get right, so
     * the edge lies between 19 and 20.
     */
    private static Bitmap photo(int w, int h, int left, int right) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                b.setPixel(x, y, x < w / 2 ? left : right);
            }
        }
        return b;
    }

    private void open(Bitmap photo) throws Exception {
        AppSettings.init(RuntimeEnvironment.getApplication());
        // get() without create() only constructs the activity, which here serves as the Context
        // for initLayout.
        Activity activity = Robolectric.buildActivity(PhotoWonder.class, new Intent()).get();
        controller = new EditLayoutController();
        controller.initLayout(activity, -1);
        controller.getScreenControl().init(controller, photo);
        OperationHistory history = controller.getPhotoSession();
        history.setOriginalBitmap(photo);
        settle();
    }

    /**
     * A checkpoint's saved Uri appears once its background save finishes. Waits at most 300 × 10
     * ms, then drains the main looper once more so the results are delivered.
     */
    private void settle() throws Exception {
        OperationHistory history = controller.getPhotoSession();
        for (int i = 0; i < 300 && history.getCurrentCheckPoint().getSavedUri() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One idle lets work posted by applyEffectItem run before the menu view is fetched.
     */
    private View run(String className) {
        controller.applyEffectItem(new EffectEntry(className, className, className));
        shadowOf(Looper.getMainLooper()).idle();
        return controller.getCustomView();
    }

    private void ok() throws Exception {
        // The top bar's right view acts as OK and its left view as Cancel, each followed by
        // settle().
        controller.getEditTopBar().getRightView().performClick();
        settle();
    }

    private void cancel() throws Exception {
        controller.getEditTopBar().getLeftView().performClick();
        settle();
    }

    private Bitmap ground() {
        return controller.getScreenControl().getGroundBitmap();
    }

    /**
     * A down and an up at the same x with no move in between. A huge x such as ±100000 pushes the
     * thumb past the bar's end, so the value clamps to the bar's limit.
     */
    private static void drag(View bar, float x) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void toneBrightensOnReleaseAndCancelRestores() throws Exception {
        // Every channel is 0x64 (100). The R.id.tc bar changes the photo on release alone, and
        // Cancel must bring back the exact original.
        open(photo(8, 8, 0xFF646464, 0xFF646464));
        View bar = run("GlobalToneEffect");
        drag(bar.findViewById(R.id.tc), -100000);
        assertTrue(Color.red(ground().getPixel(3, 3)) != 100);
        cancel();
        assertEquals(0xFF646464, ground().getPixel(3, 3));

        bar = run("GlobalToneEffect");
        // Dragged to the far right, the brightness bar reports 50.
        TwoWaysRangeSeekBar brightness = (TwoWaysRangeSeekBar) bar.findViewById(R.id.tb);
        drag(brightness, 100000);
        assertEquals(50, brightness.getSelectedValue());
        // 100 plus 100 gives 200, which is 0xC8 in each channel at (3, 3).
        ok();
        // brightness 100 on the 0..100 scale (50 neutral): every channel +100; contrast and
        // saturation stay neutral
        assertEquals(0xFFC8C8C8, ground().getPixel(3, 3));
    }

    @Test
    public void sharpenBlendsWithTheSliderAndOkKeepsIt() throws Exception {
        // The edge falls between x 19 (red 100) and x 20 (red 150). (2, 5) is far from it and must
        // stay at 100.
        open(photo(40, 10, 0xFF646464, 0xFF969696));
        View bar = run("GlobalUnsharpEffect");
        // Waits until ground() returns a different Bitmap object, checked by identity, meaning the
        // sharpened result has replaced the photo.
        Bitmap before = ground();
        for (int i = 0; i < 300 && ground() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // With the slider's default blend, sharpening darkens the dark side of the edge.
        int half = Color.red(ground().getPixel(19, 5));
        assertTrue(half < 100);
        assertEquals(100, Color.red(ground().getPixel(2, 5)));

        ((UnshapeMenuLayout) bar).getDegreeBarLayout().getSeekBar().setProgress(0);
        // Progress 0 shows the unsharpened value, and progress 100 must darken x 19 further while
        // lifting x 20 above 150. OK keeps that full-strength value.
        assertEquals(100, Color.red(ground().getPixel(19, 5)));
        ((UnshapeMenuLayout) bar).getDegreeBarLayout().getSeekBar().setProgress(100);
        int full = Color.red(ground().getPixel(19, 5));
        assertTrue(full < half);
        assertTrue(Color.red(ground().getPixel(20, 5)) > 150);
        ok();
        assertEquals(full, Color.red(ground().getPixel(19, 5)));
    }

    @Test
    public void rotateTurnsThePhotoAndCancelTurnsItBack() throws Exception {
        open(photo(40, 20, Color.RED, Color.BLUE));
        View bar = run("OneKeyRotateEffect");
        ((RotateMenuLayout) bar).getButtonBar().getChildAt(1).performClick();
        // Button 1 followed by OK swaps width and height (40 × 20 becomes 20 × 40).
        ok();
        assertEquals(20, ground().getWidth());
        assertEquals(40, ground().getHeight());

        bar = run("OneKeyRotateEffect");
        ((RotateMenuLayout) bar).getButtonBar().getChildAt(0).performClick();
        // Button 0 changes the ground before OK, and Cancel must restore the 20 × 40 photo.
        assertEquals(40, ground().getWidth());
        cancel();
        assertEquals(20, ground().getWidth());
        assertEquals(40, ground().getHeight());
    }

    @Test
    public void cropKeepsTheSquareTheRatioAsksFor() throws Exception {
        // 100 × 50, red on the left and blue on the right. The 1:1 crop must be under 100 wide,
        // within 2 px of square, and span both halves.
        open(photo(100, 50, Color.RED, Color.BLUE));
        View bar = run("CropEffect");
        ViewGroup ratios = (ViewGroup) ((ViewGroup) bar).getChildAt(0);
        ratios.getChildAt(1).performClick(); // 1:1
        ok();
        Bitmap cropped = ground();
        assertTrue(cropped.getWidth() < 100);
        assertTrue(Math.abs(cropped.getWidth() - cropped.getHeight()) <= 2);
        assertEquals(Color.RED, cropped.getPixel(1, cropped.getHeight() / 2));
        assertEquals(Color.BLUE, cropped.getPixel(cropped.getWidth() - 2, cropped.getHeight() / 2));

        // Cancel right after opening the crop keeps the cropped size.
        run("CropEffect");
        cancel();
        assertEquals(cropped.getWidth(), ground().getWidth());
        assertEquals(cropped.getHeight(), ground().getHeight());
    }

    /** Two fingers 80 px apart about centre, moved to scale times that distance turned by degrees. */
    private static void pinch(View view, TouchPoint centre, float scale, double degrees) {
        // dx and dy are each finger's offset from the centre after the move. For scale 0.8 at 0°,
        // the fingers end 32 px either side, 64 px apart, which is 0.8 × 80.
        float dx = (float) (40 * scale * Math.cos(Math.toRadians(degrees)));
        float dy = (float) (40 * scale * Math.sin(Math.toRadians(degrees)));
        // The pointer index sits in the action's index bits so POINTER_DOWN and POINTER_UP refer
        // to the second finger. The gesture starts with POINTER_DOWN, with no ACTION_DOWN before
        // it.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second,
                centre.x - 40, centre.y, centre.x + 40, centre.y));
        float[] end = {centre.x - dx, centre.y - dy, centre.x + dx, centre.y + dy};
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, end));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, end));
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 from (x0, y0, x1, y1). Precision is 1 and the
     * times, meta state, device, edge flags, source and flags are all 0.
     */
    private static MotionEvent fingers(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void cropPinchTurnsAndShrinksTheBoxAndASpreadPastThePhotoIsTakenBack() throws Exception {
        open(photo(200, 200, Color.RED, Color.BLUE));
        run("CropEffect");
        GroundImage image = controller.getScreenControl().getGroundImage();
        // corners is a static array that the gestures change in place, so reading it after each
        // pinch shows the new box. Entries 0..3 are the box corners and entry 4 is the pinch
        // centre.
        TouchPoint[] corners = CropControl.corners;
        float side = TouchPoint.distance(corners[0], corners[1]);
        pinch(image.getImageView(), corners[4], 0.8f, 0);
        // A 0.8 pinch shrinks the 0→1 edge to 0.8 of its length. The scale-1 pinch after it turns
        // the box 20° without resizing it.
        assertEquals(side * 0.8f, TouchPoint.distance(corners[0], corners[1]), 0.1f);
        pinch(image.getImageView(), corners[4], 1, 20);
        assertEquals(20, Math.toDegrees(Math.atan2(corners[1].y - corners[0].y, corners[1].x - corners[0].x)), 0.1);

        // A 2× spread would push the box past the photo, so the box keeps its 0.8 size and all
        // four corners stay inside the image.
        pinch(image.getImageView(), corners[4], 2, 0);
        assertEquals(side * 0.8f, TouchPoint.distance(corners[0], corners[1]), 0.1f);
        for (int i = 0; i < 4; i++) {
            assertTrue(image.containsPoint(corners[i], 0));
        }
    }

    @Test
    public void cropCornerDragResizesTheBox() throws Exception {
        open(photo(400, 200, Color.RED, Color.BLUE));
        run("CropEffect");
        View photoView = controller.getScreenControl().getGroundImage().getImageView();
        // Copied because the array's corner moves during the drag. The drag pulls corner 2 by
        // (-60, -20).
        TouchPoint corner = new TouchPoint(CropControl.corners[2]);
        float x = corner.x - 60;
        float y = corner.y - 20;
        photoView.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, corner.x, corner.y, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, y, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(x, CropControl.corners[2].x, 0.5);
        assertEquals(y, CropControl.corners[2].y, 0.5);
        ok();
        // the photo is shown at 0.75: the box, now 180x100, takes 240x133 of its pixels
        assertEquals(240, ground().getWidth(), 2);
        // 100 / 0.75 is about 133.3, hence the 2 px tolerance, and 180 / 0.75 is exactly 240.
        assertEquals(133, ground().getHeight(), 2);
    }

    @Test
    public void blurLayerKeepsTheBandSharpAndOkMergesIt() throws Exception {
        // A 1 px black/white checkerboard blurs to a mid grey, so a red value between 60 and 195
        // shows mixing.
        Bitmap checker = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 60; x++) {
                checker.setPixel(x, y, ((x + y) & 1) == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        open(checker);
        View bar = run("GlobalBlurEffect");
        ViewGroup content = controller.getScreenControl().getContentLayout();
        // The blur layer is taken as the content layout's last child.
        ImageView layer = (ImageView) content.getChildAt(content.getChildCount() - 1);
        // the line type: a horizontal band through the centre stays sharp, the rest is blurred
        ((ViewGroup) ((BlurBarLayout) bar).getChildAt(0)).getChildAt(1).performClick();
        // Polls until the centre of the layer turns transparent, leaving the sharp photo visible
        // through the band. The top row (30, 2) must be opaque and blurred.
        for (int i = 0; i < 300 && Color.alpha(layerBitmap(layer).getPixel(30, 30)) != 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Bitmap blurred = layerBitmap(layer);
        assertEquals(0, Color.alpha(blurred.getPixel(30, 30)));
        assertEquals(255, Color.alpha(blurred.getPixel(30, 2)));
        int r = Color.red(blurred.getPixel(30, 2));
        assertTrue(r > 60 && r < 195);

        Bitmap before = ground();
        ok();
        // OK merges the layer into a new ground bitmap that keeps the 60 px width.
        assertNotSame(before, ground());
        assertEquals(60, ground().getWidth());

        // Cancel on a second blur leaves the merged photo pixel for pixel.
        run("GlobalBlurEffect");
        Bitmap merged = ground();
        cancel();
        assertEquals(60, ground().getHeight());
        assertEquals(merged.getPixel(5, 5), ground().getPixel(5, 5));
    }

    /**
     * The drawable is read fresh on every call because the layer's bitmap changes while the test
     * polls it.
     */
    private static Bitmap layerBitmap(ImageView layer) {
        return ((BitmapDrawable) layer.getDrawable()).getBitmap();
    }

    @Test
    public void longLegsStretchTheBandOnOkOnly() throws Exception {
        open(photo(40, 80, Color.RED, Color.BLUE));
        View bar = run("LongLegEffect");
        ((LongLegMenuLayout) bar).degreeBarLayout.getSeekBar().setProgress(100);
        // Cancel keeps the height at 80. OK keeps the width at 40 and makes the photo taller.
        cancel();
        assertEquals(80, ground().getHeight());

        bar = run("LongLegEffect");
        ((LongLegMenuLayout) bar).degreeBarLayout.getSeekBar().setProgress(100);
        ok();
        assertEquals(40, ground().getWidth());
        assertTrue(ground().getHeight() > 80);
    }

    @Test
    public void longLegsBandStartsWhereTheSlidersReset() throws Exception {
        open(photo(40, 80, Color.RED, Color.BLUE));
        LongLegMenuLayout menu = (LongLegMenuLayout) run("LongLegEffect");
        // reset() must move the top slider back to its default centre.
        int top = menu.topSlider.getDefaultCenterY();
        menu.topSlider.reset();
        assertEquals(menu.topSlider.getCenterY(), top);
    }

    @Test
    public void twoWaysBarClampsAndReportsEachPhase() {
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent()).create().get();
        TwoWaysRangeSeekBar bar = new TwoWaysRangeSeekBar(activity, null);
        // The range is -50..50, so setSelectedValue(80) clamps to 50 and reports fromUser false.
        bar.setRange(-50, 50);
        final StringBuilder calls = new StringBuilder();
        bar.setOnRangeSeekBarChangeListener(new TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener() {
            public void onProgressChanged(TwoWaysRangeSeekBar b, int value, boolean fromUser) {
                calls.append("p").append(value).append(fromUser).append(' ');
            }

            public void onStartTrackingTouch(TwoWaysRangeSeekBar b, int value) {
                calls.append("s").append(value).append(' ');
            }

            public void onStopTrackingTouch(TwoWaysRangeSeekBar b, int value) {
                calls.append("e").append(value);
            }
        });
        bar.setSelectedValue(80);
        assertEquals(50, bar.getSelectedValue());
        drag(bar, -1000);
        // Each call appears as p<value><fromUser>, s<value> or e<value>. The drag reports a start
        // at 50, then progress -50 from the user, then a stop at -50.
        assertEquals("p50false s50 p-50true e-50", calls.toString());
    }
}
