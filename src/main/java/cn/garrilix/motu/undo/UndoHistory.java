/*
 * Keeps commands in order, with a cursor on the last executed one, or -1 when there is none. push
 * executes a command, appends it and moves the cursor to the end. undo and redo walk the cursor
 * back and forth, carrying along neighbours linked by dependsOn.
 */
package cn.garrilix.motu.undo;

import java.util.ArrayList;
import java.util.List;

public class UndoHistory {

    private List<UndoableCommand> commands;
    private int cursor = -1;

    private UndoHistory(List<UndoableCommand> commands) {
        this.commands = commands;
    }

    public static UndoHistory create() {
        return new UndoHistory(new ArrayList<UndoableCommand>());
    }

    public void push(UndoableCommand command) {
        command.execute();
        commands.add(command);
        setCursor(lastIndex());
    }

    private void removeCommand(UndoableCommand command) {
        commands.remove(command);
        cursor -= 1;
    }

    private void undoCommand(UndoableCommand command) {
        command.undo();
        cursor -= 1;
    }

    private void redoCommand(UndoableCommand command) {
        command.redo();
        cursor += 1;
    }

    public boolean canUndo() {
        return this.cursor > -1;
    }

    public boolean canRedo() {
        return this.cursor < lastIndex();
    }

    /**
     * Undoes the command at the cursor, then walks down the list. Undone leftovers found below are
     * removed, and earlier commands that the last undone one depends on are undone too. The first
     * independent command becomes the cursor. With [A, B] and B depending on A, undo reverts B
     * then A and leaves the cursor at -1.
     */
    public void undo() {
        if (!canUndo()) {
            throw new RuntimeException();
        }

        UndoableCommand prevExec = commands.get(cursor);
        undoCommand(prevExec);
        for (int i = cursor; i >= 0; i--) {
            UndoableCommand curCommand = commands.get(i);
            if (!curCommand.isExecuted()) {
                removeCommand(curCommand);
                continue;
            }

            if (prevExec.dependsOn(curCommand)) {
                prevExec = curCommand;
                undoCommand(prevExec);
            } else {
                setCursor(i);
                return;
            }
        }

    }

    /**
     * Redoes the command after the cursor, then keeps redoing the following commands while each
     * depends on the one just redone. Throws when the cursor is already at the last index.
     */
    public void redo() {
        if (!canRedo()) {
            throw new RuntimeException();
        }

        int nextIndex = nextIndex();
        UndoableCommand command = commands.get(nextIndex);
        redoCommand(command);
        int lastIndex = nextIndex();
        for (int i = lastIndex; i < commands.size(); i++) {
            final UndoableCommand c = commands.get(i);
            if (c.dependsOn(command)) {
                redoCommand(c);
                command = c;
            } else {
                break;
            }
        }
    }

    private void setCursor(int i) {
        cursor = i;
    }

    private int lastIndex() {
        return commands.size() - 1;
    }

    private int nextIndex() {
        return cursor + 1;
    }

    /**
     * Releases and clears every command and drops the list, so push, undo and redo must not be
     * called afterwards.
     */
    public void release() {
        if (commands != null) {
            for(UndoableCommand c : commands) {
                c.release();
            }
            commands.clear();
        }
        commands = null;
    }

}
