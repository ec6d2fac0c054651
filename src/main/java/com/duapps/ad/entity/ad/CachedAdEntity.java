/*
 * Extends the ad entity base with a preloaded flag, a priority and an AdLoader reference that
 * setLoader assigns.
 */
package com.duapps.ad.entity.ad;

import android.content.Context;

import com.duapps.ad.loader.AdLoader;

public abstract class CachedAdEntity<T> extends AdEntity<T> {
    public boolean preloaded;
    public int priority;
    protected AdLoader loader;

    public CachedAdEntity(Context context, int slotId, long timeout) {
        super(context, slotId, timeout);
    }

    public void setLoader(AdLoader loader) {
        this.loader = loader;
    }
}
