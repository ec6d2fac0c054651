/*
 * Feeds one group's horizontal strip, where each item is a MaterialItemWidget bound to one
 * ProductInformation and the activity's image cache. The view type is fixed when the adapter is
 * built and picks one of four item layouts. Because every item in a strip shares that layout, a
 * recycled convertView is reused without checking its layout. PicksGroupAdapter creates one
 * instance per group and passes its own row view type.
 */
package cn.garrilix.motu.material.activity.picks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.garrilix.motu.image.cache.ImageLoader;
import cn.garrilix.motu.material.activity.widget.MaterialItemWidget;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;

import com.baidu.photowonder.R;

import java.util.ArrayList;
import java.util.List;

public class ProductItemAdapter extends BaseAdapter {

    private BaseWonderFragmentActivity activity;
    private List<ProductInformation> items;
    private ImageLoader imageCache;
    private LayoutInflater inflater;
    private int viewType;

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    public ProductItemAdapter(BaseWonderFragmentActivity activity, List<ProductInformation> items, int viewType) {
        this.activity = activity;
        // The image cache is taken from the activity once, at construction.
        this.imageCache = this.activity.getImageCache();
        this.items = items;
        // A null product list becomes an empty one, so the strip shows no items.
        if (this.items == null) {
            this.items = new ArrayList<ProductInformation>();
        }
        this.viewType = viewType;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    public ProductInformation getProduct(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null) {
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View itemView = null;
        // Inflation happens only when nothing is recycled. Types 1, 2 and 3 match EFFECT_PORTRAIT,
        // NB_NEWS and JIGSAW_BG in PicksGroupAdapter, and any other value falls back to the
        // default layout.
        if (convertView == null) {
            // view types as given by PicksGroupAdapter.getItemViewType
            switch (viewType) {
                case 1: { // EFFECT_PORTRAIT
                    itemView = inflater.inflate(R.layout.d9, parent, false);
                }
                break;
                case 2: { // NB_NEWS
                    itemView = inflater.inflate(R.layout.cu, parent, false);
                }
                break;
                case 3: { // JIGSAW_BG
                    itemView = inflater.inflate(R.layout.d0, parent, false);
                }
                break;
                default:
                    itemView = inflater.inflate(R.layout.dd, parent, false);
                    break;
            }
        } else {
            itemView = convertView;
        }
        ((MaterialItemWidget) itemView).bind(getProduct(position), imageCache, false);
        return itemView;
    }
}
