package cn.garrilix.motu.dailog;

import com.baidu.photowonder.R;

/**
 * First step of camera correction: start correcting the front or back camera (confirm) or leave
 * (dismiss).
 */
public class CorrectDialogFactory {

    public static ConfirmDialog create(ConfirmDialog.DismissCallback leave, ConfirmDialog.OnConfirmListener start,
                                       boolean front) {
        ConfirmDialog dialog = ConfirmDialog.create(ConfirmDialog.args(R.string.dialog_correct_title,
                front ? R.string.dialog_correct_front_message : R.string.dialog_correct_back_message,
                R.string.dialog_correct_start, R.string.dialog_cancel), start, leave, null);
        dialog.setCancelable(false);
        return dialog;
    }
}
