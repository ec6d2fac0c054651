package cn.garrilix.motu.imagepicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.baidu.photowonder.R;

/**
 * Page 0 of the picker: the pictures of the app's and the camera folders, newest first. Taps go
 * to the activity's item click.
 */
public class ImageGridFragment extends Fragment {

    public static ImageGridFragment newInstance() {
        return new ImageGridFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_grid_picker, container, false);
        ImagePickerActivity activity = (ImagePickerActivity) getActivity();
        grid.setAdapter(new FolderImageAdapter(activity, activity.getShownImages()));
        grid.setOnItemClickListener(activity);
        return grid;
    }
}
