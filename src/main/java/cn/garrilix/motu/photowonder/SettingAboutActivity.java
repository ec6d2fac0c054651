package cn.garrilix.motu.photowonder;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.motu.layout.TopBarLayout;

import com.baidu.photowonder.R;

public class SettingAboutActivity extends BaseWonderActivity implements TopBarLayout.OnBackClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去除状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.fb);
        initViews();
    }

    private void initViews() {

        TopBarLayout mTopBar = (TopBarLayout) findViewById(R.id.mw);
        mTopBar.setOnBackClickListener(this);

        TextView mVersionText = (TextView) findViewById(R.id.rn);
        mVersionText.setText(getString(R.string.bh) + getString(R.string.bp));

        TextView mAppendix = (TextView) findViewById(R.id.ro);
        // LinkMovementMethod makes links inside the text respond to taps.
        mAppendix.setMovementMethod(LinkMovementMethod.getInstance());

        TextView mCopyright = (TextView) findViewById(R.id.rp);
        mCopyright.setMovementMethod(LinkMovementMethod.getInstance());
        if (DeviceUtils.isPhoneAvailable(this) || DeviceUtils.isTabletDevice(this)) {
            mCopyright.setVisibility(View.VISIBLE);
        } else {
            mCopyright.setVisibility(View.GONE);
        }


    }

    @Override
    public void onBackClick() {
        finish();
    }
}
