/*
 * Downloads files, mainly APKs, in background AsyncTasks on a shared thread pool, and reports
 * progress through a custom notification and through broadcasts to a dialog. A start call writes
 * an info file, builds the notification and launches a DownloadTask, which is tracked by id in a
 * static map while it runs. The task resumes partial files with a Range request and publishes
 * throttled progress. When it finishes it broadcasts the result, removes the id from the map,
 * deletes or keeps the file, and rewrites the info file. getInstance must first be called with a
 * non-null Context, because later calls with null only return the stored instance.
 */
package cn.garrilix.lib.donwload;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.garrilix.lib.logging.ApkVerifier;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {
	private Context context;
	/**
	 * Process-wide singleton, created on the first getInstance call that passes a non-null
	 * Context.
	 */
	private static DownloadManager instance;
	private NotificationManager notificationManager;   
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, DownloadInfo> downloadInfos = new HashMap();
	/**
	 * Last outcome per id: set to false when a task starts, and to true only when it ends in
	 * DOWNLOAD_COMPLETED.
	 */
	private static SparseBooleanArray completedStates = new SparseBooleanArray();
	private static boolean attachedTaskFlag = false;
	private static boolean unusedFlag = false;
	/**
	 * Written into each of the five string slots after the timestamp in the info file.
	 */
	private static String defaultString = "";
    /**
     * Names pool threads "AsyncTask #1", "AsyncTask #2" and so on, using a counter shared by all
     * threads.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * Three core threads, with a queue of 10 that must fill before extra threads are added, up to
     * 128. Per ThreadPoolExecutor rules, a submission that arrives when 128 threads are busy and
     * 10 tasks are queued is rejected.
     */
    private static final Executor THREAD_POOL_EXECUTOR
    			= new ThreadPoolExecutor(3, 128, 1, TimeUnit.SECONDS,
            		new LinkedBlockingQueue(10),THREAD_FACTORY);
    /**
     * With a null ctx the context field stays null, so later notification and broadcast calls need
     * getInstance to have received a real Context.
     */
    private DownloadManager(Context ctx)  {
        if (ctx != null) {
        	context = ctx;
        }
    }
    public static DownloadManager getInstance(Context ctx) {
    	if (instance == null  && ctx != null) {
    		instance = new  DownloadManager(ctx);
    	}
    	return instance;
    }
    @SuppressLint("InlinedApi")
	public void startDownloadWithIntent(final DownloadInfo entry, Intent intent) {
    	saveDownloadInfo(entry, false);
        if(isDownloading(entry.getId())) {
        	if (!entry.getIsSilenceDownload()) {
        		if (isSilenceDownloading(entry.getId())) {
        			final DownloadInfo oldDownloadInfo = downloadInfos.get(entry.getId());
        			oldDownloadInfo.setIsSilenceDownload(false);
        			createNotification(oldDownloadInfo, intent);
        			showNotification(oldDownloadInfo);
        		} else {
					// The toast is posted to the main looper because this method may be called
					// from a thread without a Looper.
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "已经在下载了",
		        					Toast.LENGTH_SHORT).show();
						}
					});
        		}
        	}
        } else {
	        // Notification failures are only logged, so the download still starts without a
	        // notification.
	        if (!entry.getIsSilenceDownload()) {
		        try {
		        	createNotification(entry, intent);
		        	showNotification(entry);	
		        } catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        DownloadTask task = new DownloadTask();
	        
	        // executeOnExecutor exists from API 11, and older devices fall back to the default
	        // execute.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(THREAD_POOL_EXECUTOR, entry);
            } else {
                task.execute(entry);
            }
	        // Silent downloads keep their task from touching the notification until
	        // refreshNotification or showNotification enables it.
	        if (true == entry.getIsSilenceDownload()) {
	        	task.notifyEnabled = false;
	        }
	        entry.setDownloadTask(task);
	        downloadInfos.put(entry.getId(), entry);
	        completedStates.put(entry.getId(), false);
        }
    }
    
    /**
     * The tap intent opens cls with the download id. Label 100 also asks that activity to hide its
     * cancel button.
     */
    public void startDownload(final DownloadInfo entry, Class<?> cls) {
    	Intent intent = new Intent(context, cls);
    	intent.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_id",
    			entry.getId());
    	if (entry.getDownloadInfoLabel() == 100) {
    		intent.putExtra(
        			"cn.garrilix.lib.donwload.intent_extra.downloadInfo_hide_cancel_button",
        			true);
    	}
    	startDownloadWithIntent(entry, intent);
    }
    public void startDownloadWithDialog(final DownloadInfo entry) {
    	startDownload(entry, DownloadDialog.class); 	
    }

    public static boolean isDownloading(int id) {
        return downloadInfos.containsKey(id);
    }  
    /**
     * Called from the task's background thread when it starts. It replaces the initial "waiting"
     * text with the plain application name, re-posts the notification, and hands it to the task
     * with updates enabled. It does nothing when the entry has no task or no notification yet.
     */
    public void refreshNotification(DownloadInfo entry) {
    	DownloadTask task = entry.getDownloadTask();
    	if (task != null) {
    		Notification notification = entry.getNotification();
        	if (notification != null) {
      			RemoteViews contentViews = notification.contentView;
      			contentViews.setTextViewText(entry.getUpdateInfo().notificationFileNameId, entry.getUpdateInfo().applicationName);
	            notificationManager.notify(entry.getId(), notification);
	            task.setNotification(notification);
	            task.notifyEnabled = true;
        	}
    	}
    } 
    public static boolean isSilenceDownloading(int id) {
    	// Returns false for ids that are not being downloaded, instead of looking up a missing
    	// entry.
    	return !downloadInfos.containsKey(id)? false : downloadInfos.get(id).getIsSilenceDownload();
    }

    /**
     * Relies on createNotification having set notificationManager and the entry's notification.
     */
    protected void showNotification(DownloadInfo entry) {
    	notificationManager.notify(entry.getId(), 
    			entry.getNotification());
    	if (entry.getDownloadTask() != null) {
    		entry.getDownloadTask().notifyEnabled = true;
    	}
    }
    /**
     * Removes the notification and stops the task from re-posting it on its next progress update.
     */
    public void hideNotification(DownloadInfo entry) {
    	cancelNotification(entry.getId());
    	if (entry.getDownloadTask() != null) {
    		entry.getDownloadTask().notifyEnabled = false;
    	}
    }
    
    /**
     *根据附件内容创建通知
     */
    protected void createNotification(DownloadInfo entry, Intent intent) {
    	// The manager is fetched lazily here, so createNotification must run before any other
    	// method that calls notificationManager.notify.
    	UpdateInfo  updateInfo = entry.getUpdateInfo(); 
    	if(notificationManager==null) { 
    		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
    	}
        Notification notification = new Notification(updateInfo.notificationIconDrawable,
        				updateInfo.startNotification,
        				System.currentTimeMillis());
        RemoteViews contentViews = new RemoteViews(context.getPackageName(),
        		updateInfo.notificationLayoutId);
        if (updateInfo.nofiticationRemoteViewsIconBitmap != null) {
        	contentViews.setBitmap(updateInfo.notificationIconId,
        		"setImageBitmap",
        		updateInfo.nofiticationRemoteViewsIconBitmap);
        } else {
        	contentViews.setImageViewResource(updateInfo.notificationIconId,
        		updateInfo.notificationIconDrawable);	
        }
        // The initial text is the application name plus a "waiting to download" suffix, which
        // refreshNotification later removes.
        contentViews.setTextViewText(updateInfo.notificationFileNameId,
	                updateInfo.applicationName
	                + "等待下载中");
        notification.contentView = contentViews;
		// With an intent, the notification cannot be swiped away and tapping it opens that
		// activity. The id is used as the PendingIntent request code, so each download keeps its
		// own PendingIntent.
		if (intent != null) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.contentIntent = PendingIntent.getActivity(
					context, 
					entry.getId(), 
					intent,
					0);
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				notification.contentIntent = PendingIntent.getActivity(
						context, 
						entry.getId(), 
						intent,
						0);
			}
			// Without an intent the notification auto-cancels, and dismissing it opens
			// DownloadDialog with the delete-download behavior extra for this id.
			notification.flags = Notification.FLAG_AUTO_CANCEL; 
			Intent it = new Intent(context, DownloadDialog.class);
			it.putExtra(
					"cn.garrilix.lib.donwload.intent_extra.downloadInfo_id",
					entry.getId());
			it.putExtra(
					"cn.garrilix.lib.donwload.intent_extra.behavior",
					"cn.garrilix.lib.donwload.intent_extra.behaviordeletedownload");
			notification.deleteIntent = PendingIntent.getActivity(
						context, 
						entry.getId(),
						it,
						0);
		}
		entry.setNotification(notification);
    }
    
    private void cancelNotification(int id) {
    	if (notificationManager != null) {
    		notificationManager.cancel(id);
    	}
    }
    
    //查询downloadInfo
    public DownloadInfo getDownloadInfo(int id) {
    	// Returns null when the id is not an active download.
    	return downloadInfos.containsKey(id)? downloadInfos.get(id) : null;
    }
    
    //下载时，更新进度
    protected void updateProgress(DownloadInfo entry, int percent) {
        Notification notification = entry.getNotification();
        UpdateInfo updateInfo = entry.getUpdateInfo();
        RemoteViews contentViews = notification.contentView;

        // Sets the rate text to the percent and the bar to percent out of a fixed max of 100.
        contentViews.setTextViewText(updateInfo.notificationRateId, percent
                + "%");
        contentViews.setProgressBar(updateInfo.notificationProgressId, 100,
                percent, false);
        notificationManager.notify(entry.getId(), notification);
    }

    //删除指定文件
    private void deleteFile(String filePath, String fileName) {
        File file = new File(filePath, fileName);
        if (file.exists()) {
            file.delete();
        }
    }
    
    
    /**
     * Keeps the text before the first ".apk" and appends the literal backslash-dot-apk, then
     * hashes the result. For example, "game.apk" and "game" both hash "game\.apk". For ".apk",
     * split returns an empty array, so only "\.apk" is hashed.
     */
    public static int hashFileName(String fileName) {
    	StringBuilder filter = new StringBuilder();
		String[] temp = fileName.split("\\.apk");
		if (temp.length > 0) {
			filter.append(temp[0]);
		}
		filter.append("\\.apk"); 
		return  filter.toString().hashCode();
    }
    
    //根据filename安装apk
    public void installApk(String filename) {
    	Uri uri = Uri.fromFile(new File(filename));
    	Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    
    //下载成功或失败后，保存或更新info 
	public boolean saveDownloadInfo(final DownloadInfo entry, boolean success) {
		boolean ret = false;
		File file = null;
		String fileName = entry.getUpdateInfo().fileName;
		if (!TextUtils.isEmpty(fileName) && fileName.contains("apk")) {
			String apkFile = entry.getDownloadPath() + fileName;
			file = new File(apkFile);
			String infoName = entry.getDownloadPath() + fileName.replace("apk", "info");
			file = new File(infoName);
			if(file.exists()){
				file.delete();
			}
				
			String hostString = entry.getDownloadUrl();
			String MdString = entry.getDownloadMD5();
			FileOutputStream fos = null;
			DataOutputStream out = null;
			try {
				fos = new FileOutputStream(infoName);
				out = new DataOutputStream(fos);
				
				// readDownloadFlag reads this leading boolean back, so it must stay the first
				// field written.
				out.writeBoolean(success);
				out.writeUTF(hostString);
				out.writeLong(System.currentTimeMillis());
				out.writeUTF(defaultString);
				out.writeUTF(defaultString);
				out.writeUTF(defaultString);
				out.writeUTF(defaultString);
				out.writeUTF(defaultString);
				out.flush();
				out.close();
				fos.flush();
				fos.close();
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			     try {  
			         if (null != out) {  
			        	 out.close();  
			         }  
			         if (null != fos) {  
			        	 fos.close();  
			         }  
			     } catch (IOException e) {  
			    	 e.printStackTrace();  
			     }  		
			}
	    		
		}
		return ret;
	}

	/**
	 * Returns the success flag saved by saveDownloadInfo. It returns false for an empty name, a
	 * missing file or any read error.
	 */
	public boolean readDownloadFlag(String filename) {
		boolean ret = false;
		if (!TextUtils.isEmpty(filename)) {
			FileInputStream fis = null;
			DataInputStream in = null;
			try {
				fis = new FileInputStream(filename);
				in = new DataInputStream(fis);
				ret = in.readBoolean();
			} catch (Exception e) {
			}
		}
		return ret;
	}
    
    /**
     * Runs one download. The input is a single DownloadInfo, progress values are {bytes done,
     * percent}, and the result is a DownloadVersionState. stopped is polled once per read chunk,
     * and notifyEnabled decides whether progress reaches the notification.
     */
    public class DownloadTask extends AsyncTask<DownloadInfo,Integer,DownloadVersionState> {  
        private DownloadInfo downloadInfo = null;
        private String downloadUrl = null;
        private UpdateInfo updateInfo = null;
        private Notification notification = null;
        public boolean stopped = false;
        public boolean notifyEnabled = true;
        private int fileSize = 0;
        public int completedSize = 0;;
        
    	@Override  
    	protected DownloadVersionState doInBackground(DownloadInfo... params) {
    		return download(params);  
    	}  
      
    	@Override  
    	protected void onPostExecute(DownloadVersionState result) {  
    		onDownloadFinished(result);  
    	}
    	
		@Override  
    	protected void onProgressUpdate(Integer... values) {  
    		showProgress(values);  
    	}
		
		public void setNotification(Notification notification) {
			this.notification = notification;
		}
		
		@Override  
        protected void onPreExecute() {  
            super.onPreExecute();  
        }  
		
    	/**
    	 * Asks only for bytes after those already on disk. For example, a 400-byte partial file
    	 * sends "bytes=400-".
    	 */
    	private void addRangeHeader(URLConnection conn, File file) {
    		if (file != null && file.length() > 0) {
    			conn.addRequestProperty("Range",
    					"bytes=" + file.length() + "-");
    		}
    	}
		
		/**
		 * 开始下载
		 * @param params
		 */
		protected DownloadVersionState download(DownloadInfo... params) {
			// Runs on a pool thread. Its state result is passed to onDownloadFinished on the main
			// thread.
			downloadInfo = params[0];
			downloadUrl = downloadInfo.getDownloadUrl();
	    	updateInfo = downloadInfo.getUpdateInfo();
	    	refreshNotification(downloadInfo);
			fileSize = downloadInfo.getFileSize();
			FileOutputStream fos = null;
			File file = new File(downloadInfo.getDownloadPath(), updateInfo.fileName);
			DownloadVersionState state = DownloadVersionState.DOWNLOAD_COMPLETED;
			try {
				if (!file.exists()){
					new File(downloadInfo.getDownloadPath()).mkdirs();
					file.createNewFile();
				} 
				URLConnection conn = NetworkUtils.openConnection2(downloadUrl);
				// Identity encoding keeps the reported content length equal to the bytes actually
				// written.
				conn.setRequestProperty("Accept-Encoding", "identity");
				addRangeHeader(conn, file);
				
				// With a Range request this is the remaining length. It is raised to the full size
				// below once the server is known to support resume.
				fileSize = conn.getContentLength();
		    	conn.connect();
		    	
				byte[] buff = new byte[1024];
				int readLen = 0;
				long downLoadFileSize = 0,lastUpdateTime=0l;
				int percent = 0;
				
				// When the server cannot resume, the partial file is deleted, and the append-mode
				// stream opened below recreates it from zero. When it can, counting starts from
				// the bytes on disk. For example, 400 bytes on disk plus 600 remaining gives
				// fileSize 1000 and a starting count of 400.
				if (!NetworkUtils.supportsResume( conn)) {
                    file.delete();
                } else if (file.exists() && (file.length() > 0) ) {
                    downLoadFileSize = file.length();
                    fileSize += file.length();
                }
		    	Intent it =  new Intent("cn.garrilix.lib.donwload.download_dialog.set_file_size");
		    	it.putExtra("cn.garrilix.lib.donwload.intent_extra.file_size", fileSize);
		    	it.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_id", downloadInfo.getId());
		    	context.sendBroadcast(it);
		    	// The stored entry is updated as well as the local one, so getDownloadInfo reports
		    	// the total size.
		    	downloadInfos.get(downloadInfo.getId()).setFileSize(fileSize);
		    	InputStream input = conn.getInputStream();
		    	fos = new FileOutputStream(file, true);
				// read returns -1 at the end of the stream. A chunk read after stop is requested
				// is discarded, not written.
				while ((readLen = input.read(buff)) >= 0) {
					if (stopped) {
						state = DownloadVersionState.DOWNLOAD_STOPPED;
						break;
					}
					downLoadFileSize += readLen;
					// Progress is published only when the whole percent rises and more than 1000
					// ms have passed since the last publish. For example, 255 of 1000 bytes gives
					// 25.
					if ( (int) ( 100L *  downLoadFileSize / (long)fileSize ) > percent &&
							(System.currentTimeMillis() - lastUpdateTime) > 1000 ) {
						lastUpdateTime = System.currentTimeMillis();
						percent = ( int ) ( 100L * downLoadFileSize / fileSize );
						// fileSize times the bytes done, divided by fileSize, is computed in long
						// arithmetic, so it equals the bytes downloaded so far.
						completedSize = (int) ( fileSize * downLoadFileSize / fileSize );
						downloadInfo.setCompletedPercent(percent);
						downloadInfo.setCompletedSize(completedSize);
						publishProgress(new Integer[]{completedSize, percent});
					}
					fos.write(buff, 0, readLen);
				}
				stopped = false;
			} catch (SocketException e) {
				state = DownloadVersionState.NETWORK_ERROR;
			} catch (UnknownHostException e) {
				state = DownloadVersionState.NETWORK_ERROR;
			} catch (SocketTimeoutException e) {
				state = DownloadVersionState.NETWORK_ERROR;
			} catch (IOException e) {
				state = DownloadVersionState.BROWSER_DOWNLOAD;	
			} catch (Exception e) {
				state = DownloadVersionState.BROWSER_DOWNLOAD;	
				cancelNotification(downloadInfo.getId());
			} finally {
				// A failure while closing the file overrides any earlier state with IO_ERROR.
				try {
					if (fos != null) {
						fos.close();
					} else {
						if (state == DownloadVersionState.DOWNLOAD_COMPLETED) {
							state = DownloadVersionState.NETWORK_ERROR;
						}					
					}
				} catch (Exception e) {
					state = DownloadVersionState.IO_ERROR;
				}
			}
			//校验下载的文件
			if (state == DownloadVersionState.DOWNLOAD_COMPLETED && !TextUtils.isEmpty(downloadInfo.getDownloadEncryptedString())) {
				boolean ok = ApkVerifier.verify(context, file.getPath(), downloadInfo.getDownloadEncryptedString());
				if (!ok) {
					file.delete();
					state = DownloadVersionState.IO_ERROR;
				}
			}
			return state;
		}
		
		/**
		 * 进度对话框显示
		 * @param values
		 */
		protected void showProgress(Integer... values) {
			super.onProgressUpdate(values);
			if (notification != null && notifyEnabled) {
				RemoteViews contentViews = notification.contentView;
				contentViews.setTextViewText(updateInfo.notificationRateId, values[1] + "%");
				contentViews.setProgressBar(updateInfo.notificationProgressId, 100, values[1], false);
	            notificationManager.notify(
	            		downloadInfo.getId(),
	                	notification);	
			}
			Intent it =  new Intent("cn.garrilix.lib.donwload.download_dialog.update_dialog_progressbar");
			it.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_id",downloadInfo.getId());
			it.putExtra("cn.garrilix.lib.donwload.intent_extra.rate",values[0]);
			it.putExtra("cn.garrilix.lib.donwload.intent_extra.percent", values[1]);
	        context.sendBroadcast(it);
		}

		/**
		 * 下载结束控制
		 * @param state
		 */
		protected void onDownloadFinished(DownloadVersionState state) {
			super.onPostExecute(state);
			Intent it =  new Intent("cn.garrilix.lib.donwload.download_dialog.finish_dialog");
			String fileName = downloadInfo.getDownloadPath() + updateInfo.fileName;
	    	it.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_id",downloadInfo.getId());
	    	it.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_path", fileName);
			if (!downloadInfo.getIsSilenceDownload()) {
				if (!state.equals(DownloadVersionState.DOWNLOAD_COMPLETED)) {
		    		it.putExtra("cn.garrilix.lib.donwload.intent_extra.download_finish_result",
							false);
		    		it.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_entry", downloadInfo);
				}
	    	if (state.equals(DownloadVersionState.NETWORK_ERROR))	{	
	    		 Toast.makeText(context, updateInfo.toastNetworkError,
	    				 Toast.LENGTH_SHORT).show();
		    		
			} else if (state.equals(DownloadVersionState.IO_ERROR)){	
				
			} else if (state.equals(DownloadVersionState.BROWSER_DOWNLOAD)) {
					if (!downloadInfo.getIsSilenceDownload()) {
					Intent intent = new Intent();        
				    intent.setAction("android.intent.action.VIEW");    
				    Uri content_url = Uri.parse(downloadUrl);   
				    intent.setData(content_url);  
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    // If no activity can view the URL, the exception is swallowed and the
				    // broadcast still goes out.
				    try {
				    	context.startActivity(intent);
					} catch (Exception e) {
					}
				}		
			} else if (state.equals(DownloadVersionState.DOWNLOAD_STOPPED)){
				
			} else {  		
	    		it.putExtra(
						"cn.garrilix.lib.donwload.intent_extra.download_finish_result",
						true);
	    		it.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_entry", downloadInfo);
	    		DownloadInfo.TaskType type = downloadInfo.getTaskType();
	    		if (type != DownloadInfo.TaskType.UPDATE) {
	    			// An ATTACHED task clears attachedTaskFlag, and adds no extras beyond the
	    			// result and the entry.
	    			if (type == DownloadInfo.TaskType.ATTACHED) {
	    				attachedTaskFlag = false;
	    			} else if (type == DownloadInfo.TaskType.DOWNLOAD) {
			    		it.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_path", fileName);
			    		it.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_desc", downloadInfo.getDownloadDescription());
	    			} else if (type == DownloadInfo.TaskType.UPDATE_DL_IN_ADVANCE) {
	    	    		it.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_path", fileName);
	    	    		it.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_desc", downloadInfo.getDownloadDescription());
	    			}
	    		}
			}
			} else {
				if (true == state.equals(DownloadVersionState.DOWNLOAD_COMPLETED)) {
					if (downloadInfo.getTaskType() ==  DownloadInfo.TaskType.DOWNLOAD ) {
						it.putExtra(
								"cn.garrilix.lib.donwload.intent_extra.download_finish_result", true);
					}
				} else {
					it.putExtra(
							"cn.garrilix.lib.donwload.intent_extra.download_finish_result", false);
				}
				it.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_entry", downloadInfo);
			}
			
			// Removing the id lets isDownloading return false, so the same id can be started
			// again.
			cancelNotification(downloadInfo.getId());
			if (downloadInfos.containsKey(downloadInfo.getId())) {
				downloadInfos.remove(downloadInfo.getId());
			}
		    if (!state.equals(DownloadVersionState.DOWNLOAD_COMPLETED)) {
	     		// A partial file is kept only when the entry is marked for resuming. Otherwise a
	     		// failed or stopped download deletes it.
	     		if (downloadInfo.getResumingDownloadStatus() == false) {
		    			deleteFile(downloadInfo.getDownloadPath(), updateInfo.fileName);
		    	}
		    	completedStates.put(downloadInfo.getId(), false);
		   } else {
			   completedStates.put(downloadInfo.getId(), true);
		   }

			if (true == state.equals(DownloadVersionState.DOWNLOAD_COMPLETED)) {//下载成功，更新info文件
				saveDownloadInfo(downloadInfo, true);
			} else {
				saveDownloadInfo(downloadInfo, false);
			}
			it.putExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_type", downloadInfo.getTaskType());
			
			// The install-tips flag is true only for downloads that were not silent.
			it.putExtra("cn.garrilix.lib.donwload.intent_extra.ShowFloatWindowInstallTips", downloadInfo.getIsSilenceDownload() ? false : true);
			context.sendBroadcast(it);
		}
    }
    /**
     * BROWSER_DOWNLOAD makes onDownloadFinished hand the URL to a viewer activity, and
     * DOWNLOAD_COMPLETED is the only success state.
     */
    private static enum DownloadVersionState {
    	NETWORK_ERROR,
    	IO_ERROR,
    	DOWNLOAD_STOPPED,
    	DOWNLOAD_COMPLETED,
    	BROWSER_DOWNLOAD,
    }
}
