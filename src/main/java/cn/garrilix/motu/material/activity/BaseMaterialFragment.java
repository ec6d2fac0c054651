/*
 * Base class for the material fragments: onCreateView returns whatever the protected contentView
 * holds, which is null unless a subclass sets it, after first detaching it from any earlier
 * parent. Refresh and load-more callbacks from the list are empty so subclasses override only what
 * they need. On detach, the Fragment's child manager field is cleared by reflection.
 */
package cn.garrilix.motu.material.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garrilix.motu.layout.XListView;

import java.lang.reflect.Field;

public abstract class BaseMaterialFragment extends Fragment implements XListView.XListViewListener {
    protected String logTag = "BaseFragment";
    protected ViewGroup contentView = null;

    // Fragment内部字段，分离时通过反射置空
    private static final Field nestedFragmentsField;

    static {
        Field field = null;
        try {
            // Looked up once when the class loads; if the field does not exist,
            // nestedFragmentsField stays null and onDetach skips clearing.
            field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        nestedFragmentsField = field;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A kept contentView can still belong to the container from an earlier view creation, and
        // adding a view that already has a parent throws, so it is removed first.
        if (contentView != null && contentView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            viewGroup.removeView(contentView);
        }

        return contentView;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (nestedFragmentsField != null) {
            try {
                // Runs after the framework's own detach work; any reflection failure is only
                // logged.
                nestedFragmentsField.set(this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
