// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.loader;

public class AdLoader {
}
