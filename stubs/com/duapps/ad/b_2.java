// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad;

/** Listener of one native ad (entity.a.a_2). */
public interface b_2 {
    /** Ad loaded. */
    void b(com.duapps.ad.entity.a.a_2 ad);

    /** Load failed. */
    void a(a_2 error);

    /** Ad clicked. */
    void qf();
}
