package cn.garrilix.motu.dailog;

import cn.garrilix.lib.AppSettings;

import com.baidu.photowonder.R;

/**
 * Picks the size of saved pictures (index 0, 1, 2 as in AppSettings.getImageSizes). The choice is
 * stored before the callback runs, so the callback can read it back from AppSettings.
 */
public class ImageSizeDialog extends ChoiceDialog {

    public static ImageSizeDialog newInstance(ConfirmDialog.ChoiceCallback callback) {
        return init(new ImageSizeDialog(), choiceArgs(R.string.dialog_image_size_title,
                new int[]{R.string.dialog_image_size_small, R.string.dialog_image_size_medium,
                        R.string.dialog_image_size_large}, AppSettings.getImgSizeIndex()), callback);
    }

    @Override
    protected void onChoice(int which) {
        AppSettings.setImgSizeIndex(which);
        super.onChoice(which);
    }
}
