// Stand-in for Google Play services ads, an ad service: only the members this app calls.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/** A native ad. */
public abstract class a_2 {
    /** One image of a native ad. */
    public abstract static class a_3 {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
