/*
 * Checks, under Robolectric, how the editor's background photo answers touches and layout changes.
 * setUp builds a bare activity holding views under the ids it sets, gives a new ImageEditor a
 * small controller and a 400x200 bitmap, and keeps the editor's GroundImage. The tests feed touch
 * snapshots through handleTouchEvent and read the photo's image matrix back as nine floats. One
 * test builds the real layout controller instead, to check the frame height beside the tool list.
 * Another moves an ImageControl by a gesture.
 */
package cn.garrilix.motu.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.TopBarLayout;

import com.baidu.photowonder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroundImageTest {
    private ImageEditor editor;
    private GroundImage ground;

    /** The editor's controller, with the activity and bars of a bare screen. */
    private static class Controller extends EditLayoutController {
        private final Activity activity;
        private final ImageEditor editor;
        private final TopBarLayout topBar;
        private final View bottomMenu;

        /**
         * Every getter returns what is fixed here. The editor passed in is the same object whose
         * init then receives this controller, so getScreenControl already points back at it.
         */
        Controller(Activity activity, ImageEditor editor) {
            this.activity = activity;
            this.editor = editor;
            topBar = new TopBarLayout(activity);
            // -1 is MATCH_PARENT, so both bars span the width and only their heights, 100 and 150
            // px, are set.
            topBar.setLayoutParams(new ViewGroup.LayoutParams(-1, 100));
            bottomMenu = new View(activity);
            bottomMenu.setLayoutParams(new ViewGroup.LayoutParams(-1, 150));
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public ImageEditor getScreenControl() {
            return editor;
        }

        @Override
        public TopBarLayout getMainTopBar() {
            return topBar;
        }

        @Override
        public View getBottomMenu() {
            return bottomMenu;
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        RelativeLayout content = new RelativeLayout(activity);
        content.setId(R.id.n0);
        ImageView image = new ImageView(activity);
        image.setId(R.id.image);
        content.addView(image);
        ImageView crop = new ImageView(activity);
        crop.setId(R.id.n1);
        content.addView(crop);
        root.addView(content);
        RelativeLayout overlay = new RelativeLayout(activity);
        overlay.setId(R.id.mu);
        root.addView(overlay);
        ImageView blur = new ImageView(activity);
        blur.setId(R.id.mv);
        root.addView(blur);
        activity.setContentView(root);
        editor = new ImageEditor();
        editor.init(new Controller(activity, editor), Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        ground = editor.getGroundImage();
    }

    /**
     * Each call sends one snapshot. pointers is the finger count, single-finger calls pass the
     * same point twice, and up marks a release.
     */
    private void touch(int pointers, float x1, float y1, float x2, float y2, boolean up) {
        editor.handleTouchEvent(new TouchSnapshot(pointers, new TouchPoint(x1, y1), new TouchPoint(x2, y2), up));
    }

    /**
     * A fresh array is filled on each call, so readings taken before a gesture stay fixed for
     * later comparison.
     */
    private float[] values() {
        float[] v = new float[9];
        ground.getImageMatrix().getValues(v);
        return v;
    }

    @Test
    public void panAndPinchAreClampedBackIntoTheFrameOnRelease() {
        float[] fitted = values();
        float fit = ground.getFitScale();
        // Right after init the photo is at fit scale and centred across the view: its x offset is
        // (viewWidth - 400 * fit) / 2, within one pixel.
        assertEquals(fit, fitted[Matrix.MSCALE_X], 1e-4);
        assertEquals((ground.viewWidth - 400 * fit) / 2, fitted[Matrix.MTRANS_X], 1);

        // Drag the fitted photo away: it follows the finger, then goes back on release.
        touch(1, 100, 100, 100, 100, false);
        // The finger moves by (300, 400) while still down, so the y offset follows by 400 before
        // any release.
        touch(1, 400, 500, 400, 500, false);
        assertEquals(fitted[Matrix.MTRANS_Y] + 400, values()[Matrix.MTRANS_Y], 1);
        // Releasing at the same point puts both offsets back to the fitted ones.
        touch(1, 400, 500, 400, 500, true);
        assertEquals(fitted[Matrix.MTRANS_X], values()[Matrix.MTRANS_X], 1);
        assertEquals(fitted[Matrix.MTRANS_Y], values()[Matrix.MTRANS_Y], 1);

        // Pinch in below the fit: released, the photo is fitted again.
        touch(2, 100, 300, 500, 300, false);
        for (int i = 1; i <= 10; i++) {
            touch(2, 100 + 15 * i, 300, 500 - 15 * i, 300, false);
        }
        assertTrue(values()[Matrix.MSCALE_X] < fit);
        touch(2, 250, 300, 350, 300, true);
        assertEquals(fit, values()[Matrix.MSCALE_X], 1e-4);
        assertEquals(fitted[Matrix.MTRANS_X], values()[Matrix.MTRANS_X], 1);

        // Pinch out, then drag right: the zoomed photo keeps its zoom but no gap shows on the left.
        touch(2, 200, 300, 300, 300, false);
        for (int i = 1; i <= 10; i++) {
            touch(2, 200 - 10 * i, 300, 300 + 10 * i, 300, false);
        }
        float zoomed = values()[Matrix.MSCALE_X];
        assertTrue(zoomed > fit);
        touch(2, 100, 300, 400, 300, true);
        // An 800 px drag to the right would open a gap on the left. After release the x offset is
        // clamped to 0 while the zoom stays.
        touch(1, 100, 300, 100, 300, false);
        touch(1, 900, 300, 900, 300, false);
        touch(1, 900, 300, 900, 300, true);
        assertEquals(zoomed, values()[Matrix.MSCALE_X], 1e-4);
        assertEquals(0, values()[Matrix.MTRANS_X], 1);
    }

    @Test
    public void aFrameComputedWhileTheToolListShowsLeavesRoomForIt() {
        // The activity is only created, not set up. initLayout then builds the real editor views
        // on it, with -1 as its second argument.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        EditLayoutController controller = new EditLayoutController();
        controller.initLayout(activity, -1);
        controller.getScreenControl().init(controller, Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        GroundImage photo = controller.getScreenControl().getGroundImage();
        int full = photo.viewHeight;
        // After the click on R.id.h1, switching to BIG_SIZE and back to NORMAL_SIZE makes the
        // photo compute its frame again.
        activity.findViewById(R.id.h1).performClick();
        photo.setImageSize(ImageControl.ImageControlSize.BIG_SIZE);
        photo.setImageSize(ImageControl.ImageControlSize.NORMAL_SIZE);
        // The new height is the first one less the menu list's layout height.
        assertEquals(full - controller.getMenuListView().getLayoutParams().height, photo.viewHeight);
    }

    @Test
    public void aControlPlacedAtAPointCanBeMoved() {
        ImageControl control = new ImageControl(new ImageView(ground.getImageView().getContext()),
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), new Point(0, 0), editor);
        // This is a move of (30, 10) at scale 1. The asserted centre (50, 20) is half the 40x20
        // bitmap, (20, 10), plus that move.
        control.transformGesture(30, 10, 1f, false, new TouchPoint(0, 0), new TouchPoint(0, 0));
        TouchPoint centre = control.getCenterPoint();
        assertEquals(50, centre.x, 1e-4);
        assertEquals(20, centre.y, 1e-4);
    }
}
