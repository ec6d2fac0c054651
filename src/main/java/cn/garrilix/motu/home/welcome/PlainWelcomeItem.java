/*
 * Base for welcome items without ads: each createView call builds a new normal-style
 * WelcomePageItemView bound to this item, and no background drawable is supplied.
 */
package cn.garrilix.motu.home.welcome;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.garrilix.motu.home.view.WelcomePageItemView;

import org.json.JSONObject;

/**
 * Description: this class represents common welcome list items, their views are
 * common, plain.
 * 
 */
public abstract class PlainWelcomeItem extends WelcomeItem {

    private Context viewContext;
    private WelcomePageItemView itemView;

    public PlainWelcomeItem(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    public WelcomePageItemView createView(Context context) {
        // Unlike AdWelcomeItem there is no caching; both fields are overwritten on every call.
        viewContext = context;
        itemView = new WelcomePageItemView(viewContext);
        itemView.setItem(this);
        return itemView;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return null;
    }
}
