/*
 * Lists the host activity's folders, one recycled item_folder_picker row each, filled with the
 * folder's name, picture count and a cover thumbnail drawn R.dimen.ge pixels square. The fragment
 * must be hosted by ImagePickerActivity: it casts getActivity() to get the folder list and to pass
 * a tapped folder to showFolder. The pick-mode flag goes into the arguments Bundle in newInstance,
 * so it comes back when the fragment is re-created. It only picks the label of the event recorded
 * on a tap.
 */
package cn.garrilix.motu.imagepicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.imageloader.ImageLoader;

import com.baidu.photowonder.R;

import java.util.List;

/**
 * Page 1 of the picker: one row per folder (cover, name, picture count). A tap opens the folder's
 * grid in the activity.
 */
public class FolderListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String ARG_PICK_MODE = "is_pick_mode";

    /**
     * Build through this rather than the constructor, or the arguments holding the mode are never
     * set.
     */
    public static FolderListFragment newInstance(boolean pickMode) {
        FolderListFragment fragment = new FolderListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PICK_MODE, pickMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_folders_picker, container, false);
        // Throws ClassCastException if another activity hosts this fragment.
        ImagePickerActivity activity = (ImagePickerActivity) getActivity();
        list.setAdapter(new FolderAdapter(activity, activity.getFolders()));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list returns the adapter's getItem here, which is the ImageFolder at that row.
        ImageFolder folder = (ImageFolder) parent.getItemAtPosition(position);
        // Same event as the activity's picture taps, labelled by mode.
        boolean pickMode = getArguments() != null && getArguments().getBoolean(ARG_PICK_MODE);
        // When the arguments are missing, pickMode is false and the second label is used.
        UmengCount.onEvent(getActivity(), "选图次数", pickMode ? "选图-美化-打开相册" : "拼图-打开相册");
        ((ImagePickerActivity) getActivity()).showFolder(folder);
    }

    /**
     * Static, so the adapter keeps no reference to the fragment, only to the activity given as
     * context.
     */
    private static class FolderAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<ImageFolder> mFolders;
        private final int mCoverSize;

        FolderAdapter(Context context, List<ImageFolder> folders) {
            mContext = context;
            mFolders = folders;
            // getDimensionPixelSize turns the dimension into whole pixels, rounding so a nonzero
            // size is never zero.
            mCoverSize = context.getResources().getDimensionPixelSize(R.dimen.ge);
        }

        @Override
        public int getCount() {
            // A null folder list shows no rows.
            return mFolders == null ? 0 : mFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return mFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already has the inflated layout, so only its text and cover change.
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(mContext).inflate(R.layout.item_folder_picker, parent, false);
            }
            ImageFolder folder = mFolders.get(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(folder.name);
            ((TextView) row.findViewById(android.R.id.text2)).setText(String.valueOf(folder.count));
            // The cover size is passed for both sides, so covers are requested square like the
            // grid cells.
            ImageLoader.getInstance(mContext).display(folder.coverPath, position, folder.dateModified,
                    (ImageView) row.findViewById(android.R.id.icon), mCoverSize, mCoverSize);
            return row;
        }
    }
}
