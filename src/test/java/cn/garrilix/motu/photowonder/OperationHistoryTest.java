/*
 * Exercises OperationHistory, the editor's photo session, by opening an EditLayoutController on a
 * bare Activity and adding whole bitmaps as check points. Each check point is saved in the
 * background; settle waits until the current one reports a saved Uri and then drains the main
 * looper, so most tests call it after every add. The tests cover undo and redo restoring the shown
 * ground bitmap, the cap on kept steps, undo to a step whose save is still running, and where the
 * pending saved mark sits after a full history drops its oldest step.
 */
package cn.garrilix.motu.photowonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import cn.garrilix.motu.layout.EditLayoutController;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Whole-photo undo/redo through the editor's history, at most ten steps kept. */
@RunWith(RobolectricTestRunner.class)
public class OperationHistoryTest {

    /**
     * Solid 4 by 4 bitmaps, so any single pixel such as (1, 1) tells which step is being shown.
     */
    private static Bitmap filled(int color) {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static void settle(OperationHistory history) throws Exception {
        // Waits on getSavedUri of the current check point, up to 500 rounds of idle plus 10 ms;
        // the final idle runs whatever was posted after the Uri was set.
        for (int i = 0; i < 500 && history.getCurrentCheckPoint().getSavedUri() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditLayoutController openEditor(Bitmap photo) {
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent()).create().get();
        EditLayoutController controller = new EditLayoutController();
        controller.initLayout(activity, -1);
        // init hands the photo to the screen control, whose getGroundBitmap the undo tests read to
        // see which step is on screen.
        controller.getScreenControl().init(controller, photo);
        return controller;
    }

    @Test
    public void undoAndRedoRestoreWholePhotoSteps() throws Exception {
        Bitmap original = filled(Color.RED);
        EditLayoutController controller = openEditor(original);
        OperationHistory history = controller.getPhotoSession();
        history.setOriginalBitmap(original);
        settle(history);
        // With only the original recorded there is no earlier step to go back to.
        assertFalse(history.canUndo());

        history.addCheckPoint(filled(Color.BLUE));
        settle(history);
        assertTrue(history.canUndo());

        // undo returns true when it moved a step and puts the red bitmap back on screen; redo then
        // restores blue and, now at the newest step, leaves nothing more to redo.
        assertTrue(history.undo());
        assertEquals(Color.RED, controller.getScreenControl().getGroundBitmap().getPixel(1, 1));
        assertTrue(history.canRedo());
        assertTrue(history.redo());
        assertEquals(Color.BLUE, controller.getScreenControl().getGroundBitmap().getPixel(1, 1));
        assertFalse(history.canRedo());
    }

    @Test
    public void keepsAtMostTenSteps() throws Exception {
        EditLayoutController controller = openEditor(filled(Color.RED));
        OperationHistory history = controller.getPhotoSession();
        // Fourteen adds on top of the opening photo: with ten steps kept, undo can walk from the
        // newest back nine times before it returns false, however many older steps were pushed
        // out.
        for (int i = 0; i < 14; i++) {
            history.addCheckPoint(filled(Color.rgb(i * 10, 0, 0)));
            settle(history);
        }
        int undos = 0;
        while (history.undo()) {
            undos++;
        }
        assertEquals(9, undos);
    }

    @Test
    public void undoToAStepStillSavingShowsThatStepOnceSaved() throws Exception {
        EditLayoutController controller = openEditor(filled(Color.RED));
        OperationHistory history = controller.getPhotoSession();
        // No settle between the adds, so both saves may still be running when undo lands on the
        // blue step.
        history.addCheckPoint(filled(Color.BLUE));
        history.addCheckPoint(filled(Color.GREEN));
        assertTrue(history.undo()); // the blue step's save has not reported back yet
        // Polls until the ground turns blue, showing that an undone step still saving appears once
        // its save reports back instead of being skipped.
        for (int i = 0; i < 500 && controller.getScreenControl().getGroundBitmap().getPixel(1, 1) != Color.BLUE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Color.BLUE, controller.getScreenControl().getGroundBitmap().getPixel(1, 1));
    }

    @Test
    public void anEditOnAFullHistoryMovesTheSavedStepBackOne() throws Exception {
        EditLayoutController controller = openEditor(filled(Color.RED));
        OperationHistory history = controller.getPhotoSession();
        // Ten settled adds fill the history before the pending mark is set on the newest step.
        for (int i = 0; i < 10; i++) {
            history.addCheckPoint(filled(Color.rgb(i * 10, 0, 0)));
            settle(history);
        }
        history.setPending(true, Uri.fromFile(new File("saved.png")));
        history.addCheckPoint(filled(Color.BLUE));
        settle(history);
        // The eleventh add pushes out the oldest step, so the new current step is not the marked
        // one, and a single undo finds the mark again on the step that was current when it was
        // set.
        assertFalse(history.isPendingAtCurrent());
        assertTrue(history.undo());
        assertTrue(history.isPendingAtCurrent());
    }
}
