// Stand-in for the DX stat service (not served by any registry): only the members this app calls.
package com.dianxinos.dxservice.core;

import android.content.Context;

public class DxCore {
    private static final DxCore INSTANCE = new DxCore();

    public static DxCore getInstance(Context context) {
        return INSTANCE;
    }

    public void onNetworkChanged() {
    }
}
