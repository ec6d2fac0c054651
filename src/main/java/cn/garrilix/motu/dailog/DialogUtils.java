/*
 * Builds a message dialog without a title, with OK and Cancel buttons, from ConfirmDialog's
 * factories.
 */
package cn.garrilix.motu.dailog;

import com.baidu.photowonder.R;

/**
 * Builds the common OK / Cancel confirmation around a message.
 */
public class DialogUtils {

    public static ConfirmDialog newConfirmDialog(int messageRes, ConfirmDialog.OnConfirmListener confirm,
                                                 ConfirmDialog.DismissCallback dismiss,
                                                 ConfirmDialog.OnDismissListener cancel) {
        // Title 0 hides the title; the three listeners go to OK, Cancel and back-key cancel.
        return ConfirmDialog.create(ConfirmDialog.args(0, messageRes, R.string.dialog_ok, R.string.dialog_cancel),
                confirm, dismiss, cancel);
    }
}
