/*
 * Abstract welcome item whose view carries an ad; subclasses supply the placement and may change
 * the style. createView caches one AdWelcomePageItemView and rebuilds it only when the context
 * changes.
 */
package cn.garrilix.motu.home.welcome;

import android.content.Context;

import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.home.view.AdWelcomePageItemView;
import cn.garrilix.motu.home.view.WelcomePageItemView;

import org.json.JSONObject;

/**
 * <p>
 * 这个接口的主要作用是，将无界面广告与自身列表条目结合起来
 * </p>
 * 
 */
public abstract class AdWelcomeItem extends WelcomeItem {
    private Context viewContext;
    private AdWelcomePageItemView adItemView;

    public AdWelcomeItem(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    public abstract AdPlacement getPlacement();

    protected WelcomePageItemView.Style getStyle() {
        return WelcomePageItemView.Style.NORMAL;
    }

    @Override
    public WelcomePageItemView createView(Context context) {
        // The cached view is reused for the same context, compared by identity; a new context gets
        // a new view bound to this item.
        if (adItemView == null || viewContext != context) {
            viewContext = context;
            adItemView = new AdWelcomePageItemView(viewContext, getStyle());
            adItemView.setItem(this);
        }
        return adItemView;
    }

}
