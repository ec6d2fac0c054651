/*
 * Base for result-page cards: it holds the context, logs analytics events through
 * UmengCount.onEvent, and leaves building each card's view to the subclass's createView.
 */
package cn.garrilix.motu.photonow.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.garrilix.lib.UmengCount;

public abstract class ResultItem {
    protected Context mContext;

    public ResultItem(Context context) {
        mContext = context;
    }

    protected void logEvent(String key, String value) {
        UmengCount.onEvent(mContext, key, value);
    }

    public abstract View createView(LayoutInflater inflater);
}
