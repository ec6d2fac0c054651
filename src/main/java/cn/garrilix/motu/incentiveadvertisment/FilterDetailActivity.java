/*
 * A filter detail page with a simulated download. Tapping download either starts the progress at
 * once or, when the WELCOME_FILTER_POP_UP placement has ad types configured, opens
 * FilterAdDialogFragment first. An ad click switches the view to downloading and sets adWatched,
 * and the next onResume starts progressUpdater. The updater raises progress by one every 30 ms on
 * a shared Handler; at 100 it calls AdShowStrategy.disableAd and shows the apply button, which
 * opens the image picker and finishes. The visible state moves from download to downloading to
 * apply.
 */
package cn.garrilix.motu.incentiveadvertisment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.advertisement.config.AdConfigManager;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdPlacementConfig;
import cn.garrilix.motu.download.NetworkUtils;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;

import com.baidu.photowonder.R;

public class FilterDetailActivity extends BaseWonderFragmentActivity implements View.OnClickListener{
    private View downloadButton;
    private View applyButton;
    private View downloadingView;
    private ProgressBar progressBar;
    private TextView progressText;
    private boolean fromDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bt);
        downloadButton = findViewById(R.id.gb);
        applyButton = findViewById(R.id.l4);
        downloadingView = findViewById(R.id.l5);
        progressBar = (ProgressBar) findViewById(R.id.l6);
        progressText = (TextView) findViewById(R.id.l7);
        downloadButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        findViewById(R.id.l8).setOnClickListener(this);
        // The flag is set only by FilterEntryDialogFragment, to tell arrivals from that dialog
        // apart.
        fromDialog = getIntent().getBooleanExtra("from_dialog" , false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress after an ad click starts only on the next resume; the flag is cleared first so
        // later resumes do not post a second updater.
        if(adWatched){
            adWatched = false;
            uiHandler.post(progressUpdater);
        }
        if(fromDialog){
            UmengCount.onEvent(this , "进入滤镜详情页面的人数次数" , "通过弹框进入");
            // Cleared so that every later resume counts as a return, not as a dialog arrival.
            fromDialog = false;
        }else{
            UmengCount.onEvent(this , "进入滤镜详情页面的人数次数" , "返回进入");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // uiHandler is static and outlives the activity, so the updater must be removed here, or
        // it would keep touching this activity's views.
        adWatched = false;
        uiHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.gb:{
                // When background data is off, this shows a toast and does nothing else.
                if (!NetworkUtils.isBackgroundDataEnabled(this)) {
                    ToastUtils.showShortRes(R.string.ii);
                    return;
                }
                UmengCount.onEvent(this , "点击下载按钮的人数和次数" , "详情点击下载");

                // True when the placement has no config or no ad types; the download then starts
                // without the ad dialog.
                if(shouldShowAd()){
                    showDownloading();
                    uiHandler.post(progressUpdater);
                }else{
                    FilterAdDialogFragment fragment = FilterAdDialogFragment.newInstance();
                    fragment.setCallback(adCallback);
                    fragment.show(getSupportFragmentManager(), "");
                }
                break;
            }
            case R.id.l4:
                UmengCount.onEvent(this , "点击应用滤镜的人数和次数" , "应用滤镜");
                openImagePicker();
                // Closes the detail page after the picker has been launched.
                finish();
                break;
            case R.id.l8:
                UmengCount.onEvent(this, "退出滤镜详情页面的人数和次数", "关闭详情页面");
                finish();
                break;
        }
    }

    private boolean adWatched;
    private FilterAdDialogFragment.AdWatchCallback adCallback = new FilterAdDialogFragment.AdWatchCallback(){
        @Override
        public void onAdWatched() {
            // Shows the downloading view at once; the progress itself waits for adWatched to be
            // seen in onResume.
            showDownloading();
            adWatched  = true;
        }
    };

    /**
     * One Handler shared by all instances, which is why onDestroy has to remove this instance's
     * runnable.
     */
    private static Handler uiHandler = new Handler();
    private int progress;
    /**
     * The first post runs at once; then 99 delays of 30 ms take progress from 1 to 100 in about
     * 2,970 ms.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            progress++;
            progressBar.setProgress(progress);
            // At 100 nothing is posted again, so the loop ends here.
            if(progress == 100){
                AdShowStrategy.disableAd();
                showDownloaded();
                UmengCount.onEvent(FilterDetailActivity.this , "下载完成滤镜的人数和次数" , "滤镜下载成功");
            }else{
                progressText.setText(progress + "%");
                uiHandler.postDelayed(progressUpdater, 30);
            }
        }
    };

    private void showDownloading(){
        downloadButton.setVisibility(View.GONE);
        downloadingView.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.GONE);
    }

    private void showDownloaded(){
        downloadButton.setVisibility(View.GONE);
        downloadingView.setVisibility(View.GONE);
        applyButton.setVisibility(View.VISIBLE);
    }



    private void openImagePicker(){
        int id = 216;
        Intent intent = new Intent(this , ImagePickerActivity.class);
        intent.putExtra("type", "effect_classic");
        intent.putExtra("id", id);
        intent.putExtra("is_pick_mode" , true);
        intent.putExtra("clear_status" , false);
        startActivity(intent);
    }

    private boolean shouldShowAd(){
        // A missing config is treated like a placement with no ad types.
        AdPlacementConfig adPlacementConfig = AdConfigManager.getInstance().getConfig(AdPlacement.WELCOME_FILTER_POP_UP);
        if(adPlacementConfig == null)
            return true;
        return adPlacementConfig.hasNoAdTypes();
    }
}
