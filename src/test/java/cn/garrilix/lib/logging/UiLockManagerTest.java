package cn.garrilix.lib.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Click guards: a click within 500 ms of the last let-through one is dropped, on any screen. */
@RunWith(RobolectricTestRunner.class)
public class UiLockManagerTest {

    @Test
    public void secondClickWithinHalfASecondIsLocked() {
        SystemClock.sleep(24L * 3600 * 1000); // well past any click of an earlier test
        assertFalse(UiLockManager.isLocked());
        SystemClock.sleep(499);
        assertTrue(UiLockManager.isFastClick());
        // Dropped clicks don't extend the lock.
        SystemClock.sleep(1);
        assertFalse(UiLockManager.isFastDoubleClick());
    }
}
