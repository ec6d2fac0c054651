package cn.garrilix.motu.dailog;

import android.os.Bundle;

import com.baidu.photowonder.R;

/**
 * Shown once on the first use of the filter camera: correct the preview now (confirm) or later
 * (dismiss).
 */
public class CameraWarningDialog {

    public static ConfirmDialog create(ConfirmDialog.DismissCallback later, ConfirmDialog.OnConfirmListener correct) {
        Bundle args = ConfirmDialog.args(R.string.dialog_camera_warning_title, R.string.dialog_camera_warning_message,
                R.string.dialog_camera_correct_now, R.string.dialog_camera_correct_later);
        ConfirmDialog dialog = ConfirmDialog.create(args, correct, later, null);
        dialog.setCancelable(false);
        return dialog;
    }
}
