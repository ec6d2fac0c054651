package cn.garrilix.lib;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The collage and crop handlers read a second finger going down as ACTION_DOWN with two pointers,
 * and a finger lifting as ACTION_UP.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchHelperImplTest {

    private static MotionEvent twoFingers(int action) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 + 100 * i;
            coords[i].y = 20 + 100 * i;
        }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pointerActionsFoldIntoDownAndUp() {
        MultiTouchEvent touch = new MultiTouchEventImpl();
        touch.setEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        assertEquals(MotionEvent.ACTION_DOWN, touch.getAction());
        assertEquals(2, touch.getPointerCount());
        assertEquals(110f, touch.getX(1), 0f);

        touch.setEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        assertEquals(MotionEvent.ACTION_UP, touch.getAction());
    }

    @Test
    public void remainingPointerIsTheOneNotLifted() {
        TouchEventWrapper touch = new MultiTouchEventWrapper();
        touch.setEvent(twoFingers(MotionEvent.ACTION_POINTER_UP)); // pointer 0 lifts
        assertEquals(110f, touch.getRemainingX(), 0f);
        touch.setEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        assertEquals(10f, touch.getRemainingX(), 0f);
    }
}
