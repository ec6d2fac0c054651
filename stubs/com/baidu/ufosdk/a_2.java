// Stand-in for the Baidu feedback SDK (UFO) (not served by any registry): only the members this app calls.
package com.baidu.ufosdk;

/** Called when the SDK needs its UI strings. */
public interface a_2 {
    void Dl();
}
