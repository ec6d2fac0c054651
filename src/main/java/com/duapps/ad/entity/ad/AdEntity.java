/*
 * Base for per-slot ad sources. It holds the context, slot id, load timeout, listener, channel
 * callback and state flags, and leaves caching, refreshing and polling to subclasses. Constructing
 * one registers the slot through AdHelper.initSlot.
 */
package com.duapps.ad.entity.ad;

import android.content.Context;

import com.duapps.ad.AdEventListener;
import com.duapps.ad.base.AdHelper;
import com.duapps.ad.ChannelCallback;

public abstract class AdEntity<T> {

    /**
     * Volatile, so a flag written by a load callback on one thread is seen by readers on other
     * threads.
     */
    public volatile boolean ready, loading, failed;
    protected AdEventListener adListener;
    protected ChannelCallback channelCallback;
    protected Context context;
    protected int slotId;
    protected long timeout;

    protected boolean notifyChannel;

    public void setNotifyChannel(boolean notifyChannel) {
        this.notifyChannel = notifyChannel;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public AdEntity(Context context, int slotId, long timeout) {
        this.timeout = timeout;
        this.context = context;
        this.slotId = slotId;

        AdHelper.initSlot(slotId);
    }

    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    public void setChannelCallback(ChannelCallback channelCallback) {
        this.channelCallback = channelCallback;
    }

    public abstract int getCacheSize();

    public abstract void setCacheSize(int cacheSize);

    public abstract void refresh();

    public abstract int getCachedCount();

    /**
     * Does nothing by default; subclasses that keep a cache override it.
     */
    public void clearCache() {
    }

    public abstract T pollAd();

}
