// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.base;

/** Result of one SDK load; subclasses override what they need. */
public abstract class LoadCallback<T> {
    public void onStart() {
    }

    public void onSuccess(int code, T result) {
    }

    public void onLoaded(int code, Object result) {
    }

    public void onFail(int code, String message) {
    }
}
