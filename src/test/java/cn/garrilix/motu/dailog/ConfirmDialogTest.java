/*
 * Checks the confirm dialogs built by DialogUtils and RotateDialogFactory. The helper show adds
 * the dialog fragment to the activity, runs the pending transaction and idles the main looper, so
 * the Dialog exists before it is returned. Every callback appends a tag to the shared calls list.
 * Each test asserts the whole list at the end, so one string checks both which callbacks ran and
 * in what order.
 */
package cn.garrilix.motu.dailog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    private final List<String> calls = new ArrayList<String>();

    private Dialog show(Activity activity, ConfirmDialog dialog) {
        // Without executePendingTransactions the fragment would not be committed yet, and
        // getDialog would return null.
        dialog.show(activity.getFragmentManager(), "");
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog();
    }

    private ConfirmDialog cropDialog() {
        // Each of the three callbacks records its own tag: confirm for the OK listener, dismiss
        // for DismissCallback and cancel for OnDismissListener.
        return DialogUtils.newConfirmDialog(com.baidu.photowonder.R.string.dialog_ok,
                new ConfirmDialog.OnConfirmListener() {
                    public void onClicked() { calls.add("confirm"); }
                }, new ConfirmDialog.DismissCallback() {
                    public void onClicked() { calls.add("dismiss"); }
                }, new ConfirmDialog.OnDismissListener() {
                    public void onCancel() { calls.add("cancel"); }
                });
    }

    @Test
    public void eachButtonCallsOnlyItsOwnCallbackAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog d = show(activity, cropDialog());
        // button1 is the positive button, button2 the negative one, and cancel() stands for a back
        // press or an outside touch.
        d.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());

        // A new dialog is built each time because the previous one has closed.
        d = show(activity, cropDialog());
        d.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        d = show(activity, cropDialog());
        d.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one entry per action, in this order. A callback that fires twice or on the wrong
        // action changes the string.
        assertEquals("[confirm, dismiss, cancel]", calls.toString());
    }

    @Test
    public void rotateChoiceTurnKeepsDialogOpenUprightClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog d = show(activity, RotateDialogFactory.create(new ConfirmDialog.ChoiceCallback() {
            public void onChoice(int which) { calls.add("choice" + which); }
        }, null));
        ViewGroup choices = (ViewGroup) d.findViewById(android.R.id.list);
        // Choice 1 must leave the dialog open and choice 0 must close it, and both are reported to
        // the callback.
        choices.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isShowing());
        choices.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals("[choice1, choice0]", calls.toString());
    }
}
