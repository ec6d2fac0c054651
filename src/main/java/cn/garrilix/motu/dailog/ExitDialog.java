package cn.garrilix.motu.dailog;

import com.baidu.photowonder.R;

/**
 * Asked when leaving the camera. "Leave" (the negative button) calls the DismissCallback and
 * cancelling calls the OnDismissListener; "Keep shooting" only closes the dialog.
 */
public class ExitDialog {

    public static ConfirmDialog create(ConfirmDialog.DismissCallback leave, ConfirmDialog.OnDismissListener cancel) {
        return ConfirmDialog.create(ConfirmDialog.args(0, R.string.dialog_exit_message,
                R.string.dialog_exit_stay, R.string.dialog_exit_leave), null, leave, cancel);
    }
}
