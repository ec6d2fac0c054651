package cn.garrilix.motu.dailog;

import com.baidu.photowonder.R;

/**
 * Last step of camera correction: take a test picture (confirm) or leave (dismiss).
 */
public class ConfirmDialogFactory {

    public static ConfirmDialog create(ConfirmDialog.DismissCallback leave, ConfirmDialog.OnConfirmListener takePicture) {
        ConfirmDialog dialog = ConfirmDialog.create(ConfirmDialog.args(R.string.dialog_correct_title,
                R.string.dialog_correct_check_message, R.string.dialog_correct_take_picture,
                R.string.dialog_cancel), takePicture, leave, null);
        dialog.setCancelable(false);
        return dialog;
    }
}
