/*
 * Full-screen variant of the ad dialog: it swaps in its own style and layout, lets the ad fill the
 * whole slot, skips displaying FACEBOOK ads, and counts showings against the save/share pop-up
 * settings.
 */
package cn.garrilix.motu.photowonder;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.RelativeLayout;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.advertisement.config.AdType;

import com.baidu.photowonder.R;

public class FullAdDialogFragment extends AdDialogFragment {
    public static FullAdDialogFragment newFullScreenInstance() {
        FullAdDialogFragment fragment = new FullAdDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jf);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ca;
    }

    @Override
    protected RelativeLayout.LayoutParams createAdLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        return layoutParams;
    }

    @Override
    protected boolean shouldShowAd(AdType adType) {
        // A FACEBOOK ad is still stored, tracked and counted by showAd, but the dialog is not
        // opened for it.
        return adType != AdType.FACEBOOK;
    }

    @Override
    protected void recordAdShown() {
        AppSettings.setSaveSharePopAdShowCount(AppSettings.getSaveSharePopAdShowCount() + 1);
        // The time is stored in milliseconds, unlike the base class, which stores seconds.
        AppSettings.setSaveSharePopAdShowTime(System.currentTimeMillis());
    }
}
