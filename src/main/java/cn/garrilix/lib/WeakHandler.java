/*
 * Handler that holds its target through a WeakReference and passes each message to handleResult
 * only while the target has not been collected.
 */
package cn.garrilix.lib;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> ref;
    
    public WeakHandler(T obj) {
        ref = new WeakReference<T>(obj);
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (ref.get() != null) {
            handleResult(ref.get(), msg);
        }
    }
    
    protected abstract void handleResult(T target, Message msg);
    
}
