/*
 * Answers the editor's touch queries from the one MotionEvent stored by setEvent, which must come
 * before any other call because every getter reads that event. getAction reports a finger joining
 * or leaving as a plain down or up, the indexed getters turn an out-of-range pointer index into 0,
 * and getRemainingX/Y pick the pointer that stays down.
 */
package cn.garrilix.lib;

import android.view.MotionEvent;

/**
 * Reads the event last given to setEvent; see TouchHelper.
 */
public class TouchHelperImpl implements TouchHelper {

    /**
     * Null until setEvent is called.
     */
    private MotionEvent event;

    @Override
    public void setEvent(MotionEvent event) {
        this.event = event;
    }

    @Override
    public int getAction() {
        int action = event.getActionMasked();
        // A second finger landing reads as ACTION_DOWN, with getPointerCount() 2 telling it apart.
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            return MotionEvent.ACTION_DOWN;
        }
        if (action == MotionEvent.ACTION_POINTER_UP) {
            return MotionEvent.ACTION_UP;
        }
        return action;
    }

    @Override
    public int getPointerCount() {
        return event.getPointerCount();
    }

    @Override
    public float getX() {
        return getX(0);
    }

    @Override
    public float getY() {
        return getY(0);
    }

    @Override
    public float getX(int i) {
        // Index 1 on a one-finger event gives 0 instead of reaching MotionEvent.
        return i >= 0 && i < event.getPointerCount() ? event.getX(i) : 0;
    }

    @Override
    public float getY(int i) {
        return i >= 0 && i < event.getPointerCount() ? event.getY(i) : 0;
    }

    @Override
    public float getTouchX(int i) {
        return getX(i);
    }

    @Override
    public float getTouchY(int i) {
        return getY(i);
    }

    @Override
    public float getPointerX(int i) {
        return getX(i);
    }

    @Override
    public float getPointerY(int i) {
        return getY(i);
    }

    @Override
    public float getRawX() {
        return event.getRawX();
    }

    @Override
    public float getRawY() {
        return event.getRawY();
    }

    @Override
    public float getRemainingX() {
        return getX(remainingIndex());
    }

    @Override
    public float getRemainingY() {
        return getY(remainingIndex());
    }

    private int remainingIndex() {
        // Two fingers down and index 0 lifting: index 1 is the one still down, so it is used; in
        // every other case pointer 0 stays down.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0
                && event.getPointerCount() > 1) {
            return 1;
        }
        return 0;
    }
}
