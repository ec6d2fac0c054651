// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.entity.a;

import android.view.View;

/** One native ad as the SDK hands it out. */
public interface a_2 {
    void b(com.duapps.ad.b_2 listener);

    /** Ad source type (4 = AdMob native, com.duapps.ad.a.b). */
    int Kn();

    String getAdTitle();

    String getAdBody();

    String getAdCallToAction();

    /** Icon url. */
    String Ku();

    /** Cover image url. */
    String Kt();

    /** Package name of the advertised app. */
    String FQ();

    void registerViewForInteraction(View view);

    void unregisterView();
}
