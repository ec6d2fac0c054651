package cn.garrilix.motu.imagepicker;

import android.content.Context;
import android.net.Uri;

import com.baidu.photowonder.R;

import java.util.ArrayList;

/**
 * The pictures chosen for a collage, in the order they were picked. One selection is shared by
 * the picker and the collage editor for the whole process.
 */
public class ImagePickerConfig {
    /** The most pictures a collage takes; the selection never grows past it. */
    public static final int MAX_COUNT = 9;

    private static ImagePickerConfig instance;

    private final ArrayList<Uri> images = new ArrayList<Uri>();

    private ImagePickerConfig() {
    }

    public static synchronized ImagePickerConfig getInstance() {
        if (instance == null) {
            instance = new ImagePickerConfig();
        }
        return instance;
    }

    /** Appends uri; ignored once MAX_COUNT pictures are chosen. */
    public synchronized void addImage(Context context, Uri uri) {
        if (uri != null && images.size() < MAX_COUNT) {
            images.add(uri);
        }
    }

    /** Removes the first entry equal to uri; the later ones move up one place. */
    public synchronized void removeImage(Context context, Uri uri) {
        images.remove(uri);
    }

    /** The picture at index, or null when index is outside the selection. */
    public synchronized Uri getImageUri(Context context, int index) {
        if (index < 0 || index >= images.size()) {
            return null;
        }
        return images.get(index);
    }

    public synchronized void clearSelection(Context context) {
        images.clear();
    }

    public synchronized int getSelectedCount() {
        return images.size();
    }

    public int getMaxCount() {
        return MAX_COUNT;
    }

    /** "n chosen, m more" against MAX_COUNT. */
    public String getCountText(Context context) {
        int count = getSelectedCount();
        return String.format(context.getResources().getString(R.string.d_), count, MAX_COUNT - count);
    }
}
