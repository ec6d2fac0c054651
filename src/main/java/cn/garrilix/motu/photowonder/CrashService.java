/*
 * A bindable service whose binder takes a process id, then kills that process and stops the
 * service. The work happens on the binder call, not at bind time.
 */
package cn.garrilix.motu.photowonder;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import cn.garrilix.lib.logging.Logger2;

public class CrashService extends BaseService {
	private static String TAG = "Crash Service";
	private int killPid;

	/**
	 * setValue saves the pid in killPid and then calls restart, so the kill happens on every call.
	 */
	private ICrashService.Stub binder = new ICrashService.Stub() {

		@Override
		public void setValue(int pid) throws RemoteException {
			killPid = pid;
			Logger2.e(TAG, "setvalue~*********************killpid=" + killPid + "     pid:" + pid);
			restart();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Logger2.e(TAG, "*******************************onbind");
		return binder;
	}

	@Override
	public void onCreate() {
		Logger2.e("CrashService", "*******************************on create");
		super.onCreate();
	}

	
	/**
	 * Kills the process whose id was last passed to setValue, then stops this service.
	 */
	public void restart() {
		Logger2.e(TAG, "restart   pid:" + android.os.Process.myPid() + "     killpid:" + killPid);
		// Android lets a process kill only processes it has permission for, such as ones running
		// under the same user id.
		android.os.Process.killProcess(killPid);
		this.stopSelf();
	}

	@Override
	public void onDestroy() {
		Logger2.e("CrashService", "*******************************on destroy");
		super.onDestroy();
	}
}
