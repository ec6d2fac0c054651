/*
 * Downloads an APK over HTTP into a file named after the material id under
 * DownloadStaticValues.tempDir, and reports percentage progress through DownloadNotifier.
 * downloadApk calls openStream to get the response body, then copies it in 10 KB chunks. Before
 * writing each chunk it checks the static DownloadNotifier.cancelRequested flag, which the
 * notification's delete broadcast sets. The two static flags in DownloadNotifier are the state
 * shared with the notifier: downloadApk resets cancelRequested when it starts and sets downloading
 * to false on each return. Callers reach the one instance through getInstance.
 */
package cn.garrilix.motu.download;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import cn.garrilix.lib.CloseUtils;

public class ApkDownloader
{

    /** 默认网络连接超时60秒 */
    private static int CONNECT_TIMEOUT = 60 * 1000;
    /** 默认网络读取超时60秒 */
    private static int readTimeout = 60 * 1000;

    private static ApkDownloader instance = null;

    private ApkDownloader()
    {
    }

    protected String downloadUrl = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static ApkDownloader getInstance()
    {
        if (instance == null)
        {
            instance = new ApkDownloader();
        }
        return instance;
    }

    /**
     * Holds the last percentage sent to the notifier, so the notification is updated only when the
     * integer percent changes. It starts at -1, so the first computed value, even 0, triggers an
     * update. It is a field and is not reset between downloads.
     */
    int lastProgress = -1;

    private FileOutputStream outputStream;

    /**
     * Returns true only when the whole body has been copied. A contentLenght of -1 means the size
     * is unknown, and then no progress is computed. A showStatusBar greater than 0 enables
     * notification updates.
     */
    public boolean downloadApk(Context context, String srcUrl, final String materialId,
            double contentLenght, int showStatusBar)
    {

        DownloadNotifier.cancelRequested = false;
        String tempDir = DownloadStaticValues.tempDir;
        // Cuts tempDir at its last '/' so that mkdirs creates the containing directory; for
        // example "/a/tmp/" becomes "/a/tmp". tempDir must contain a '/': otherwise substring(0,
        // -1) throws, and this happens before the try block.
        tempDir = tempDir.substring(0, tempDir.lastIndexOf("/"));
        File parentPathFile = new File(tempDir);
        parentPathFile.mkdirs();
        // The path is made by plain concatenation, so tempDir must already end with a separator.
        File downloadFile = new File(DownloadStaticValues.tempDir + materialId + ".apk");
        byte[] bytes = new byte[1024 * 10];
        int len = 0;
        int downloadedSize = 0;
        int tempProgress = 0;
        InputStream downloadStream = null;
        try
        {
            outputStream = new FileOutputStream(downloadFile);
            // Passing true means a 404 is not requested a second time; any status of 400 or more
            // comes back as null.
            downloadStream = openStream(context, srcUrl, true);
            if (null == downloadStream)
            {
                DownloadNotifier.downloading = false;
                downloadFile.delete();
                return false;
            }
            while ((len = downloadStream.read(bytes, 0, bytes.length)) != -1)
            {
                // A cancel is noticed only between chunks. The chunk just read is dropped, the
                // notification is removed and the partial file is deleted; the finally block still
                // closes both streams.
                if (DownloadNotifier.cancelRequested)
                {
                    DownloadNotifier.getInstance().cancelNotification(context);
                    DownloadNotifier.cancelRequested = false;
                    DownloadNotifier.downloading = false;
                    downloadFile.delete();
                    return false;
                }
                DownloadNotifier.downloading = true;
                outputStream.write(bytes, 0, len);
                if (contentLenght != -1)
                {
                    downloadedSize += len;
                    // The ratio is computed in float. For example, 5,120,000 of 10,240,000 bytes
                    // gives 50. With a contentLenght of 0, the division yields Infinity, the cast
                    // gives Integer.MAX_VALUE, and the cap below turns it into 100.
                    tempProgress = (int) ((float) (downloadedSize) / (float) contentLenght * 100.0);
                    // Keeps the percentage at 100 or below when the body turns out to be longer
                    // than the expected length.
                    if (tempProgress > 100)
                    {
                        tempProgress = 100;
                    }
                    if (lastProgress != tempProgress)
                    {
                        lastProgress = tempProgress;
                        if (showStatusBar > 0)
                        {
                            // The materialId goes in as the title argument; updateProgress draws
                            // only the progress value.
                            DownloadNotifier.getInstance().updateProgress(context,
                                    materialId, 3, lastProgress);
                        }
                    }
                }
            }
            outputStream.flush();
            outputStream.close();
        } catch (SocketException e)
        {
            e.printStackTrace();
            DownloadNotifier.downloading = false;
            return false;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            DownloadNotifier.downloading = false;
            return false;
        } catch (IOException e)
        {
            e.printStackTrace();
            DownloadNotifier.downloading = false;
            return false;
        } catch (Exception e)
        {
            e.printStackTrace();
            DownloadNotifier.downloading = false;
            return false;
        } finally
        {
            CloseUtils.closeQuietly(outputStream);
            CloseUtils.closeQuietly(downloadStream);
        }
        DownloadNotifier.downloading = false;
        return true;
    }

    /**
     * Opens a new DefaultHttpClient for each call, with a 10 s connect timeout and a 300 s read
     * timeout. A 404 while isRetry is false repeats the request once with isRetry set to true. Any
     * status of 400 or more shuts the client down and returns null. Otherwise the entity stream is
     * returned and the client is left running, so the caller must read and close the stream.
     */
    public InputStream openStream(Context context, String srcUrl, boolean isRetry)
            throws SocketException
    {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                10000);
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 300000);
        HttpGet httpget = new HttpGet(srcUrl);
        try
        {
            HttpResponse response = httpclient.execute(httpget);
            StatusLine statusLine = response.getStatusLine();
            if (statusLine != null && statusLine.getStatusCode() == 404
                    && !isRetry)
            {
                return openStream(context, srcUrl, true);
            }
            if (statusLine != null && statusLine.getStatusCode() >= 400)
            {
                httpclient.getConnectionManager().shutdown();
                return null;
            }
            return response.getEntity().getContent();
        } catch (ClientProtocolException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
            // SocketTimeoutException is not a subclass of SocketException, so both are checked.
            // They are rethrown as SocketException, which keeps only the message. Other I/O and
            // protocol errors fall through and return null.
            if (e instanceof SocketException || e instanceof SocketTimeoutException)
            {
                throw new SocketException(e.getMessage());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
