// Stand-in for Google Play services ads, an ad service: only the members this app calls.
package com.google.android.gms.ads.formats;

import java.util.List;

/** An app install native ad. */
public abstract class c extends a_2 {
    /** Headline. */
    public abstract CharSequence RT();

    /** Images (a_2.a_3). */
    public abstract List<a_2.a_3> RU();

    /** Body. */
    public abstract CharSequence RV();

    /** Icon. */
    public abstract a_2.a_3 RW();

    /** Call to action. */
    public abstract CharSequence RX();
}
