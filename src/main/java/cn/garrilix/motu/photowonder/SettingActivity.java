/*
 * Settings screen that loads each stored preference into its control when it is created and writes
 * changes back to AppSettings as the user makes them. initViews finds the views and then reads the
 * save type, camera type, camera sound flag, image size index and storage path. Each of these has
 * a refresh method that repaints its buttons or label from a field or from AppSettings. Every
 * click goes through onClick, which drops taps while UiLockManager reports a lock. Otherwise it
 * updates a field, repaints, stores the value, or opens a dialog or another activity. The
 * directory picker reports back through onActivityResult, and update checks report back through
 * handleUpdateDetail.
 */
package cn.garrilix.motu.photowonder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.garrilix.camera.CameraCorrectActivity;
import cn.garrilix.camera.util.CameraHelper;
import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.CameraUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.update.AppUpdateChecker;
import cn.garrilix.lib.update.AppUpdateChecker.UpdateListener;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.lib.view.ViewFinder;
import cn.garrilix.motu.dailog.ChoiceDialog.ChoiceCallback;
import cn.garrilix.motu.dailog.ImageSizeDialog;
import cn.garrilix.motu.dailog.NewUpdateDialog;
import cn.garrilix.motu.dailog.StorageDirectoryDialog;
import cn.garrilix.motu.download.AppDetail;
import cn.garrilix.motu.download.NetworkUtils;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.layout.TopBarLayout.OnBackClickListener;
import cn.garrilix.motu.share.activity.SettingShareActivity;
import cn.garrilix.motu.storage.StorageUtils;

import com.baidu.photowonder.R;
import com.baidu.ufosdk.b_2;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseWonderFragmentActivity implements OnClickListener, OnBackClickListener {
    // Views
    private View rootView;

    /**
     * Container of the camera options, which is hidden as a whole when the R.string.oa flag reads
     * "false". The correction row inside it is shown only when correction is needed.
     */
    private View cameraSettingsView;
    private View cameraCorrectView;

    private TextView versionText;
    private TextView modeLabel;

    /**
     * Despite its name, this row opens the image size dialog (case R.id.rt in onClick).
     */
    private RelativeLayout storageLayout;

    /**
     * The primary button is shown as selected when primaryMode is 1, and the secondary button when
     * primaryMode is 0.
     */
    private Button primaryOptionButton;
    private Button secondaryOptionButton;
    /**
     * The filter button maps to camera type 2 and the system button to type 1. Both stay null when
     * the camera section is hidden.
     */
    private Button filterCameraButton;
    private Button systemCameraButton;

    /**
     * Mirrors the camera sound flag: checked means 1, unchecked means 0. It stays null when the
     * camera section is hidden.
     */
    private ToggleButton notificationToggle;

    /**
     * primaryMode holds the save type (0 or 1), cameraMode the camera type (1 or 2), and
     * currentMode the image size index read at start (0 to 2 have labels).
     */
    private int primaryMode;
    private int cameraMode;
    private int currentMode;

    private boolean unusedFlag = false;

    /**
     * Choice 0 restores the default directory and repaints the path at once. Any other choice
     * opens the directory picker, whose result comes back in onActivityResult.
     */
    private ChoiceCallback storageDialogListener = new ChoiceCallback() {
        @Override
        public void onChoice(int which) {
            if (which == 0) {
                AppSettings.setDirectoryDefault(true);
                AppSettings.setDirectoryDefaultPath(LibUtil.getDefaultSaveDirectory());

                refreshStoragePath();
                UmengCount.onEvent(SettingActivity.this, "选择存储路径", "默认");
            } else {
                pickStorageDirectory();
            }
        }
    };

    /**
     * Only repaints the size label from the stored index; it does not store the choice itself.
     */
    private ChoiceCallback modeDialogListener = new ChoiceCallback() {
        @Override
        public void onChoice(int which) {
            refreshModeLabel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is measured without a status bar.
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fc);
        initViews();
    }

    /**
     * Views must be found before the refresh calls below use them; for example, modeLabel is
     * assigned before refreshModeLabel reads it.
     */
    private void initViews() {
        ((TopBarLayout) findViewById(R.id.sc)).setOnBackClickListener(this);

        rootView = findViewById(R.id.rq);
        modeLabel = (TextView) findViewById(R.id.rv);
        storageLayout = (RelativeLayout) findViewById(R.id.rt);
        storageLayout.setOnClickListener(this);

        refreshModeLabel();

        primaryOptionButton = (Button) findViewById(R.id.rx);
        secondaryOptionButton = (Button) findViewById(R.id.rw);
        primaryOptionButton.setOnClickListener(this);
        secondaryOptionButton.setOnClickListener(this);

        cameraSettingsView = findViewById(R.id.s1);
        // When this resource string is "false", the camera buttons, correction view and toggle are
        // never looked up and stay null. That is why refreshCameraOption and
        // refreshNotificationToggle test the same string again.
        if (this.getString(R.string.oa).equalsIgnoreCase("false")) {
            cameraSettingsView.setVisibility(View.GONE);
        } else {
            filterCameraButton = (Button) findViewById(R.id.s3);
            systemCameraButton = (Button) findViewById(R.id.s4);
            cameraCorrectView = findViewById(R.id.s5);

            if (CameraHelper.isCameraCorrectNeeded()) {
                cameraCorrectView.setVisibility(View.VISIBLE);
            } else {
                cameraCorrectView.setVisibility(View.GONE);
            }

            filterCameraButton.setOnClickListener(this);
            systemCameraButton.setOnClickListener(this);

            notificationToggle = (ToggleButton) findViewById(R.id.s6);
            // Writes 1 when checked and 0 otherwise. It also fires for the programmatic setChecked
            // in refreshNotificationToggle, which then stores the same 1 again.
            notificationToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        AppSettings.setCameraSound(1);
                    } else {
                        AppSettings.setCameraSound(0);
                    }
                }
            });
            // The correction entry belongs to the camera section, so it is wired only when that
            // section is shown.
            ViewFinder.findViewSafely(rootView, R.id.s7).setOnClickListener(this);
        }

        // These rows are wired whether or not the camera section is shown; s8, s9, sa, s_ and ry
        // go to the share, feedback, about, update and storage cases in onClick.
        ViewFinder.findViewSafely(rootView, R.id.s8).setOnClickListener(this);
        ViewFinder.findViewSafely(rootView, R.id.rr).setOnClickListener(this);
        ViewFinder.findViewSafely(rootView, R.id.s9).setOnClickListener(this);
        ViewFinder.findViewSafely(rootView, R.id.sa).setOnClickListener(this);
        ViewFinder.findViewSafely(rootView, R.id.s_).setOnClickListener(this);
        ViewFinder.findViewSafely(rootView, R.id.ry).setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.rs);

        // Each stored value is copied into its field first, and then its refresh method paints it.
        primaryMode = AppSettings.getSaveType();
        refreshPrimaryOption();

        cameraMode = AppSettings.getCameraType();
        refreshCameraOption();

        refreshNotificationToggle();

        // setMode both sets the label and writes the index back, so this stores the value it just
        // read.
        currentMode = AppSettings.getImgSizeIndex();
        setMode(currentMode);

        refreshStoragePath();
        ((TextView) findViewById(R.id.sb)).setText("3.9.0.4");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picker (request code 1000) repaints the path, so a
        // cancel leaves it unchanged. The logged event records whether the picked directory equals
        // the default.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            refreshStoragePath();

            if (LibUtil.getSaveDir().equals(LibUtil.getDefaultSaveDirectory())) {
                UmengCount.onEvent(this, "选择存储路径", "手动选择默认路径");
            } else {
                UmengCount.onEvent(this, "选择存储路径", "手动选择");
            }
        }
    }

    @Override
    public void onBackClick() {
        back();
    }

    @Override
    public void onClick(View v) {
        // While the UI lock is held, every click on this screen is ignored.
        if (UiLockManager.isLocked()) {
            return;
        } else {
            switch (v.getId()) {
                case R.id.rt: {
                    // The size label is repainted later, from modeDialogListener, once the dialog
                    // reports a choice.
                    ImageSizeDialog.newInstance(modeDialogListener).show(getFragmentManager(), "");
                    break;
                }
                case R.id.rw: {
                    // Save type 0 selects the secondary button; the field is repainted and then
                    // stored.
                    primaryMode = 0;
                    refreshPrimaryOption();
                    AppSettings.setSaveType(primaryMode);
                    break;
                }
                case R.id.rx: {
                    primaryMode = 1;
                    refreshPrimaryOption();
                    AppSettings.setSaveType(primaryMode);
                    break;
                }
                case R.id.ry: {
                    // Choosing a directory needs a mounted SD card; otherwise a toast is shown and
                    // no dialog opens.
                    if (!StorageUtils.isSdcardMounted()) {
                        ToastUtils.showLongRes(R.string.ka);
                    } else {
                        StorageDirectoryDialog.newInstance(storageDialogListener).show(getFragmentManager(), "");
                    }
                    break;
                }
                case R.id.s3: {
                    // The filter camera is refused with a toast, and the type is left as it was,
                    // when correction is needed or the API level is below 8. The event is logged
                    // in both cases.
                    if (CameraHelper.isCameraCorrectNeeded() || android.os.Build.VERSION.SDK_INT < 8) {
                        ToastUtils.showLongRes(R.string.cv);
                    } else {
                        cameraMode = 2;
                        refreshCameraOption();
                        AppSettings.setCameraType(cameraMode);
                    }
                    UmengCount.onEvent(this, "相机设置", "filter");
                    break;
                }
                // The system camera has no precondition and is always accepted.
                case R.id.s4: {
                    cameraMode = 1;
                    refreshCameraOption();
                    AppSettings.setCameraType(cameraMode);
                    UmengCount.onEvent(this, "相机设置", "system");
                    break;
                }
                case R.id.s7: {
                    openCameraCorrect();
                    break;
                }
                case R.id.s8: {
                    openShare();
                    break;
                }
                case R.id.s9: {
                    openFeedback();
                    break;
                }
                case R.id.sa: {
                    openAbout();
                    break;
                }
                case R.id.s_: {
                    checkAppUpdate();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void openCameraCorrect() {
        // With a front camera, a chooser dialog is shown first. Without one, correction starts
        // directly for the back camera.
        if (CameraUtils.hasFrontCamera()) {
            cn.garrilix.motu.dailog.CameraChooseDialog.newInstance().show(getFragmentManager(), "");
        } else {
            startCameraCorrect(false);
        }
    }

    private void startCameraCorrect(boolean front) {
        // The boolean "front" extra tells the correction activity which camera to use.
        Intent cameraCorrectActivity = new Intent(this, CameraCorrectActivity.class);
        cameraCorrectActivity.putExtra("front", front);
        startActivity(cameraCorrectActivity);
    }

    private void openAbout() {
        startActivity(new Intent(this, SettingAboutActivity.class));
    }

    /**
     * 选择保存照片的目录
     */
    private void pickStorageDirectory() {
        // Request code 1000 must match the check in onActivityResult, or the path label will not
        // refresh.
        startActivityForResult(new Intent(this, PickFileDirectoryActivity.class), 1000);
    }

    private void refreshStoragePath() {
        // Shows whichever save directory LibUtil currently reports, whether it is the default or a
        // picked one.
        final String path = LibUtil.getSaveDir();
        ((TextView) findViewById(R.id.s0)).setText(path);
    }

    /**
     * 刷新模式Label
     */
    private void refreshModeLabel() {
        // Indexes 0, 1 and 2 each map to one label, the same mapping used in setMode; any other
        // index leaves the label unchanged.
        switch (AppSettings.getImgSizeIndex()) {
            case 0: {
                modeLabel.setText(R.string.l1);
                break;
            }
            case 1: {
                modeLabel.setText(R.string.l0);
                break;
            }
            case 2: {
                modeLabel.setText(R.string.kz);
                break;
            }
        }
    }

    private void back() {
        finish();
    }

    /**
     * 打开分享
     */
    private void openShare() {
        Intent intent = new Intent(this, SettingShareActivity.class);
        startActivity(intent);
    }

    private void checkAppUpdate() {
        // The update request is sent only when background data is enabled; otherwise a centered
        // toast is the only effect.
        if (!NetworkUtils.isBackgroundDataEnabled(getApplicationContext())) {
            ToastUtils.showCenterLong(R.string.ii);
        } else {
            UmengCount.onEvent(this, "检查应用更新", "设置");
            // The result is delivered to handleUpdateDetail through the listener.
            AppUpdateChecker.getInstance(this).checkForUpdate(false, false, false, new UpdateListener() {
                @Override
                public void onResult(AppDetail update) {
                    handleUpdateDetail(update);
                }
            });
        }
    }

    /**
     * A null detail is ignored. States -1 and 0 each show their own toast, and state 1 opens
     * NewUpdateDialog with the detail under "app_detail". Any other state does nothing.
     * REORDER_TO_FRONT brings an existing NewUpdateDialog forward instead of stacking a new one.
     */
    public void handleUpdateDetail(AppDetail update) {
        if (update != null) {
            switch (update.state) {
                case -1: {
                    ToastUtils.showLongRes(R.string.mt);
                    break;
                }
                case 0: {
                    ToastUtils.showLongRes(R.string.my);
                    break;
                }
                case 1:
                    Intent intent = new Intent(this, NewUpdateDialog.class);
                    intent.putExtra("app_detail", update);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    break;
            }

        }
    }

    /**
     * The index is stored even when it falls outside 0 to 2, in which case the label is left
     * unchanged.
     */
    private void setMode(int mode) {
        switch (mode) {
            case 0:
                modeLabel.setText(R.string.l1);
                break;
            case 1:
                modeLabel.setText(R.string.l0);
                break;
            case 2:
                modeLabel.setText(R.string.kz);
                break;
        }
        AppSettings.setImgSizeIndex(mode);
    }

    /**
     * The selected button gets color cq and the other gets cr. For example, primaryMode 1 selects
     * and highlights the primary button. Values other than 0 and 1 leave both buttons untouched.
     */
    private void refreshPrimaryOption() {
        if (primaryMode == 1) {
            primaryOptionButton.setSelected(true);
            secondaryOptionButton.setSelected(false);
            primaryOptionButton.setTextColor(getResources().getColor(R.color.cq));
            secondaryOptionButton.setTextColor(getResources().getColor(R.color.cr));
        } else if (primaryMode == 0) {
            primaryOptionButton.setSelected(false);
            secondaryOptionButton.setSelected(true);
            secondaryOptionButton.setTextColor(getResources().getColor(R.color.cq));
            primaryOptionButton.setTextColor(getResources().getColor(R.color.cr));
        }
    }

    private void refreshCameraOption() {

        // This guard is required because the camera buttons are null when the section is hidden.
        if (this.getString(R.string.oa).equalsIgnoreCase("false")) {
            return;
        }

        if (cameraMode == 2) {
            filterCameraButton.setSelected(true);
            systemCameraButton.setSelected(false);
            filterCameraButton.setTextColor(getResources().getColor(R.color.cq));
            systemCameraButton.setTextColor(getResources().getColor(R.color.cr));
        } else if (cameraMode == 1) {
            filterCameraButton.setSelected(false);
            systemCameraButton.setSelected(true);
            systemCameraButton.setTextColor(getResources().getColor(R.color.cq));
            filterCameraButton.setTextColor(getResources().getColor(R.color.cr));
        }
    }

    private void refreshNotificationToggle() {
        if (this.getString(R.string.oa).equalsIgnoreCase("false")) {
            return;
        }

        // The toggle is only ever set to checked here, when the stored value is 1; any other value
        // keeps the state the layout gives it.
        if (1 == AppSettings.getCameraSound()) {
            notificationToggle.setChecked(true);
        }
    }

    private void openFeedback() {
        Intent intent;
        // AppConfig.IS_GOOGLE_PLAY decides which b_2 call builds the feedback intent.
        if (AppConfig.IS_GOOGLE_PLAY) {
            intent = b_2.dn(this);
        } else {
            intent = b_2.dm(this);
        }
        // The channel is parsed from a string resource, so a non-numeric value would throw
        // NumberFormatException before the activity starts.
        intent.putExtra("feedback_channel", Integer.parseInt(getResources().getString(R.string.mo)));
        startActivity(intent);
    }

}
