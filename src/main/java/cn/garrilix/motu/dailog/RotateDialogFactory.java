package cn.garrilix.motu.dailog;

import android.os.Bundle;

import com.baidu.photowonder.R;

/**
 * Second step of camera correction: choice 0 says the preview is upright now, choice 1 turns it
 * another 90 degrees and leaves the dialog open to be asked again; cancel leaves.
 */
public class RotateDialogFactory {

    public static ConfirmDialog create(ConfirmDialog.ChoiceCallback choice, ConfirmDialog.DismissCallback leave) {
        Bundle args = ConfirmDialog.args(R.string.dialog_correct_title, R.string.dialog_rotate_message,
                0, R.string.dialog_cancel);
        args.putIntArray(ConfirmDialog.ARG_CHOICES,
                new int[]{R.string.dialog_rotate_upright, R.string.dialog_rotate_turn});
        args.putInt(ConfirmDialog.ARG_KEEP_OPEN, 1);
        ConfirmDialog dialog = ConfirmDialog.create(args, null, leave, null);
        dialog.choiceCallback = choice;
        dialog.setCancelable(false);
        return dialog;
    }
}
