package cn.garrilix.motu.dailog;

import android.os.Bundle;

/**
 * A ConfirmDialog that offers a column of choices, with the current one checked, and a cancel
 * button. Picking a choice closes it and reports the index.
 */
public class ChoiceDialog extends ConfirmDialog {

    /** The name settings screens use for ConfirmDialog.ChoiceCallback. */
    public interface ChoiceCallback extends ConfirmDialog.ChoiceCallback {
    }

    static Bundle choiceArgs(int titleRes, int[] choiceRes, int checked) {
        Bundle args = args(titleRes, 0, 0, R_CANCEL);
        args.putIntArray(ARG_CHOICES, choiceRes);
        args.putInt(ARG_CHECKED, checked);
        return args;
    }

    static final int R_CANCEL = com.baidu.photowonder.R.string.dialog_cancel;

    static <T extends ChoiceDialog> T init(T dialog, Bundle args, ConfirmDialog.ChoiceCallback callback) {
        dialog.setArguments(args);
        dialog.choiceCallback = callback;
        return dialog;
    }
}
