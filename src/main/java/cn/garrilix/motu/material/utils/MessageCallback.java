/*
 * Receiver contract for WeakCallbackHandler: validity check, then message handling.
 */
package cn.garrilix.motu.material.utils;

import android.os.Message;

public interface MessageCallback {
	public boolean isValid();
	public void handleMessage(Message msg);
}
