/*
 * Downloads an update APK on its own thread into a per-version file and reports progress,
 * completion or numeric error codes through DownloadListener2. A partial file is resumed with an
 * HTTP Range request only when the server's ETag matches the one saved in UpdateSettings. run()
 * first probes from byte 0 to learn the total length and ETag, then keeps, discards or resumes the
 * local file, reconnecting at the local offset when resuming. A completed file is checked by
 * ApkVerifier and deleted if the check fails. cancel() and resumeDownload() share the stopped and
 * paused flags and the lock monitor with the read loop, and close() releases streams and
 * connection and marks the thread stopped.
 */
package cn.garrilix.motu.download;

import android.content.Context;

import cn.garrilix.lib.UpdateSettings;
import cn.garrilix.lib.update.AppUpdateChecker;
import cn.garrilix.lib.logging.ApkVerifier;
import cn.garrilix.lib.logging.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ApkDownloadThread extends Thread {
	private Context mContext;
	private DownloadListener2 listener;
	/**
	 * Monitor that waitIfPaused blocks on and resumeDownload notifies, separate from this object's
	 * monitor used by the synchronized methods.
	 */
	private Object lock = new Object();
	private String mUrl;
	private String apkPath;
	private HttpURLConnection connection;
	/**
	 * ETag loaded at construction and compared with serverEtag to decide whether the partial file
	 * on disk may be resumed.
	 */
	private String savedEtag = null;
	/**
	 * Set by connectAndGetLength from the response ETag header, which is also written back to
	 * UpdateSettings at once.
	 */
	private String serverEtag = null;
	private int versionCode;
	private String mEncryptedString;

	private boolean paused = false;
	/**
	 * Starts true; run() resets it from cancelled, and close() sets it true again, which also
	 * suppresses later error reports.
	 */
	private boolean stopped = true;
	private boolean deleteIncomplete = false;
	private boolean finished = false;
	private boolean cancelled = false;

	private long downloadedBytes = 0;
	/**
	 * -1 means unknown; filled from the Content-Range total or, for a plain 200, from
	 * Content-Length.
	 */
	private long totalBytes = -1;
	private InputStream inputStream = null;
	private FileOutputStream outputStream = null;

	// 构造函数
	public ApkDownloadThread(Context context, AppDetail appDetail) {
		Logger2.info("UpdateApkDownloadThread", "开始下载更新apk：" + appDetail.getVersionCode());

		mContext = context;
		mUrl = appDetail.downloadUrl;
		apkPath = AppUpdateChecker.apkPathForVersion(appDetail.getVersionCode());
		versionCode = appDetail.getVersionCode();
		mEncryptedString = appDetail.getEncryptedString();

		File dir = new File(DownloadStaticValues.tempDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A partial file left without a saved ETag cannot be resumed; run() deletes it.
		savedEtag = UpdateSettings.getInstance(context).getPhotowonderEtag();
	}

	// 注册下载监听器，用于反馈状态用
	public synchronized void setListener(DownloadListener2 downloadListener2) {
		listener = downloadListener2;
	}

	//删除apk安装包
	public void deleteApk() {
		File file = new File(apkPath);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public void run() {
		synchronized (this) {
			// Copying cancelled under the same monitor as cancel() makes a cancel issued before
			// start end the thread right here.
			stopped = cancelled;
		}
		if (stopped) {
			close();
			return;
		}
		paused = false;

		// The size of the existing file is the resume offset, e.g. a 300000-byte partial file
		// resumes at byte 300000.
		downloadedBytes = getDownloadedLength();
		if ((downloadedBytes != 0) && (savedEtag == null)) { // Incomplete but no etag
			deleteApk();
			downloadedBytes = 0;
		}

		// 先去connect获取内容大小，并将服务器etag记录下来
		totalBytes = connectAndGetLength(true);

		// 1、本地没有下载数据
		// 2、或者服务器端有更新的提示但如果在重新连接的时候发现服务器端的文件更改了，
		// 那么就只能重新下载，并且save当前最新版本的etag
		if (downloadedBytes != 0) {
			// Both ETags must exist and match case-insensitively; otherwise the server file may
			// have changed, so the local bytes are dropped and the download restarts from 0.
			if ((serverEtag == null) || (savedEtag == null) || (!serverEtag.equalsIgnoreCase(savedEtag))) {
				deleteApk();
				downloadedBytes = 0;
			} else {
				// The local file already has the full length, so nothing is fetched and
				// verification runs with isNew false.
				if (downloadedBytes == totalBytes) {
					notifyResult(false);
					close();
					return;
				} else if (downloadedBytes > totalBytes) {
					// A local file longer than the server file cannot be a prefix of it, so it is
					// discarded.
					deleteApk();
					downloadedBytes = 0;
				} else {
					// Reconnects with Range starting at downloadedBytes; e.g. a reply "bytes
					// 300000-999999/1000000" keeps totalBytes at 1000000.
					totalBytes = connectAndGetLength(false);
				}
			}
		}

		// reportError closes and sets stopped, so if connectAndGetLength already reported, error 2
		// is not sent a second time.
		if (totalBytes < 0) {
			if (!stopped) {
				reportError(2);
			}
			close();
			return;
		}

		byte[] buffer = new byte[1024];
		int readSize;
		float completeness;
		int progress = 0;
		int newProgress;
		boolean ok = false;

		if (downloadedBytes < totalBytes) {
			try {
				// try to read from internet and write to local file
				inputStream = connection.getInputStream();
				File apkFile = new File(apkPath);
				if (!apkFile.exists()) {
					apkFile.createNewFile();
				}
				// Append mode places resumed bytes after the existing prefix.
				outputStream = new FileOutputStream(apkFile, true);
				ok = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				reportError(4);
			} catch (SecurityException e) {
				e.printStackTrace();
				reportError(3);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				reportError(2);
			} catch (IOException e) {
				e.printStackTrace();
				reportError(9);
			}
			// The failing branch already notified the listener and closed, so no final result is
			// sent.
			if (!ok) {
				return;
			}

			if ((inputStream != null) && (outputStream != null)) {
				// Ends when cancel() sets stopped, at end of stream, or once the expected total is
				// reached.
				while (!stopped) {
					// cancel() calls resumeDownload, so a paused thread wakes and then sees
					// stopped.
					waitIfPaused();

					try {
						readSize = inputStream.read(buffer);
					} catch (IOException e) {
						e.printStackTrace();
						reportError(1);
						return;
					}

					// Reading stops at the total even if the server would send more bytes.
					if (readSize < 0 || (downloadedBytes == totalBytes)) {
						break;
					}

					try {
						outputStream.write(buffer, 0, readSize);
					} catch (IOException e) {
						e.printStackTrace();
						reportError(9);
						return;
					}
					downloadedBytes += readSize;

					if (listener != null) {
						// E.g. 250000 of 1000000 bytes gives 25; only increases are reported, so
						// at most one callback per whole percent.
						completeness = downloadedBytes / (float)totalBytes * 100;
						newProgress = (int) completeness;
						if (newProgress > progress) {
							progress = newProgress;
							try { // 监听器的异常不中断下载
								listener.onUpdateApkDownloadProgress(progress);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		// A short or cancelled download gets no success callback; error 6 goes out only if nothing
		// else already stopped the thread.
		if (downloadedBytes == totalBytes) {
			notifyResult(true);
		} else {
			if (!stopped) {
				reportError(6);
			}
		}
		close();
	}

	/**
	 * isNew is true when bytes were fetched in this run and false when the file was already
	 * complete; a failed check deletes the file and reports error 100 instead.
	 */
	private void notifyResult(boolean isNew) {
		// verify the apk against the version code and the encrypted string
		boolean ok =
				ApkVerifier.verify(mContext, apkPath, mEncryptedString, versionCode,
						mContext.getPackageName());
		if (!ok) {
			deleteApk();
		}

		if (listener != null) {
			try { // 监听器的异常不向外抛出
				if (ok) {
					listener.onUpdateApkDownloadFinish(isNew);
				} else {
					listener.onUpdateApkDownloadError(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces any previous connection, requests from 0 or from downloadedBytes, saves any ETag,
	 * and returns the total length or -1, leaving the connection open for run() to read the body.
	 */
	private long connectAndGetLength(boolean getFullLength) {
		URL url;
		try {
			url = new URL(mUrl);
		} catch (MalformedURLException e) {
			reportError(-1);
			e.printStackTrace();
			return -1;
		}

		try {
			long requestRange = (getFullLength ? 0 : downloadedBytes);
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			connection = (HttpURLConnection) url.openConnection();
			String range = "bytes=" + requestRange + "-";
			connection.setRequestProperty("RANGE", range);
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.connect();

			int response = connection.getResponseCode();
			if (response < 400) {
				String key;
				long start;

				// Index 0 is the status line in HttpURLConnection, so header keys are read from 1
				// until null.
				for (int i = 1;; i++) {
					key = connection.getHeaderFieldKey(i);
					if (key == null) {
						break;
					}

					if (key.toLowerCase().equals("content-range")) {
						String value = connection.getHeaderField(key);
						String payload;
						String[] values;
						String startValue;

						// bytes START_POSITION-END_POSITION/TOTAL_LENGTH.
						String prefix = "bytes ";
						// A Content-Range value shorter than "bytes " ends the header scan.
						if (prefix.length() > value.length()) {
							break;
						}

						try {
							payload = value.substring(prefix.length(), value.length());
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
							break;
						}
						// E.g. "300000-999999/1000000" splits into the start "300000" and
						// "999999/1000000".
						values = payload.split("-");
						if ((values != null) && (values.length == 2)) {
							try {
								startValue = values[0].trim();
								start = Long.parseLong(startValue);

								// Get the total bytes
								values = values[1].split("/");
								if (values.length > 0) {
									totalBytes = Long.parseLong(values[1].trim());
								}
								// The server must start exactly where requested or the appended
								// bytes would not line up, so error 7 and -1.
								if (start != requestRange) {
									reportError(7);
									return -1;
								}
							} catch (Exception e) {
								e.printStackTrace();
								reportError(7);
								break;
							}
						}
					} else if (key.toLowerCase().equals("etag")) {
						serverEtag = connection.getHeaderField(key);
						UpdateSettings.getInstance(mContext).setPhotowonderEtag(serverEtag);
					}
				}
				// Without Content-Range, a plain 200 for a full request takes its length from
				// Content-Length.
				if (totalBytes < 0 && requestRange == 0 && response == HttpURLConnection.HTTP_OK) {
					totalBytes = connection.getContentLength();
				}
				return totalBytes;
			} else {
				// 416 (range not satisfiable) maps to error 7, the same code as a wrong
				// Content-Range start.
				if (response == 416) {
					reportError(7);
				} else {
					reportError(-1);
				}
				return -1;
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			reportError(8);
		} catch (IOException e) {
			e.printStackTrace();
			reportError(1);
		} catch (Exception e) {
			e.printStackTrace();
			reportError(1);
		}
		return -1;
	}

	private long getDownloadedLength() {
		File file = new File(apkPath);
		if (file.exists()) {
			return file.length();
		}
		return 0;
	}

	/**
	 * Every error path also closes, which sets stopped and ends the read loop.
	 */
	private void reportError(int error) {
		if (listener != null) {
			try { // 监听器的异常不向外抛出
				listener.onUpdateApkDownloadError(error);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		close();
	}

	private void close() {
		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (outputStream != null) {
			try {
				outputStream.flush();
				// Syncing forces the appended bytes to storage, so getDownloadedLength on a later
				// run sees them.
				outputStream.getFD().sync();
				outputStream.close();
				outputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (connection != null) {
			connection.disconnect();
			connection = null;
		}

		if (deleteIncomplete) {
			deleteApk();
		}

		stopped = true;
		finished = true;
	}

	/**
	 * Waiting in a loop rechecks paused after each wakeup; an interrupt is logged and waiting
	 * continues.
	 */
	private void waitIfPaused() {
		synchronized (lock) {
			while (paused) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public synchronized void resumeDownload() {
		paused = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Sets both flags, then wakes a paused loop so it can observe stopped and exit.
	 */
	public synchronized void cancel() {
		cancelled = true;
		stopped = true;
		resumeDownload();
	}

	public boolean isPaused() {
		return paused;
	}

	// 回调监听器接口
	public interface DownloadListener2 {
		void onUpdateApkDownloadProgress(int progress);

		// 参数含义：true表示本次下载完成；
		// 	         false表示文件之前已完整下载，无需重新下载
		void onUpdateApkDownloadFinish(boolean isNew);

		// 下载错误通知
		void onUpdateApkDownloadError(int errCode);
	}
}
