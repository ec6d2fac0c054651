// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.a;

import android.view.View;

/** An AdMob native ad served through the SDK (type 4). */
public abstract class b implements com.duapps.ad.entity.a.a_2 {
    public abstract a Ks();
}
