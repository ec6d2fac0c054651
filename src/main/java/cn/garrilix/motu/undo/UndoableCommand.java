/*
 * Base for undoable commands: subclasses supply applyState and restore, and the executed flag
 * records which of the two ran last. undo demands an executed command and redo an undone one, and
 * both throw RuntimeException otherwise.
 */
package cn.garrilix.motu.undo;

public abstract class UndoableCommand {
    protected boolean executed;

    public void execute() {
        applyState();
        setExecuted(true);
    }

    protected abstract void applyState();

    protected void revert() {
        restore();
        setExecuted(false);
    }

    protected abstract void restore();

    public void undo() {
        if (!isExecuted()) {
            throw new RuntimeException();
        }
        revert();
    }

    public void redo() {
        if (!isUndone()) {
            throw new RuntimeException();
        }
        execute();
    }

    public boolean isExecuted() {
        return executed;
    }

    public boolean isUndone() {
        return !executed;
    }

    protected void setExecuted(boolean executed) {
        this.executed = executed;
    }

    /**
     * By default no command depends on another, so UndoHistory undoes and redoes one command at a
     * time.
     */
    protected boolean dependsOn(UndoableCommand c) {
        return false;
    }

    public void release() {

    }
}
