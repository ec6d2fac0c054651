// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad;

public interface ChannelCallback {
    void loadAdSuccess(String channel, boolean notify);

    void loadAdError(String channel, boolean notify);

    void loadAdTimeout(String channel, boolean notify);
}
