/*
 * Variant of the update activity that installs an APK directly instead of opening a store.
 * onCreate records an analytics event when the activity was started from the update notification,
 * and hides the option row unless a partner_app_name extra is present. onUpdateConfirmed installs
 * the APK, then either installs the partner bundle or stores the refusal, cancels the notification
 * with id 999 and finishes.
 */
package cn.garrilix.motu.dailog;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.UpdateSettings;

public class InstallUpdateDialog extends NewUpdateDialog {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra("extra_from_notification", false)) {
            UmengCount.onEvent(this, "应用升级更新", "点击更新通知");
        }
        // Runs after super.onCreate, so it can hide a row the base class made visible from the
        // switch option.
        if(TextUtils.isEmpty(getIntent().getStringExtra("partner_app_name"))){
        	optionContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onUpdateConfirmed() {
        updateState.installApk(appDetail.getVersionCode());
        String appName =  getIntent().getStringExtra("partner_app_name");
        if (isOptionChecked()) {
            UpdateSettings.getInstance(this).clearIgnoredPartnerVersion(appDetail);
            UmengCount.onEvent(this, "升级弹窗换量勾选", "勾选_" + appName);
            // The bundle is looked up by the app name taken from the intent extra, not by the
            // switch option's name.
            updateState.installBundle(appName);
        } else {
            // write settings
            UpdateSettings.getInstance(this).setDownloadPartnerEnabled(false);
            // When the option is unchecked, partner downloads are switched off and this version is
            // stored as ignored; the event is reported only if the row was visible.
            UpdateSettings.getInstance(this).setIgnoredPartnerVersion(appDetail);
            if(optionContainer.getVisibility() == View.VISIBLE){
            	UmengCount.onEvent(this, "升级弹窗换量勾选", "不勾选_" + appName);
            }
            
        }
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(999);
        finish();
    }
}
