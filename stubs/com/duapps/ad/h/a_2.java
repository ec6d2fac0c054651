// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.h;

import java.util.List;

/** Listener of the native ads list manager (h.b). */
public interface a_2 {
    void j(List<com.duapps.ad.entity.a.a_2> ads);

    void a(com.duapps.ad.a_2 error);
}
