package cn.garrilix.motu.dailog;

import android.app.Activity;
import android.content.Intent;

import com.baidu.photowonder.R;

/**
 * Asks which camera to correct (0 back, 1 front) and opens the camera correction screen for it
 * with the boolean extra "front".
 */
public class CameraChooseDialog extends ChoiceDialog {

    static final String CORRECT_ACTIVITY = "cn.garrilix.camera.CameraCorrectActivity";

    public static CameraChooseDialog newInstance() {
        return init(new CameraChooseDialog(), choiceArgs(R.string.dialog_camera_choose_title,
                new int[]{R.string.dialog_camera_back, R.string.dialog_camera_front}, -1), null);
    }

    @Override
    protected void onChoice(int which) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClassName(activity, CORRECT_ACTIVITY);
            intent.putExtra("front", which == 1);
            activity.startActivity(intent);
        }
        super.onChoice(which);
    }
}
