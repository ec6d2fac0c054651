// Stand-in for MoPub (not served by any registry): only the members this app calls.
package com.mopub.network;

public class AdResponse {
}
