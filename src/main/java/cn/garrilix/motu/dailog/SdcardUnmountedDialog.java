package cn.garrilix.motu.dailog;

import com.baidu.photowonder.R;

/**
 * Shown instead of a feature that needs external storage when none is mounted.
 */
public class SdcardUnmountedDialog {

    public static ConfirmDialog newInstance() {
        return ConfirmDialog.create(ConfirmDialog.args(R.string.dialog_sdcard_unmounted_title,
                R.string.dialog_sdcard_unmounted_message, R.string.dialog_ok, 0), null, null, null);
    }
}
