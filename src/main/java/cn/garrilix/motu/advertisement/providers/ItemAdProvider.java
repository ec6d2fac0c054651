/*
 * Base class for ads built from a local placement config. loadAd picks an entry, reports the
 * request started and hands the entry to the subclass's bindItem, which fills the view and reports
 * filled or failed. The picked item is kept in a field that initAdView clears. The shared click
 * listener reads that field to choose which screen to open, so subclasses should attach it through
 * attachClickListener only after loadAd has stored an item.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.garrilix.motu.advertisement.config.AdConfigManager;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.config.LocalAdItem;
import cn.garrilix.motu.advertisement.config.LocalPlacementConfig;
import cn.garrilix.motu.material.MaterialActivity;
import cn.garrilix.motu.material.activity.MaterialDetailActivity;
import cn.garrilix.motu.photowonder.RecommandSPActivity;

/**
 * Ad provider that shows an item picked from the local placement config.
 */
public abstract class ItemAdProvider extends AbstractAdProvider {

    private LocalAdItem adItem;

    protected ItemAdProvider(Context context, AdPlacement placement) {
        super(context, AdType.MOTU, placement);
    }

    @Override
    public boolean hasCachedAd() {
        return false;
    }

    @Override
    protected void initAdView() {
        adItem = null;
    }

    @Override
    protected void loadAd() {
        LocalPlacementConfig config = (LocalPlacementConfig) AdConfigManager.getInstance().getConfig(adPlacement);
        // pickEntry may return null, and a null entry ends the load with a failure before any
        // request is reported as started.
        adItem = config.pickEntry(false);
        if (adItem == null) {
            notifyFailed(true, "no valid ad item");
        } else {
            // startRequest is reported before bindItem so that any fill or failure bindItem
            // triggers, even synchronously, comes after it.
            startRequest();
            bindItem(adItem);
        }
    }

    abstract void bindItem(LocalAdItem item);

    /**
     * The listener dereferences adItem on click, so it must only be attached to a view bound to a
     * picked item.
     */
    protected void attachClickListener(View v) {
        v.setOnClickListener(clickListener);
    }

    // Opens the target selected by the item's page id.
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is reported before any screen opens. A page id other than 1, 2, 3 or 5
            // still counts as a click but opens nothing.
            notifyClicked(adItem.getTitle());
            if (adItem.pageId == 1) {
                Intent i = new Intent(mContext, MaterialDetailActivity.class);
                i.setClass(mContext, MaterialDetailActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("material_id", adItem.attribute);
                mContext.startActivity(i);
            } else if (adItem.pageId == 2) {
                Intent i = new Intent(mContext, MaterialActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("type", adItem.attribute);
                mContext.startActivity(i);
            } else if (adItem.pageId == 3) {
                Intent intent = new Intent(mContext, RecommandSPActivity.class);
                // The title falls back from the item title to its name and then to the fixed
                // default, so empty title and name values never reach the screen.
                String title = "广告";
                if (!TextUtils.isEmpty(adItem.getTitle())) {
                    title = adItem.getTitle();
                } else if (!TextUtils.isEmpty(adItem.name)) {
                    title = adItem.name;
                }
                intent.putExtra("sp_recommend_title", title);
                intent.putExtra("sp_recommend_description", adItem.getDescription());
                intent.putExtra("sp_recommand_url", adItem.attribute);
                intent.putExtra("sp_recommend_type", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (adItem.pageId == 5) {
                // For page id 5, attribute is treated as a URI and handed to whichever app handles
                // ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.attribute));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //ctx不是activity添加这行
                mContext.startActivity(intent);
            }
        }
    };

    @Override
    protected void onRelease() {

    }
}
