package cn.garrilix.motu.dailog;

import com.baidu.photowonder.R;

/**
 * Asked when leaving the editor with unsaved changes: "Leave" confirms, "Cancel" stays.
 */
public class ExitConfirmDialogs {

    public static ConfirmDialog create(ConfirmDialog.OnConfirmListener leave) {
        return ConfirmDialog.create(ConfirmDialog.args(0, R.string.dialog_exit_edit_message,
                R.string.dialog_exit_edit_leave, R.string.dialog_cancel), leave, null, null);
    }
}
