/*
 * Implements AdProvider.ClickHandler on top of a stored Activity, which setActivity must provide
 * first. A recommend click opens the item and records a download click once the item reports it
 * opened. A URL request launches RecommandSPActivity with fixed extras, but only when background
 * data is enabled.
 */
package cn.garrilix.motu.advertisement.providers;

import android.app.Activity;
import android.content.Intent;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.config.RecommendItem;
import cn.garrilix.motu.download.NetworkUtils;
import cn.garrilix.motu.photowonder.RecommandSPActivity;

public class RecommendClickHandler implements AdProvider.ClickHandler {

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecommendClick(final AdProvider adProvider, RecommendItem item) {
        // A missing activity or item is reported through notifyFailed with statistics, so the
        // provider's status becomes Failed.
        if (activity == null || item == null) {
            adProvider.notifyFailed(true, "activity is null or recommend item is null");
            Logger2.e("AdProviderClickHandlerImpl", "adProvider error mSpRecommand == null");
        } else {
            // The callback is attached before open, so it is in place if open reports at once.
            item.setOpenCallback(new RecommendItem.OpenCallback() {
                @Override
                public void onOpened() {
                    adProvider.notifyAdDownloadClicked();
                }
            });
            item.open(activity);
        }
    }

    @Override
    public void openRecommendUrl(String url, boolean is_share) {
        // Without an activity, or with background data disabled according to NetworkUtils, the
        // call does nothing.
        if (activity != null && NetworkUtils.isBackgroundDataEnabled(activity)) {
            Intent intent = new Intent(activity, RecommandSPActivity.class);
            intent.putExtra("sp_recommand_url", url);
            intent.putExtra("sp_recommand_back_home", true);
            intent.putExtra("sp_recommend_type", 2);
            intent.putExtra("sp_recommend_enable_url_back", false);
            // The share extra is added only when true, so the receiver sees it missing rather than
            // false.
            if (is_share) {
                intent.putExtra("sp_recommend_share", true);
            }
            activity.startActivity(intent);
        }
    }

}
