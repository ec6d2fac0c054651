package cn.garrilix.motu.imagepicker;

/**
 * One picture found by the picker's media scan. type is the creation order of the folder it
 * lies in (see ImageFolder.type), which is how an image is matched to its folder.
 */
public class MediaItem {
    public int type;
    public String path;
    public int mediaId;
    public long dateModified;

    public MediaItem(int type, String path, int mediaId, long dateModified) {
        this.type = type;
        this.path = path;
        this.mediaId = mediaId;
        this.dateModified = dateModified;
    }
}
