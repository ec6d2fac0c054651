package cn.garrilix.motu.dailog;

import com.baidu.photowonder.R;

/**
 * Told once, after the first material download: where downloaded materials are kept.
 */
public class PromptDialog {

    public static ConfirmDialog newInstance() {
        return ConfirmDialog.create(ConfirmDialog.args(R.string.dialog_prompt_title,
                R.string.dialog_prompt_message, R.string.dialog_ok, 0), null, null, null);
    }
}
