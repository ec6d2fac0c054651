/*
 * Handles a fatal failure in the image editor. It persists a crash flag in the "SETTING"
 * preferences, saves the editor's current bitmap to the temp directory, and then binds
 * CrashService to pass it this process's id. setContext must run before reportCrash, because the
 * static context is used without a check.
 */
package cn.garrilix.motu.photowonder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.lib.logging.ImageSaver;
import cn.garrilix.motu.image.ImageEditor;

import java.io.IOException;

public class CrashHandler {

    /**
     * Application context, so no Activity is held by this static field; null until setContext is
     * called.
     */
    private static Context mContext = null;

    public static ServiceConnection crashConnection = new ServiceConnection() {

        private ICrashService service;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface returns the local object when the service runs in this process,
            // otherwise a proxy.
            service = ICrashService.Stub.asInterface(binder);
            try {
                service.setValue(Process.myPid());
            } catch (RemoteException e) {
                // RemoteException is checked, so it is wrapped to satisfy the callback's
                // signature.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static void reportCrash(ImageEditor ie) {
        try {
            SharedPreferences sharedPref = mContext.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
            // commit() writes synchronously, so the flag is on disk before any of the catch blocks
            // below kill the process.
            sharedPref.edit().putInt("CRASH", 1).commit();

            ImageSaver.save(mContext, ie.getGroundBitmap(), LibUtil.getTempDirectory(), "crash_save", 1, 100);

        } catch (IOException e) {
            e.printStackTrace();
            // Every caught failure kills the process at once, so the service binding below runs
            // only when the save succeeded.
            Process.killProcess(Process.myPid());
        } catch (NullPointerException e) {
            e.printStackTrace();
            Process.killProcess(Process.myPid());
        } catch (OtherException e) {
            Process.killProcess(Process.myPid());
            e.printStackTrace();
        } catch (SDCardFullException e) {
            Process.killProcess(Process.myPid());
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Process.killProcess(Process.myPid());
        }

        Intent intent = new Intent();
        intent.setClass(mContext, CrashService.class);
        // BIND_AUTO_CREATE starts the service if needed; the pid is sent in onServiceConnected.
        mContext.bindService(intent, crashConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Writes the given flag value synchronously, then kills this process; the synchronous commit
     * is what makes the value survive the kill.
     */
    public static void killWithCrashFlag(Context cx, int intValue) {
        cx.getSharedPreferences("SETTING", Context.MODE_PRIVATE)
            .edit()
            .putInt("CRASH", intValue)
            .commit();

        Process.killProcess(Process.myPid());
    }

    public static void setContext(Context context) {
        mContext = context.getApplicationContext();
    }
}
