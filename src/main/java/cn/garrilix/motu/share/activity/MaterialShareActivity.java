/*
 * Shows an alert page, built on ImageStyleAlertActivity, whose title, icon and button text each
 * switch between two resource sets on AppConfig.IS_GOOGLE_PLAY. onCreate first stores a RESULT_OK
 * result carrying channel -1, so leaving the page without pressing the button still hands -1 to
 * the caller. Pressing the button checks the network and, when it is up, replaces that result with
 * channel 7 or 0 and closes the page.
 */
package cn.garrilix.motu.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.NetworkUtils;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.motu.photowonder.ImageStyleAlertActivity;

import com.baidu.photowonder.R;

/**
 * 分享素材包的提示页，加载分享渠道的图标和按钮文字
 */
public class MaterialShareActivity extends ImageStyleAlertActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default result, so a back press or any other exit reports channel -1; onActionClicked
        // overwrites it only on a successful press.
        setResultChannel(-1);
    }

    @Override
    protected Spannable getTitleText() {
        String format = getResources().getString(AppConfig.IS_GOOGLE_PLAY ? R.string.ia
                : R.string.r7);
        String key = getResources().getString(
                AppConfig.IS_GOOGLE_PLAY ? R.string.i_ : R.string.r6);
        // The format string must hold a placeholder that receives key; the colour span then covers
        // exactly key.length() characters starting where indexOf found key in the formatted text.
        String text = String.format(format, key);
        int matchIndex = text.indexOf(key);

        SpannableString span = new SpannableString(text);
        int color = getResources().getColor(R.color.dg);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(color);
        span.setSpan(foregroundSpan, matchIndex, matchIndex + key.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    protected Drawable getIconDrawable() {
        // Same flag as the title and button, so icon, text and returned channel always come from
        // one consistent set.
        return getResources().getDrawable(
                AppConfig.IS_GOOGLE_PLAY ? R.drawable.wb
                        : R.drawable.wc);
    }

    @Override
    protected String getButtonText() {
        int nameResId = AppConfig.IS_GOOGLE_PLAY ? R.string.i9
                : R.string.r5;
        return getResources().getString(nameResId);
    }

    /**
     * The result code is RESULT_OK in every case; the chosen channel travels only in this
     * package-qualified extra, which the caller must read by the same key.
     */
    private void setResultChannel(int channel) {
        Intent data = new Intent();
        data.putExtra("cn.garrilix.motu.share.activity.material_share_channel",
                channel);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    protected void onActionClicked() {
        // Without a network the page stays open after the toast, and the earlier result (channel
        // -1) stays in place.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showLongRes(R.string.ii);
            return;
        }

        // 7 for the Google Play build and 0 otherwise; finish follows so the caller receives this
        // result at once.
        setResultChannel(AppConfig.IS_GOOGLE_PLAY ? 7 : 0);
        finish();
    }
}
