package cn.garrilix.motu.image.cache;

import android.widget.ImageView;

/**
 * What an image view was asked to show, kept as the view's tag by the screens that load it:
 * where the image comes from, the cache key, where a local copy lives, the image type (LibUtil's
 * IMAGE_TYPE_*), and how to show it.
 */
public class CacheRequest {
    /** A URL or a file path. */
    public String url;
    public String key;
    /** The local copy of the image, or null. */
    public String localPath;
    public int type;
    /** Drawable shown when there is no image, 0 for none. */
    public int defaultResId;
    public ImageView.ScaleType scaleType;
}
