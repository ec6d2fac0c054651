// Stand-in for MoPub, an ad service: only the members this app calls.
package com.mopub.network;

public class AdResponse {
}
