// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad;

/** Listener of a single native ad loader (e_2). */
public interface c_2 {
    /** Load failed. */
    void a(e_2 loader, a_2 error);

    /** Ad loaded. */
    void a(e_2 loader);

    /** Ad clicked. */
    void b(e_2 loader);
}
