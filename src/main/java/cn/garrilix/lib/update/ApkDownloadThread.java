/*
 * Downloads an APK on a background thread, optionally checks its checksum, then either reports the
 * outcome to a Handler or starts installation itself. The constructors copy the request fields.
 * run() builds the target path from appName and probes the server's Content-Length. It skips the
 * download when a file of exactly that size already exists, and otherwise hands the download to
 * ApkDownloader. When pushId is positive it also fetches a notification image and keeps a download
 * notification up while run() works, with DownloadNotifier.downloading set for the same span.
 */
package cn.garrilix.lib.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garrilix.lib.ApkUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.logging.ApkVerifier;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.cloudpush.NotificationHelper;
import cn.garrilix.motu.download.ApkDownloadService;
import cn.garrilix.motu.download.ApkDownloader;
import cn.garrilix.motu.download.DownloadNotifier;
import cn.garrilix.motu.download.DownloadStaticValues;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkDownloadThread extends Thread
{
	private String url = null;
	private String imageUrl = null;
	private String appName = null;
	private String checksum;
	private Context mContext;
	private Handler mHandler;

	private String title = null;
	private String text = null;
	private int sourceType = 0;
	private int pushId = 0;


	/**
	 * Server-reported size in bytes; it stays 0 when the size probe fails, which rules out reusing
	 * an existing file in run().
	 */
	private long contentLength = 0;

	public ApkDownloadThread(Context context, ApkDownloadService.DownloadRequest downloadRequest, Handler handler) {
		mContext = context;
		mHandler = handler;
		url = downloadRequest.url;
		imageUrl = downloadRequest.imageUrl;
		appName = downloadRequest.mAppName;
		checksum = downloadRequest.checksum;
		title = downloadRequest.title;
		text =  downloadRequest.text;
		pushId = downloadRequest.pushId;
		sourceType = downloadRequest.sourceType;
	}

	/**
	 * A true isRunInBackground gives pushId a positive value, which is what turns on the
	 * notification image and download notification in run(); title, text and sourceType keep their
	 * defaults here, so sourceType 0 leads to direct installation.
	 */
	public ApkDownloadThread(Context context, String url, String imageUrl, String appName, String checksum,
			boolean isRunInBackground, Handler handler) {
		mContext = context;
		mHandler = handler;
		this.url = url;
		this.imageUrl = imageUrl;
		this.appName = appName;
		this.checksum = checksum;

        if (isRunInBackground) {
            pushId = 996;
        }
	}
	
	public void run() {
		final String APK_PATTERN_HTTP = "http:";
		final String APK_PATTERN_HTTPS = "https:";
		boolean isNeedInstall = false;
		
        // appName forms the saved file name and is also passed to the downloader and installer, so
        // a fallback name keeps all three consistent.
        if (TextUtils.isEmpty(appName)) {
            appName = "PhotoWonder_partner";
        }
        File file = new File(DownloadStaticValues.downloadDir+appName + ".apk");
        
		// Only http: and https: URLs are fetched; any other url goes straight to the reporting
		// step with isNeedInstall still false.
		if (!TextUtils.isEmpty(url) && (url.startsWith(APK_PATTERN_HTTP) || url.startsWith(APK_PATTERN_HTTPS))) {
		    Logger2.i("DownloadApkThread", "start download file: "+ url);
		    DownloadNotifier.downloading = true;
            boolean isNeedDownloadFromServer = true;
            if(pushId > 0){
                String imagePath = downloadImage();
                DownloadNotifier.getInstance().showNotification(mContext, appName, imagePath);
            }
	        HttpGet httpGet = new HttpGet(url);
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        // A full GET is sent only to read Content-Length. Any failure is swallowed, including
	        // a response without that header, where the [0] index throws, and contentLength is
	        // left unchanged. The connection manager is shut down either way.
	        try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				Header header = httpResponse.getHeaders("Content-Length")[0];
				contentLength = Long.parseLong(header.getValue());
			} catch (Exception e) {
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
	        // Reuse needs an exact byte match and a positive length: a 5242880-byte file with a
	        // Content-Length of 5242880 skips the download, while a failed probe (length 0) always
	        // downloads again.
	        if (file.exists() && file.length() == contentLength && contentLength > 0) {
	        	isNeedDownloadFromServer = false;
	        }
	        // downloadApk's return value decides whether installation goes ahead; a reused file
	        // counts as ready.
	        if (isNeedDownloadFromServer) {
	            isNeedInstall = ApkDownloader.getInstance()
	            		.downloadApk(mContext, url, appName,contentLength, pushId);
	        }
	        else
	            isNeedInstall = true;
	        
            // if need to verify a checksum, let's do it
	        if (isNeedInstall && !TextUtils.isEmpty(checksum)) {
	            isNeedInstall = ApkVerifier.verifyChecksum(mContext, file.getPath(), checksum);
				if (!isNeedInstall){
					// Deleting a file that fails the checksum keeps the size shortcut from reusing
					// it on the next run.
					file.delete();
				}
	        }
		}

        // Reached whether or not a download was attempted, so the flag and notification are
        // cleared for rejected URLs too.
        DownloadNotifier.downloading =  false;
        if (pushId > 0)
            DownloadNotifier.getInstance().cancelNotification(mContext);

        // report the result to the handler, or install directly when there is none
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            // The handler gets message what 100 with this Bundle as obj, carrying the install
            // decision and appName; it is sent even when isNeedInstall is false.
            bundle.putBoolean("result", isNeedInstall);
            bundle.putString("apkName", appName);
            mHandler.sendMessage(Message.obtain(mHandler, 100, bundle));
        } else if (isNeedInstall) {
                Bitmap homeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kr);
                // sourceType 2 posts a notification that points at the APK's file Uri instead of
                // installing at once; other types install by appName.
                if (sourceType == 2)
                    NotificationHelper.notifyWithRemoteImage(mContext, pushId, title, text,
                            imageUrl, homeIcon, Uri.fromFile(file), false);
                else
                    ApkUtils.installDownloadedApk(mContext, appName);
        }
	}

    /**
     * Returns null when there is no imageUrl or the fetch fails, and the notification is then
     * shown without a custom image.
     */
    private String downloadImage() {
        String targetFile = null;
        if (!TextUtils.isEmpty(imageUrl)) {// 通知栏图片下载
            try {
                targetFile = downloadFile(imageUrl, appName + ".jpg");
            } catch (Exception e) {
            }
        }
        return targetFile;
    }

    /**
     * Streams the URL body in 1 KB chunks into name inside the image directory, creating the
     * directory first, and returns the written path. Only the connect timeout is set, at 5
     * seconds. The output stream is closed before the input stream, and the input is closed even
     * if closing the output throws.
     */
    private static String downloadFile(String url, String name) throws Exception {
		String targetDir = LibUtil.getImageDir();

		URL myFilePath;
		myFilePath = new URL(url);
		URLConnection myconnection = myFilePath.openConnection();
		myconnection.setConnectTimeout(5 * 1000);
		InputStream fis = myconnection.getInputStream();
		OutputStream outputStream = null;
		try {
			byte[] buf = new byte[1024];
			int readSize;

			File file = new File(targetDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			outputStream = new FileOutputStream(file.getPath()+ "/" + name);
			while ((readSize = fis.read(buf)) != -1) {
				outputStream.write(buf, 0, readSize);
			}
			return file.getPath() + "/" + name;
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} finally {
				fis.close();
			}
		}
	}
}
