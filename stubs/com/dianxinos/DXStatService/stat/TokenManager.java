// Stand-in for the DX stat service (not served by any registry): only the members this app calls.
package com.dianxinos.DXStatService.stat;

import android.content.Context;

public class TokenManager {
    /** The device token of the stat service; this stand-in has none. */
    public static String getToken(Context context) {
        return "";
    }
}
