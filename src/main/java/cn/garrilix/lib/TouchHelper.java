package cn.garrilix.lib;

import android.view.MotionEvent;

/**
 * The editor's view of a touch event. getAction() folds the multi-touch actions into the plain
 * ones: a further finger going down reads as ACTION_DOWN and one going up as ACTION_UP, so
 * handlers tell one- and two-finger gestures apart by getPointerCount().
 */
public interface TouchHelper {

    /** Makes event the one every other call reads. */
    void setEvent(MotionEvent event);

    /** ACTION_DOWN, ACTION_MOVE, ACTION_UP, ACTION_CANCEL or another masked action. */
    int getAction();

    int getPointerCount();

    /** Position of pointer 0. */
    float getX();

    float getY();

    /** Position of the pointer at index i; 0 for an index the event does not have. */
    float getX(int i);

    float getY(int i);

    /** Same as getX(int). */
    float getTouchX(int i);

    /** Same as getY(int). */
    float getTouchY(int i);

    /** Same as getX(int). */
    float getPointerX(int i);

    /** Same as getY(int). */
    float getPointerY(int i);

    /** Screen position of pointer 0. */
    float getRawX();

    float getRawY();

    /**
     * Position of the first pointer that stays down when one goes up (pointer 0 for other
     * actions).
     */
    float getRemainingX();

    float getRemainingY();
}
