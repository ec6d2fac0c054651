/*
 * Downloads one material product over HTTP on a background thread and saves it to a local path
 * chosen by product type; packaged types are then unpacked and installed before the task ends.
 * publishProgress delivers progress to the DownloadListener2 list on the UI thread, while onError2
 * is called directly from the worker thread. Decoration and custom-editor types stretch the
 * reported total to 110% of the byte count, keeping the last tenth for the install phase. When the
 * background work returns, onPostExecute removes the task from DownloadManager, which lets the
 * same product be started again.
 */
package cn.garrilix.motu.material.download;

import android.os.AsyncTask;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.CloseUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.download.DownloadUtils;
import cn.garrilix.motu.material.model.AccessoryInfo;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.material.utils.RecentAccessoryStore;
import cn.garrilix.motu.photowonder.AppInfo;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;
import cn.garrilix.motu.storage.ZipExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTask extends AsyncTask<Void, Long, Void> {

    ProductInformation productInfo;
    private List<DownloadListener2> listeners;
    private String localPath;
    private boolean cancelled;
    private HttpURLConnection connection;
    private long contentLength;
    private long downloadedBytes;
    //进度加权比例
    private float progressScale;

    /**
     * Zip types land in the download directory as the product id plus .zip for later unpacking;
     * other types go straight to their final image path. The first listener is added even if null,
     * because every callback loop skips nulls.
     */
    public DownloadTask(ProductInformation productInfo, DownloadListener2 listener) {
        listeners = new CopyOnWriteArrayList<DownloadListener2>();
        cancelled = false;
        connection = null;
        contentLength = 0;
        downloadedBytes = 0;
        progressScale = 1.0f;

        this.productInfo = productInfo;
        if (this.productInfo.mProductType.isDecoration()) {
            localPath = LibUtil.getDownloadDir() + this.productInfo.mProductId + ".zip";
            progressScale = 1.1f;
        } else if (this.productInfo.mProductType.hasCustomEditor()) {
            localPath = LibUtil.getDownloadDir() + this.productInfo.mProductId + ".zip";
            progressScale = 1.1f;
        } else {
            localPath = ProductUtils.getImgPath(this.productInfo.mProductType,
                    this.productInfo.mIsFree, this.productInfo.mProductId);
        }
        listeners.add(listener);
    }

    /**
     * Unpacks a custom-editor package into its type's image root under the product id, deletes the
     * zip, then publishes contentLength of contentLength so onProgressUpdate sees equal values.
     * Filter types are marked as newly downloaded under both their own type and ALL. If unpacking
     * throws, the zip is left in place and listeners get onError2.
     */
    private void finishZipPackage() {
        try {
            ZipExtractor.unzipFile(localPath,
                    ProductUtils.getImgRootDir(productInfo.mProductType, true)
                            + productInfo.mProductId);
            if (new File(localPath).exists()) {
                new File(localPath).delete();
            }
            //最后再用100%校正一下百分比
            publishProgress(contentLength, contentLength);
            if (productInfo.mProductType.isImageFilter()) {
                AppSettings.addEffectNewDownloadShown(productInfo.mProductType, productInfo.mProductId);
                AppSettings.addEffectNewDownloadShown(ProductType.ALL, productInfo.mProductId);
            }
            if (productInfo.mProductType.isNiubility()) {
                AppSettings.addEffectNewDownloadShown(productInfo.mProductType, productInfo.mProductId);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            for (DownloadListener2 listener : listeners) {
                if (listener != null) {
                    listener.onError2();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            for (DownloadListener2 listener : listeners) {
                if (listener != null) {
                    listener.onError2();
                }
            }
        }
    }

    /**
     * Installs a decoration package that unpacks into entries named by the product id, by the
     * product id plus _img, and config. Base files are copied to the product sub dir, and image
     * files to the product image dir, where each is also recorded as a recent accessory. The
     * config is then moved to the getConfFilePath location and the product is marked used. Any
     * failed step reports onError2 and stops.
     */
    private void finishDirectoryPackage() {
        String targetPath = null;
        try {
            targetPath = ZipExtractor.unzipToFolder(localPath);
            if (new File(localPath).exists()) {
                new File(localPath).delete();
            }
            String baseFile = targetPath + productInfo.mProductId;
            String imgFile = targetPath + productInfo.mProductId + "_img";
            File baseFileZipFile = new File(baseFile);
            File imgFileZipFile = new File(imgFile);
            // 检查一些zip包是否正确，包括整个包，原图，底图等
            if (!baseFileZipFile.exists() || !imgFileZipFile.exists()
                    || baseFileZipFile.list().length != imgFileZipFile.list().length) {
                for (DownloadListener2 listener : listeners) {
                    if (listener != null) {
                        listener.onError2();
                    }
                }
                return;
            }
            File[] baseFileList = baseFileZipFile.listFiles();
            // Example: with contentLength 1000, scale 1.1 and 3 base files, sum = 7 and progress =
            // 100 / 7 ≈ 14.3. The first base file reports 1014 of 1100 and the last image file
            // 1085; the spare seventh step is covered by the final publish of 1100.
            float sum = 1 + baseFileList.length * 2;
            //预留出installFile的进度，分为base和img两份
            float progress = contentLength * (progressScale - 1) / sum;
            for (int i = 0; i < baseFileList.length; i++) {
                if (installFile(baseFileList[i], "" + productInfo.mProductId,
                        productInfo.mProductType, true) != 0) {
                    for (DownloadListener2 listener : listeners) {
                        if (listener != null) {
                            listener.onError2();
                        }
                    }
                    return;
                }
                publishProgress((long) (contentLength + (i + 1) * progress),
                        (long) (contentLength * progressScale));
            }
            File[] imgFileList = imgFileZipFile.listFiles();
            for (int i = 0; i < imgFileList.length; i++) {
                if (installFile(imgFileList[i], "" + productInfo.mProductId,
                        productInfo.mProductType, false) != 0) {
                    for (DownloadListener2 listener : listeners) {
                        if (listener != null) {
                            listener.onError2();
                        }
                    }
                    return;
                }
                //保存为最近选择
                RecentAccessoryStore.addRecent(new AccessoryInfo(ProductUtils.getProductImgDir(
                        productInfo.mProductType, Integer.valueOf(productInfo.mProductId))
                        + imgFileList[i].getName(), false), false);
                publishProgress((long) (contentLength + (i + 1 + imgFileList.length) * progress),
                        (long) (contentLength * progressScale));
            }
            //移动config
            String configPath = ProductUtils.getConfFilePath(productInfo);
            File confFile = new File(configPath);
            // renameTo does not create missing directories, so the parent is made first; a false
            // result from renameTo counts as failure.
            if (!confFile.getParentFile().exists()) {
                confFile.getParentFile().mkdirs();
            }
            if (!new File(targetPath + "/config").renameTo(new File(configPath))) {
                for (DownloadListener2 listener : listeners) {
                    if (listener != null) {
                        listener.onError2();
                    }
                }
                return;
            }
            // Reached only after every file and the config are in place.
            AppSettings.setMaterialUsed(productInfo.mProductId, true);
            //最后再用100%校正一下百分比
            publishProgress((long) (contentLength * progressScale),
                    (long) (contentLength * progressScale));
        } catch (Exception e) {
            e.printStackTrace();
            for (DownloadListener2 listener : listeners) {
                if (listener != null) {
                    listener.onError2();
                }
            }
        } finally {
            // Runs on success and on every early return, so removeFolder is always called for the
            // unpacked folder; targetPath stays null only if unzipToFolder itself threw.
            if (targetPath != null) {
                ZipExtractor.removeFolder(targetPath);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(productInfo.mZipUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "photo_wonder");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setReadTimeout(60 * 1000);
            connection.setRequestProperty("Accept-Encoding", "identity"); // 告诉服务器不要采用gzip等方式压缩
            connection.setRequestMethod("GET");

            // This is -1 when the server sends no length; totals built from it are then negative,
            // so the downloaded == total check in onProgressUpdate does not match.
            contentLength = connection.getContentLength();

            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
                File file = new File(localPath);
                if (file.exists()) {
                    file.delete();
                }

                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                // Jigsaw backgrounds are written by DownloadUtils through its own progress
                // callback, reported against the raw contentLength. A false return notifies
                // onError2, and the early return skips unpacking.
                if (productInfo.mProductType == ProductType.JIGSAW_BG) {
                    if (!DownloadUtils.saveStreamToFile(inputStream, localPath,
                            new DownloadUtils.ProgressListener() {
                                @Override
                                public void updateProgress(int downloaded) {
                                    publishProgress((long) downloaded, contentLength);
                                }
                            })) {
                        for (DownloadListener2 listener : listeners) {
                            if (listener != null) {
                                listener.onError2();
                            }
                        }
                    }
                    inputStream.close();
                    return null;
                } else {
                    fileOutputStream = new FileOutputStream(file);
                }
                downloadedBytes = 0;
                byte[] buffer = new byte[4 * 1024];
                int read;
                PhotoWonderApplication.getInstance();
                String productName = productInfo.mProductName + "_"
                        + AppInfo.getInstance().getLanguage();
                // Each chunk of at most 4 KB is written, counted and published against the scaled
                // total. For a 1000-byte package, the loop therefore ends at 1000 of 1100.
                while (!cancelled && (read = inputStream.read(buffer)) != -1) {
                    Logger2.d("downloadtask", "read file size " + read + "sum " + downloadedBytes
                            + "total " + contentLength);
                    fileOutputStream.write(buffer, 0, read);
                    downloadedBytes += read;
                    publishProgress(downloadedBytes, (long) (contentLength * progressScale));
                }
                inputStream.close();
            } else {
                for (DownloadListener2 listener : listeners) {
                    if (listener != null) {
                        listener.onError2();
                    }
                }
                return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            for (DownloadListener2 listener : listeners) {
                if (listener != null) {
                    listener.onError2();
                }
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // The partial file is deleted only if the output stream was opened, meaning writing
            // had begun.
            if (fileOutputStream != null) {
                new File(localPath).delete();
            }
            for (DownloadListener2 listener : listeners) {
                if (listener != null) {
                    listener.onError2();
                }
            }
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            CloseUtils.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }

        // download is finished, let's unzip the package
        if (productInfo.mProductType.isDecoration()) {
            finishDirectoryPackage();
        } else if (productInfo.mProductType.hasCustomEditor()) {
            // Unzip to destination directory
            finishZipPackage();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground, after success and failure alike. The entry
        // is freed only if startTask used the same product-id string as its key.
        DownloadManager.getInstance().removeTask("" + productInfo.mProductId);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        long downloaded = values[0];
        long total = values[1];

        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                listener.onProgress2(downloaded, total);
            }
        }
        // report download total per product type
        if (downloaded == total) {
            UmengCount.onEvent(PhotoWonderApplication.getInstance(), "素材中心-各类素材下载总量",
                    productInfo.mProductType.getPath());
        }
    }

    /**
     * A listener attached mid-download is sent the current counts at once, on the caller's thread,
     * rather than waiting for the next chunk.
     */
    public void addListener(DownloadListener2 progressListener) {
        if (progressListener != null) {
            listeners.add(progressListener);
            progressListener
                    .onProgress2(downloadedBytes, (long) (contentLength * progressScale));
        }
    }

    /**
     * Progress and errors stop being delivered, but the download itself continues.
     */
    public void clearListeners() {
        // print information
        Logger2.d("dpb", "00000 removeProgressListener name " + productInfo.mProductName);
        listeners.clear();
    }

    public void removeListener(DownloadListener2 progressListener) {
        if (progressListener != null && listeners != null) {
            listeners.remove(progressListener);
        }
    }

    /**
     * 将素材数据包的base或者img的中一个文件，安装在指定productId目录下
     *
     * @param file      目标文件
     * @param productId 该文件归属的productId
     * @param productType 该文件归属的productType
     * @param base 标识是否是Base文件
     * @return 0安装成功，-1异常安装失败
     */
    public int installFile(File file, String productId, ProductType productType, boolean base) {
        // The target is the product directory plus the file's own name. A productId that is not a
        // decimal integer, such as "12a", makes Integer.valueOf throw NumberFormatException and
        // also yields -1.
        try {
            String targetdir;
            if (base) {
                targetdir = ProductUtils.getProductSubDir(
                        productType, Integer.valueOf(productId));
                targetdir += file.getName();
            } else {
                targetdir = ProductUtils.getProductImgDir(productType, Integer.valueOf(productId));
                targetdir += file.getName();
            }
            //输入输出流转移
            if (!DownloadUtils.saveStream(new FileInputStream(file), targetdir)) {
                return -1;
            }
            return 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * onProgress2 arrives on the UI thread, or on the thread calling addListener; onError2 arrives
     * on the download thread.
     */
    public interface DownloadListener2 {
        public void onProgress2(long downloaded, long total);

        public void onError2();
    }


}
