/*
 * Undoable move of one indexed point of a GlobalMakeupEffect: applying sets the new point and
 * restoring sets the original one. Until setEffect is called both do nothing, yet execute still
 * marks the command executed. Set the effect before pushing the command onto an UndoHistory.
 */
package cn.garrilix.motu.undo;

import android.graphics.Point;

import cn.garrilix.motu.effectlib.GlobalMakeupEffect;

public class MakeupPointCommand extends UndoableCommand {

    private int index;
    private Point originalPoint;
    private Point newPoint;
    private GlobalMakeupEffect effect = null;

    public MakeupPointCommand(int index, Point originalPoint, Point newPoint) {
        this.index = index;
        this.originalPoint = originalPoint;
        this.newPoint = newPoint;
    }

    @Override
    protected void applyState() {
        if (effect != null)
            effect.replacePoint(index, newPoint);
    }

    @Override
    protected void restore() {
        if (effect != null)
            effect.replacePoint(index, originalPoint);
    }

    @Override
    public void release() {
        super.release();
        effect = null;
    }

    public void setEffect(GlobalMakeupEffect effect) {
        this.effect = effect;
    }
}
