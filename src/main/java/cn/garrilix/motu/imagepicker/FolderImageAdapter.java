/*
 * Feeds a grid of picture thumbnails. Each cell is a square ImageView whose side is the screen
 * width divided by the column count. getView reuses cells and asks the shared ImageLoader to draw
 * each item's picture at that size.
 */
package cn.garrilix.motu.imagepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garrilix.motu.imageloader.ImageLoader;

import com.baidu.photowonder.R;

import java.util.List;

/**
 * Square thumbnails of pictures for a grid of R.integer.columns_picker columns. getItem gives
 * the MediaItem, which the picker's item click reads.
 */
public class FolderImageAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<MediaItem> mItems;
    private final LayoutInflater mInflater;
    private final int mCellSize;

    public FolderImageAdapter(Context context, List<MediaItem> items) {
        mContext = context;
        mItems = items;
        mInflater = LayoutInflater.from(context);
        int columns = context.getResources().getInteger(R.integer.columns_picker);
        // Integer division, so 1080 px across 4 columns gives 270 px cells, and 1080 px across 7
        // gives 154 px, leaving 2 px unused.
        mCellSize = context.getResources().getDisplayMetrics().widthPixels / columns;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid never calls getItem or getView on it.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they only stay valid while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = (ImageView) mInflater.inflate(R.layout.item_grid_picker, parent, false);
            // Only new cells get the size; recycled ones keep the params set here.
            imageView.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
        }
        MediaItem item = mItems.get(position);
        // Runs for recycled cells too, so a reused ImageView gets a fresh request for its new
        // position.
        ImageLoader.getInstance(mContext).display(item.path, position, item.dateModified, imageView,
                mCellSize, mCellSize);
        return imageView;
    }
}
