/*
 * Holds the identity of a managed download, set once by the constructor: URL, id, MD5, display
 * name, package name and APK path.
 */
package cn.garrilix.lib.donwload;

import android.os.Parcel;
import android.os.Parcelable;

public class ManageDownloadInfo implements Parcelable {
    private int id;
    private String downloadUrl;
    private String name;
    private String filePath;
    private String packageName;
    private String downloadMD5;

    /**
     * The argument order differs from the field order; DownloadInfo.createManageDownloadInfo
     * supplies them as url, id, MD5, application name, package name, path.
     */
    public ManageDownloadInfo(String inDownloadUrl, int inId, String inDownloadMD5,
                              String inName, String inPackageName, String inFilePath) {
        downloadUrl = inDownloadUrl;
        id = inId;
        downloadMD5 = inDownloadMD5;
        name = inName;
        packageName = inPackageName;
        filePath = inFilePath;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
