/*
 * Activity that shows an update prompt for the AppDetail in the app_detail extra and, on confirm,
 * opens an app store for this package. onCreate binds the views, finishes at once when the extra
 * is missing, and preselects the partner option unless this version was ignored before. setupViews
 * then wires the buttons and decides whether the option row shows. onUpdateConfirmed saves and
 * reports the option choice before opening the store; if StoreLauncher calls back onFallback,
 * ApplicationUpdateApkDownloadService downloads the APK instead. Subclasses override
 * onUpdateConfirmed and read the protected views.
 */
package cn.garrilix.motu.dailog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.UpdateSettings;
import cn.garrilix.lib.update.AppUpdateChecker;
import cn.garrilix.lib.logging.PackageUtils;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.download.AppDetail;
import cn.garrilix.motu.download.ApplicationUpdateApkDownloadService;
import cn.garrilix.motu.download.StoreLauncher;
import cn.garrilix.motu.storage.StorageUtils;

import com.baidu.photowonder.R;

public class NewUpdateDialog extends Activity implements StoreLauncher.MarketCallback  {

    protected AppDetail appDetail;
    protected AppUpdateChecker updateState;
    protected TextView descriptionView;
    protected Button updateButton;
    protected Button cancelButton;
    protected View optionContainer;
    protected TextView optionLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g4);

        descriptionView = (TextView) findViewById(R.id.g8);
        updateButton = (Button) findViewById(R.id.g_);
        cancelButton = (Button) findViewById(R.id.ga);
        optionContainer = findViewById(R.id.ts);
        // Hidden by default; setupViews shows it only when a partner app qualifies.
        optionContainer.setVisibility(View.GONE);
        optionLabel = (TextView) findViewById(R.id.tt);

        appDetail = (AppDetail)getIntent().getSerializableExtra("app_detail");
        updateState = AppUpdateChecker.getInstance(this);
        // Without a detail the activity closes and setupViews is skipped, so no listener is ever
        // wired to a null appDetail.
        if (appDetail == null) {
            finish();
        } else {
            int ignoredPartnerVersion = UpdateSettings.getInstance(this).getIgnoredPartnerVersion();
            // The option starts selected unless the stored ignored version equals this update's
            // version code; for example, an ignored 120 and an update of 120 leave it unselected.
            optionLabel.setSelected(appDetail.getVersionCode()!=ignoredPartnerVersion);
            setupViews();
        }
    }

    private void setupViews() {
        String description = appDetail.description;
        descriptionView.setText(description);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener here drops the click when UiLockManager reports a fast click.
                if(UiLockManager.isFastClick()){
                    return;
                }
                onUpdateConfirmed();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UiLockManager.isFastClick()){
                    return;
                }
                onCancel();
            }
        });

        optionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UiLockManager.isFastClick()){
                    return;
                }
                // The label's selected state is the option's checked value that onUpdateConfirmed
                // and isOptionChecked read.
                optionLabel.setSelected(!optionLabel.isSelected());
            }
        });

        // 设置Option是否显示
        AppDetail.AppSwitchOption option = appDetail.getSwitchOption();
        // The row shows only when a switch option names a package, the build is not the Google
        // Play one, and that package is not installed yet.
        if (option != null && option.mPackageName != null &&
                !AppConfig.IS_GOOGLE_PLAY &&
                !PackageUtils.isPackageInstalled(this, option.mPackageName)) {
            optionContainer.setVisibility(View.VISIBLE);
            // 更新换量文案
            TextView updateDecView = (TextView)findViewById(R.id.tu);
            // The text is the download description followed directly by the app name, with no
            // separator.
            if (updateDecView != null && option.mDownloadDesc != null && option.mAppName != null) {
                updateDecView.setText(option.mDownloadDesc + option.mAppName);
            }
        }

        // 修正按钮底部边距
        if(optionContainer.getVisibility() != View.VISIBLE
                &&updateButton.getLayoutParams() instanceof LinearLayout.LayoutParams){
            // With the option row hidden the update button is the last item, so its bottom margin
            // comes from a dimension resource; only LinearLayout params are changed.
            LinearLayout.LayoutParams oldLayoutParams = (LinearLayout.LayoutParams)updateButton.getLayoutParams();
            oldLayoutParams.bottomMargin = (int)getResources().getDimension(R.dimen.j7);
            updateButton.setLayoutParams(oldLayoutParams);
            updateButton.requestLayout();
        }
    }

    public void onUpdateConfirmed() {
        // Preferences are changed only when the user could see the option: unselected stores this
        // version as ignored, selected clears it, and the choice is reported with the partner app
        // name.
        if (optionContainer.getVisibility() == View.VISIBLE) {
            if(!optionLabel.isSelected()){
                UpdateSettings.getInstance(this).setIgnoredPartnerVersion(appDetail);
            }
            else{
                UpdateSettings.getInstance(this).clearIgnoredPartnerVersion(appDetail);
            }
            String appName = "";
            if(appDetail.getSwitchOption()!=null){
                appName = appDetail.getSwitchOption().mAppName;
            }
            if(optionLabel.isSelected()){
                UmengCount.onEvent(this, "升级弹窗换量勾选", "勾选_"+appName);
            }else{
                UmengCount.onEvent(this, "升级弹窗换量勾选", "不勾选_"+appName);
            }
        }

        // This activity passes itself as the MarketCallback, so onFallback can start the direct
        // download, and finish still follows right away.
        StoreLauncher.openAppStore(this, getApplicationInfo().packageName, null, this);
        finish();
    }

    public void onCancel() {
        finish();
    }

    /**
     * True only when the row is visible and the label is selected, so a label that is selected but
     * hidden counts as unchecked.
     */
    public boolean isOptionChecked() {
        return optionContainer.getVisibility() == View.VISIBLE && optionLabel.isSelected();
    }

    @Override
    public void onFallback() {
        // Without mounted external storage a dialog fragment is shown and no download starts.
        if(!StorageUtils.isSdcardMounted()){
            (SdcardUnmountedDialog.newInstance()).show(getFragmentManager(),"");
            return;
        }
        jp.co.cyberagent.android.gpuimage.camera.f.i("NewUpdateDialog","download - 启动更新apk下载服务");
        // All three display flags are false, and the same app_detail extra is passed on to the
        // service.
        Intent intent = new Intent(this, ApplicationUpdateApkDownloadService.class);
        intent.putExtra("app_detail", appDetail);
        intent.putExtra("download_silently", false);
        intent.putExtra("show_install_dialog", false);
        intent.putExtra("show_install_notification", false);
        startService(intent);

        // The toast shown depends on whether the update checker reports itself busy.
        if(!updateState.getBusy()) {
            ToastUtils.showLongRes(R.string.mx);
        }else{
            ToastUtils.showLongRes(R.string.ec);
        }
    }
}
