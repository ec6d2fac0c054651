package cn.garrilix.lib.logging;

import android.os.SystemClock;

/**
 * Guards click handlers against repeated taps: after a click is let through, every click within
 * the next 500 ms counts as locked. All screens share the one lock, so a tap on one button also
 * holds off a second button tapped right after it.
 */
public final class UiLockManager {

    private static final long LOCK_MILLIS = 500;

    private static long sLastClickTime;

    private UiLockManager() {
    }

    /**
     * True when the previous let-through click is less than 500 ms ago; otherwise this click is
     * let through (false) and starts a new lock window.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < LOCK_MILLIS) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static boolean isLocked() {
        return isFastClick();
    }

    /** The opposite of isFastClick(). */
    public static boolean isAvailable() {
        return !isFastClick();
    }
}
