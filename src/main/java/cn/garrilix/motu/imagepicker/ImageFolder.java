package cn.garrilix.motu.imagepicker;

/**
 * A folder holding scanned pictures. It is made when the scan meets its first (newest) picture,
 * which becomes its cover and its date; count then grows with each further picture in it.
 */
public class ImageFolder {
    /** Creation order during the scan; stays fixed when folders are reordered. */
    public int type;
    public String name;
    public String path;
    public String coverPath;
    public int coverId;
    public long dateModified;
    public int count = 1;

    public ImageFolder(int type, String name, String path, String coverPath, int coverId, long dateModified) {
        this.type = type;
        this.name = name;
        this.path = path;
        this.coverPath = coverPath;
        this.coverId = coverId;
        this.dateModified = dateModified;
    }
}
