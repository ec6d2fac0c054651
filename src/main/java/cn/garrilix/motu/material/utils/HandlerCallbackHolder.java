/*
 * Lets a MessageCallback receive messages from an Android Handler without the Handler keeping the
 * callback alive. The handler holds the callback only through a WeakReference. It drops a message
 * when the callback has been collected or reports isValid false. A subclass can act as its own
 * callback through the no-argument constructor, or wrap another callback.
 */
package cn.garrilix.motu.material.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerCallbackHolder implements MessageCallback {
	// Forwards messages only while the callback is still reachable and valid.
	public static class WeakCallbackHandler extends Handler {
		private final WeakReference<MessageCallback> callbackRef;
		public WeakCallbackHandler(MessageCallback callback) {
			callbackRef = new WeakReference<MessageCallback>(callback);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MessageCallback callback = null;
			if (callbackRef != null) {
				callback = callbackRef.get();
			}
			// Both checks must pass before dispatch. A collected callback or one reporting false
			// silently drops the message.
			if (callback != null && callback.isValid()) {
				callback.handleMessage(msg);
			}
		}
	}

	private final MessageCallback callback;
	private final WeakCallbackHandler handler;
	/**
	 * The holder passes itself as the callback, so a subclass overrides isValid and handleMessage
	 * to receive messages.
	 */
	public HandlerCallbackHolder() {
		callback = this;
		handler = new WeakCallbackHandler(callback);
	}
	public HandlerCallbackHolder(MessageCallback messageCallback) {
		this.callback = messageCallback;
		handler = new WeakCallbackHandler(callback);
	}
	public final WeakCallbackHandler getHandler() {
		return handler;
	}
	/**
	 * The default is always valid and ignores messages, so a plain holder with no override does
	 * nothing.
	 */
	@Override
	public boolean isValid() {
		return true;
	}
	@Override
	public void handleMessage(Message msg) {
	}
}
