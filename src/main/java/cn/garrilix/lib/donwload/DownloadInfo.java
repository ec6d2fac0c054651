/*
 * Carries one download's state: the URL, size, path and checksum data, the UpdateInfo snapshot of
 * names, texts and resource ids, runtime links to its notification and task, and progress
 * counters. Only the identifying fields and UpdateInfo cross a Parcel. writeToParcel and the
 * Parcel constructor must keep the same order, and every other field comes back at its default.
 * createManageDownloadInfo builds from the current id, path and UpdateInfo, so these must be set
 * before it is called.
 */
package cn.garrilix.lib.donwload;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo implements Parcelable {
    /**
     * The notification and task are runtime links held only in memory; they are not parcelled, so
     * a copy rebuilt from a Parcel has both set to null.
     */
    private Notification notification;
    private DownloadManager.DownloadTask downloadTask;
    private ManageDownloadInfo manageDownloadInfo;
    private int id;
    private String downloadUrl;
    private int fileSize;
    private String downloadPath;
    private UpdateInfo updateInfo;
    /**
     * Boxed so it can be null; after the Parcel or no-argument constructor it is null, which
     * getIsSilenceDownload reports as false.
     */
    private Boolean isSilenceDownload;
    private String downloadEncryptedString;//encrypted string

    public String getDownloadEncryptedString() {
        return downloadEncryptedString;
    }

    private String downloadPackageName;
    private String downloadMD5;
    private String downloadRegion;
    /**
     * Starts at -1 and, unlike the progress fields, survives parcelling.
     */
    private int downloadLabel = -1;
    private String downloadDescription;

    /**
     * completedPercent and completedSize start at 0 and are not parcelled, so a copy rebuilt from
     * a Parcel restarts at 0.
     */
    private int completedPercent = 0;

    private int completedSize = 0;

    /**
     * {@link TaskType}
     */
    private TaskType taskType = TaskType.NORMAL;
    /**
     * None of these flags is parcelled; the last two can also be set through
     * setResumingDownloadStatus and setDownloadCompleteStatus. taskType is not parcelled either
     * and comes back as NORMAL.
     */
    public boolean isShowFloatWindowInstallTips = false;
    public boolean isNeedDownloadResuming = false;
    public boolean isCompleteDownloaded = false;

    public static final Parcelable.Creator<DownloadInfo> CREATOR =
            new Parcelable.Creator() {
                public DownloadInfo createFromParcel(Parcel in) {
                    return new DownloadInfo(in);
                }

                public DownloadInfo[] newArray(int size) {
                    return new DownloadInfo[size];
                }
            };

    /**
     * Leaves every reference null, including updateInfo, so setUpdateInfo must come before
     * createManageDownloadInfo.
     */
    public DownloadInfo() {

    }

    /**
     * Builds a fresh, non-silent task whose UpdateInfo is captured at once from both providers, so
     * later changes to the providers are not seen. MD5, package name, region and description stay
     * null.
     */
    public DownloadInfo(final String url, final int fileSize, final String path,
                        final String encryptedString,
                        final AppInfoProvider infoProvider, final UiConfigProvider appPrvider) {
        this.id = DownloadManager.hashFileName(url);
        downloadUrl = url;
        this.fileSize = fileSize;
        this.downloadPath = path;
        this.updateInfo = new UpdateInfo(infoProvider, appPrvider);
        this.isSilenceDownload = false;
        this.downloadEncryptedString = encryptedString;
    }

    /**
     * Reads in exactly the order writeToParcel writes: MD5, package name, path, URL, region,
     * label, encrypted string, id, then UpdateInfo through Java serialization.
     */
    public DownloadInfo(final Parcel in) {
        downloadMD5 = in.readString();
        downloadPackageName = in.readString();
        downloadPath = in.readString();
        downloadUrl = in.readString();
        downloadRegion = in.readString();
        downloadLabel = in.readInt();
        downloadEncryptedString = in.readString();
        id = in.readInt();
        updateInfo = (UpdateInfo) in.readSerializable();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public DownloadManager.DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(DownloadManager.DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public boolean getIsSilenceDownload() {
        return Boolean.TRUE.equals(isSilenceDownload);
    }

    public void setIsSilenceDownload(Boolean value) {
        this.isSilenceDownload = value;
    }

    public int getCompletedPercent() {
        return completedPercent;
    }

    public void setCompletedPercent(int value) {
        this.completedPercent = value;
    }


    public int getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(int value) {
        this.completedSize = value;
    }

    public void setResumingDownloadStatus(boolean value) {
        this.isNeedDownloadResuming = value;
    }

    public boolean getResumingDownloadStatus() {
        return isNeedDownloadResuming;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }

    public String getDownloadDescription() {
        return downloadDescription;
    }

    public void setDownloadDescription(String downloadDescription) {
        this.downloadDescription = downloadDescription;
    }

    public void setDowloadPackageName(String downloadPackage) {
        this.downloadPackageName = downloadPackage;
    }

    public String getDownloadPackageName() {
        return downloadPackageName;
    }

    public void setDownloadMD5(String downloadMD5) {
        this.downloadMD5 = downloadMD5;
    }

    public String getDownloadMD5() {
        return downloadMD5;
    }

    public void setDownloadRegion(String downloadRegion) {
        this.downloadRegion = downloadRegion;
    }

    public String getDownloadRegion() {
        return downloadRegion;
    }

    public void setDownloadInfoLabel(int value) {
        this.downloadLabel = value;
    }

    public int getDownloadInfoLabel() {
        return downloadLabel;
    }

    public void setDownloadCompleteStatus(boolean isCompleteDownloaded) {
        this.isCompleteDownloaded = isCompleteDownloaded;
    }

    /**
     * The path is downloadPath followed directly by updateInfo.fileName and ".apk", with no
     * separator inserted, so any trailing separator must already be in downloadPath. A null
     * updateInfo throws NullPointerException, and the url argument is stored as given rather than
     * taken from downloadUrl.
     */
    public void createManageDownloadInfo(String url, String downloadMD5, String packageName) {
        manageDownloadInfo = new ManageDownloadInfo(url, id, downloadMD5,
                updateInfo.applicationName, packageName, downloadPath + updateInfo.fileName + ".apk");
    }

    public boolean getDownloadCompleteStatus() {
        return isCompleteDownloaded;
    }

    public ManageDownloadInfo getManageDownloadInfo() {
        return manageDownloadInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(downloadMD5);
        dest.writeString(downloadPackageName);
        dest.writeString(downloadPath);
        dest.writeString(downloadUrl);
        dest.writeString(downloadRegion);
        dest.writeInt(downloadLabel);
        // always written, since the Parcel constructor always reads it back
        dest.writeString(downloadEncryptedString);
        dest.writeInt(id);
        dest.writeSerializable(updateInfo);
    }

    /**
     * Kind of task; NORMAL is the field default and the only value the code here picks.
     */
    public static enum TaskType {
        UPDATE, ATTACHED, NORMAL, DOWNLOAD, UPDATE_DL_IN_ADVANCE
    }
}
