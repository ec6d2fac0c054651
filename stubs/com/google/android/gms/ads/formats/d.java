// Stand-in for Google Play services ads, an ad service: only the members this app calls.
package com.google.android.gms.ads.formats;

import java.util.List;

/** A content native ad. */
public abstract class d extends a_2 {
    /** Headline. */
    public abstract CharSequence RT();

    /** Images (a_2.a_3). */
    public abstract List<a_2.a_3> RU();

    /** Body. */
    public abstract CharSequence RV();

    /** Call to action. */
    public abstract CharSequence RX();
}
