/*
 * Home item for beauty news: its view shows an ad in the HOME_ICON placement, and a tap opens a
 * web page inside the app.
 */
package cn.garrilix.motu.home.welcome;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.RecommendItem;

import com.baidu.photowonder.R;

import org.json.JSONObject;

/**
 * Description: this class represent a list item representing beauty news, most
 * of the implementation is based on <code>AdWelcomeItem</code>
 *
 */
public class BeautyNewsItem extends AdWelcomeItem {

    public BeautyNewsItem(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    protected String getDefaultTitle() {
        return mContext.getResources().getString(R.string.no);
    }

    @Override
    protected int getDefaultIconRes() {
        return R.drawable.h1;
    }

    @Override
    public AdPlacement getPlacement() {
        return AdPlacement.HOME_ICON;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        // With null here, the base view's setItem skips setting a background drawable.
        return null;
    }

    @Override
    public void onItemClick(Context context) {
        // Logs the tap, then builds a RecommendItem for the in-app web view with back navigation
        // and sharing enabled, titled with the same string as the default title.
        UmengCount.onEvent(context, "首页按钮点击", "美容资讯");
        RecommendItem recommendItem = new RecommendItem();
        recommendItem.setOpenType(RecommendItem.AdOpenType.WebView);
        recommendItem.setPageTitle(context.getResources().getString(R.string.no));
        recommendItem.setCanGoBack(true);
        recommendItem.setShare(true);
        // The page URL carries the device language as its language query parameter.
        recommendItem.setUrl("http://beauty-news.example/mrzx/index.html?language="
                + DeviceUtils.getLanguage(context));
        recommendItem.open(context);
    }

}
