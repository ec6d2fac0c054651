package cn.garrilix.motu.home.welcome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.garrilix.motu.home.view.WelcomePageItemView;

import org.json.JSONObject;

/**
 * Description: It represents each item in the welcome home page.
 * 
 */
public abstract class WelcomeItem {

    protected Context mContext;
    private String mName;

    public WelcomeItem(Context context, JSONObject jsonObject) {
        // The application context is stored so that items never hold an Activity. Code that needs
        // an Activity receives one as a parameter.
        mContext = context.getApplicationContext();
        // A missing "name" gives an empty string, so getTitle falls back to the default title.
        mName = jsonObject.optString("name");
    }

    public String getTitle() {
        if (TextUtils.isEmpty(mName)) {
            return getDefaultTitle();
        } else {
            return mName;
        }
    }

    public Drawable getDrawable() {
        // -1 means no icon. A null drawable makes the view clear its background.
        if (getDefaultIconRes() != -1) {
            return mContext.getResources().getDrawable(getDefaultIconRes());
        }
        return null;
    }

    protected abstract String getDefaultTitle();

    protected abstract int getDefaultIconRes();

    public abstract Drawable getBackgroundDrawable();

    /**
     * subclass can override this createView() to return its own view, default
     * returns null;
     */
    public WelcomePageItemView createView(Context context) {
        // Null means the item supplies no view.
        return null;
    }

    /**
     * subclass can override this method for click processing logic
     */
    public void onItemClick(Context context) {
    }
}
