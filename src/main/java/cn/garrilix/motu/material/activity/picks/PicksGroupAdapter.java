/*
 * Binds the rows of a vertical list, one ProductGroup per row: a title, a "more" button that opens
 * that group's category screen, and a horizontal strip of the group's products. Each group gets
 * its own ProductItemAdapter, created on first bind and kept in a map keyed by the group, so
 * rebinding a row reuses the same strip adapter. The group's product type maps to one of four view
 * types; the type sets the strip's height here and picks the item layout in ProductItemAdapter.
 */
package cn.garrilix.motu.material.activity.picks;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.DensityUtils;
import cn.garrilix.motu.material.MaterialActivity;
import cn.garrilix.motu.material.activity.widget.MaterialItemWidget;
import cn.garrilix.motu.material.model.ProductGroup;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;

import com.baidu.photowonder.R;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicksGroupAdapter extends BaseAdapter {

    private BaseWonderFragmentActivity activity;
    private boolean fromEdit;
    /**
     * A null list from the caller is replaced with an empty one, so getCount returns 0.
     */
    private List<ProductGroup> groups = null;
    private LayoutInflater inflater;
    /**
     * Created lazily by getItemAdapter and filled by bindGroup. Lookups go through ProductGroup's
     * equals and hashCode.
     */
    private Map<ProductGroup, ProductItemAdapter> itemAdapters;

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    public PicksGroupAdapter(BaseWonderFragmentActivity activity, List<ProductGroup> groups, boolean fromEdit) {
        this.activity = activity;
        this.fromEdit = fromEdit;
        this.groups = groups;
        if (this.groups == null) {
            this.groups = new ArrayList<ProductGroup>();
        }
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    public ProductGroup getGroup(int position) {
        return groups.get(position);
    }

    /**
     * Matches the four values 0 to 3 that getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * NB_NEWS gives 2, EFFECT_PORTRAIT 1, JIGSAW_BG 3, and every other type 0.
     */
    @Override
    public int getItemViewType(int position) { // 标识不同的样式
        ProductGroup group = getGroup(position);
        if (group.getProductType() == ProductType.NB_NEWS) {
            return 2;
        } else if (group.getProductType() == ProductType.EFFECT_PORTRAIT) {
            return 1;
        } else if (group.getProductType() == ProductType.JIGSAW_BG) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (inflater == null) {
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View itemView;
        GroupViewHolder list = null;
        if (convertView == null) {

            itemView = inflater.inflate(R.layout.dh, parent, false);
            list = new GroupViewHolder(itemView, getItemViewType(position));
            itemView.setTag(list);
        } else {
            itemView = convertView;
            list = (GroupViewHolder) itemView.getTag();
            // A recycled row is kept only when its strip already shows this group's cached
            // adapter. For a different group, or a group seen for the first time (getItemAdapter
            // returns null), a fresh row is inflated, so the strip height always matches the
            // group's type.
            if (list != null && list.horizontalList.getAdapter() != getItemAdapter(getGroup(position))) {
                itemView = inflater.inflate(R.layout.dh, parent, false);
                list = new GroupViewHolder(itemView, getItemViewType(position));
                itemView.setTag(list);
            }
        }
        bindGroup(list, getGroup(position), getItemViewType(position));
        itemView.setBackgroundColor(Color.WHITE);
        return itemView;
    }

    private void bindGroup(GroupViewHolder holder, final ProductGroup group, int type) {
        // Groups with no products are skipped entirely: no title, button, adapter or click
        // listener is set on the row.
        if (group.getProductInformations().size() == 0) {
            return;
        }
        holder.titleView.setText(group.getTitle(activity));
        holder.moreView.setVisibility(View.VISIBLE);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is cast to MaterialActivity to open the group's category screen. The
                // click is logged with the type's path after the label prefix.
                MaterialActivity activity1 = (MaterialActivity) activity;
                ProductType label = group.getProductType();
                activity1.startSecondaryActivity(label);
                final String logtag = "首页点击： ";
                UmengCount.onEvent(activity, "素材中心-首页各素材分类的点击量", logtag + label.getPath());
            }
        });

        // The strip's tag records which adapter it shows, so setAdapter runs only when the row
        // changes group; otherwise notifyDataSetChanged just refreshes the current adapter.
        ProductItemAdapter currentAdapter = (ProductItemAdapter) holder.horizontalList.getTag();
        ProductItemAdapter adapter = getItemAdapter(group);
        if (adapter == null) {
            adapter = new ProductItemAdapter(activity, group.getProductInformations(), type);
            itemAdapters.put(group, adapter);
        }

        if (adapter != null) {
            if (adapter != currentAdapter) {
                holder.horizontalList.setAdapter(adapter);
                holder.horizontalList.setTag(adapter);
            }
            adapter.notifyDataSetChanged();
        }

        // Item clicks are handed to the widget, together with the fromEdit flag.
        holder.horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof MaterialItemWidget) {
                    ((MaterialItemWidget) view).onActionClick(fromEdit);
                }
            }
        });
        holder.horizontalList.invalidate();
    }

    /**
     * Returns null for a null group or for a group with no cached adapter yet. Creates the map on
     * the first call.
     */
    private ProductItemAdapter getItemAdapter(ProductGroup group) {
        ProductItemAdapter adapter = null;
        if (group != null) {
            if (itemAdapters == null) {
                itemAdapters = new HashMap<ProductGroup, ProductItemAdapter>();
            }
            if (itemAdapters.containsKey(group)) {
                adapter = itemAdapters.get(group);
            }
        }
        return adapter;
    }

    private static class GroupViewHolder {
        private HorizontalListView horizontalList;
        private View moreButton;
        private TextView moreView;
        private TextView titleView;

        /**
         * Type 0 keeps the strip's layout from the XML. Other types set the strip height in dp (1
         * gives 120, 2 gives 110, 3 gives 100) and a 15 dp left margin.
         */
        public GroupViewHolder(View view, int type) {
            titleView = (TextView) view.findViewById(R.id.oc);
            moreView = (TextView) view.findViewById(R.id.od);
            moreButton = view.findViewById(R.id.j0);
            horizontalList = (HorizontalListView) view.findViewById(R.id.oe);
            if (type != 0) {
                int otherMargin = 0;
                if (type == 1) {
                    otherMargin = 120;
                } else if (type == 2) {
                    otherMargin = 110;
                } else {
                    otherMargin = 100;
                }
                LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(otherMargin));
                pa.setMargins(DensityUtils.dipToPx(15.0F), 0, 0, 0);
                horizontalList.setLayoutParams(pa);
            }
        }
    }
}
