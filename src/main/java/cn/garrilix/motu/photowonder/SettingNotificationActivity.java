/*
 * Screen with a single toggle for the notification setting, stored as 1 when on and 2 when off.
 * initViews attaches the listener before refreshToggleState runs, so checking the toggle there
 * writes 1 back again. The top bar's back action finishes the activity.
 */
package cn.garrilix.motu.photowonder;

import android.os.Bundle;
import android.view.WindowManager.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.layout.TopBarLayout.OnBackClickListener;

import com.baidu.photowonder.R;

public class SettingNotificationActivity extends BaseWonderActivity implements OnBackClickListener {

    private ToggleButton notificationToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fd);

        initViews();
        refreshToggleState();

    }

    private void initViews() {
        notificationToggle = (ToggleButton) findViewById(R.id.s6);
        notificationToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppSettings.setNotificationSetting(1);
                } else {
                    AppSettings.setNotificationSetting(2);
                }
            }
        });

        ((TopBarLayout) findViewById(R.id.mw)).setOnBackClickListener(this);
    }

    /**
     * Only the value 1 checks the toggle; 2 or any other stored value leaves the toggle in its
     * layout default state.
     */
    private void refreshToggleState() {
        if (AppSettings.getNotificationSetting() == 1) {
            notificationToggle.setChecked(true);
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
