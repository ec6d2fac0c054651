package cn.garrilix.motu.dailog;

import cn.garrilix.lib.AppSettings;

import com.baidu.photowonder.R;

/**
 * Where pictures are saved: 0 is the default folder, 1 lets the user pick one. The caller's
 * callback stores the choice.
 */
public class StorageDirectoryDialog extends ChoiceDialog {

    public static StorageDirectoryDialog newInstance(ConfirmDialog.ChoiceCallback callback) {
        return init(new StorageDirectoryDialog(), choiceArgs(R.string.dialog_storage_title,
                new int[]{R.string.dialog_storage_default, R.string.dialog_storage_custom},
                AppSettings.isDirectoryDefault() ? 0 : 1), callback);
    }
}
