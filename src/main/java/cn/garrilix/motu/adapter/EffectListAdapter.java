/*
 * Builds a flat list of ImageFilters when it is constructed: first the downloaded products of the
 * adapter's type, then one filter per entry of the type's built-in typed array. Adapter position 0
 * is the store entry, so every other position is the list index plus one. getFilterAt,
 * getPositionOfProduct, getItem and getView all apply that offset. refresh rebuilds the list and
 * notifies the view, and selectedPosition decides which row is marked selected when rows are
 * bound.
 */
package cn.garrilix.motu.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.material.model.ImageFilters;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;

import java.util.ArrayList;

/**
 * The filter list of the editor's filter panel (plain form): position 0 opens the store, the
 * downloaded filters of the chosen category follow (newest first), then its built-in ones. Each
 * built-in filter item array holds name, effect class, tag, product id and product type.
 */
public class EffectListAdapter extends BaseAdapter {

    public interface OnLoadFinishedListener {
        void onLoadFinished(boolean hasOriginPic);
    }

    private final Context mContext;
    private final ProductType productType;
    private final ArrayList<ImageFilters> filters = new ArrayList<ImageFilters>();
    /**
     * -1 means no row is marked selected.
     */
    private int selectedPosition = -1;
    private OnLoadFinishedListener loadFinishedListener;

    public EffectListAdapter(Context context, ProductType type, ImageEditor editor) {
        mContext = context;
        productType = type;
        // Loading happens synchronously inside the constructor, so the list is complete as soon as
        // the constructor returns.
        load();
    }

    /**
     * Each category has its own array resource. Any other type, null included, uses R.array.t.
     */
    private int arrayOf(ProductType type) {
        if (type == ProductType.EFFECT_CLASSIC) {
            return R.array.r;
        } else if (type == ProductType.EFFECT_SCENE) {
            return R.array.s;
        } else if (type == ProductType.EFFECT_ART) {
            return R.array.w;
        }
        return R.array.t;
    }

    private void load() {
        // Clearing first keeps refresh from appending duplicates.
        filters.clear();
        for (ProductInformation product : ProductUtils.loadProducts(productType, true, mContext)) {
            filters.add((ImageFilters) product);
        }
        Resources resources = mContext.getResources();
        TypedArray list = resources.obtainTypedArray(arrayOf(productType));
        for (int i = 0; i < list.length(); i++) {
            // Each outer entry points to an inner typed array that holds one filter's fields, at
            // the indexes read below.
            TypedArray item = resources.obtainTypedArray(list.getResourceId(i, 0));
            ImageFilters filter = new ImageFilters();
            filter.setDownload(false);
            filter.setContext(mContext);
            filter.mProductName = item.getString(0);
            filter.setClassName(item.getString(1));
            filter.mDescription = item.getString(2);
            // An entry without an id gets product id 0.
            filter.setProductId(item.getInt(3, 0));
            filter.mProductType = ProductUtils.getTypeByName(item.getString(4));
            filters.add(filter);
            // Each inner array is recycled inside the loop, and the outer array is recycled after
            // it.
            item.recycle();
        }
        list.recycle();
    }

    /**
     * The built-in list is read at once, but the listener hears of it on the main thread's next
     * turn, as after a real load: the panel being built is in place by then.
     */
    public void setOnLoadFinishedListener(OnLoadFinishedListener listener) {
        loadFinishedListener = listener;
        // Every call posts a fresh notification, and each one reports false.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so a listener that was cleared in the
                // meantime hears nothing.
                if (loadFinishedListener != null) {
                    loadFinishedListener.onLoadFinished(false);
                }
            }
        });
    }

    public void refresh() {
        load();
        notifyDataSetChanged();
    }

    public ImageFilters getFilterAt(int position) {
        // Valid positions are 1..size. Position 0 (the store) and anything out of range give null.
        if (position < 1 || position > filters.size()) {
            return null;
        }
        return filters.get(position - 1);
    }

    public int getPositionOfProduct(int productId) {
        // The first filter with the id wins, and the result is an adapter position. E.g. list
        // index 2 returns 3; no match returns -1.
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getProductId() == productId) {
                return i + 1;
            }
        }
        return -1;
    }

    public void setSelectedItem(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        // One extra row for the store entry.
        return filters.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getFilterAt, a position past the end throws here.
        return position == 0 ? null : filters.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is, so the fields below must be reset on every call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cd, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.text);
        title.setText(position == 0 ? mContext.getString(R.string.editor_menu_store)
                : filters.get(position - 1).mProductName);
        // Set both ways, because a recycled row may still be marked selected from its earlier
        // position.
        convertView.setSelected(position == selectedPosition);
        return convertView;
    }
}
