/*
 * Owns the single download notification, id 996, and the cancel signal. showNotification builds a
 * custom RemoteViews notification whose deleteIntent sends a private broadcast, and it registers
 * clearReceiver for that broadcast. The receiver sets the static cancelRequested flag, which
 * ApkDownloader checks between chunks. updateProgress redraws the bar and the percent text, and
 * has effect only after showNotification has built the notification. cancelNotification removes
 * the notification and unregisters the receiver.
 */
package cn.garrilix.motu.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.photowonder.WelcomeActivity;

import com.baidu.photowonder.R;

import java.io.File;
import java.text.SimpleDateFormat;

public class DownloadNotifier {
	
	private static DownloadNotifier instance = null;
	
	/**
	 * Set by clearReceiver; ApkDownloader reads it during a download and resets it.
	 */
	public static boolean cancelRequested = false;
	/**
	 * ApkDownloader sets this true while it writes chunks and false when it returns.
	 */
	public static boolean downloading = false;
	
	/**
	 * The deleteIntent broadcast and the receiver's filter both use this action, so the two must
	 * match.
	 */
	public final String clearActionName = "STATUS_BAR_CLEAR_ACTION_L";	
	private NotificationManager notificationManager = null;
	private Notification notification = null;	
	private RemoteViews contentView = null;
	public static DownloadNotifier getInstance(){
		if(instance == null){
			instance = new DownloadNotifier();		
		}
		return instance;
	}
	
	private DownloadNotifier() {
	}
	
	
	/**
	 * Any notification already shown is cancelled and replaced. Each call registers clearReceiver
	 * again.
	 */
	public void showNotification(final Context context, String title, String imgPath){
		
		if(notificationManager == null){
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (notification != null) {
			notificationManager.cancel(996);
        }
			
			
		long when = System.currentTimeMillis();
		notification = new Notification(
				R.drawable.a5, context.getString(R.string.mx), when);
		contentView =  new RemoteViews(
				context.getPackageName(), R.layout.bm);
		// The notification shows the time it was created as HH:mm.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");  
		String timeString = sdf.format(when); 
		contentView.setTextViewText(R.id.kb, timeString);		

		Intent intent = new Intent(clearActionName);
		// Fires when the user clears the notification, which requests cancellation through
		// clearReceiver.
		notification.deleteIntent =  PendingIntent.getBroadcast(context, 0, intent, 0);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(clearActionName);
		context.registerReceiver(clearReceiver, intentFilter);		


		notification.contentView = contentView;

		// Only below API 11 does tapping the notification open WelcomeActivity; newer versions
		// attach no content intent.
		if (Build.VERSION.SDK_INT < 11) {
			// 3.0以前的版本，点击通知进入首页
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setClass(context, WelcomeActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					mainIntent, 0);
			notification.contentIntent = contentIntent;
		}
		// The thumbnail is set only if the path is non-empty and the file exists. A decode
		// failure, including OutOfMemoryError, keeps the layout's default image.
		if (!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(imgPath);			
				notification.contentView.setImageViewBitmap(R.id.k9, bitmap);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
		}

		notification.contentView.setViewVisibility(R.id.kf, View.GONE);
		notification.contentView.setTextViewText(R.id.ka, title);
		notificationManager.notify(996, notification);
		

	}
	
	/**
	 * The bar's maximum is 100, so progress must be a percentage; ApkDownloader caps it at 100.
	 */
	public void updateProgress(Context context, String title, int downloadType , int progress){
		
		if(notification != null){			
			notification.tickerText = context.getString(R.string.mx);
			notification.contentView.setProgressBar(R.id.kc, 100, progress, false);
			notification.contentView.setTextViewText(R.id.ke, progress+"%");
			notificationManager.notify(996, notification);
		}
		
		
	}
	
	public void cancelNotification(Context context){
		Logger2.d("NotifyUtils","cancelDownloadNotify");
		if (notificationManager != null) {
            notificationManager.cancel(996);
        }
	    // unregisterReceiver throws if the receiver is not registered; the catch lets this run
	    // without an earlier showNotification.
	    try {
	    	context.unregisterReceiver(clearReceiver);
	    } catch (Exception e) {
	    }
	}
	
	BroadcastReceiver clearReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only raises the flag. ApkDownloader does the cleanup when it reads its next chunk.
			if (intent.getAction().equals(clearActionName)) {
				Logger2.d("NotifyUtils","监听到取消事件");
				cancelRequested = true;				
			}
		}
	};

}
