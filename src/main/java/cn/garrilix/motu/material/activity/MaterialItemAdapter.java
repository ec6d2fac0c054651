/*
 * Binds a list of ProductInformation items to grid cells, each drawn by a MaterialItemWidget kept
 * in a view holder. The list is held by reference, so the owning fragment and this adapter share
 * the same items. getCount can add one footer cell past the last product, and getView fills it
 * with a CollageTemplate built for that call. In select mode, items that ProductUtils reports as
 * unavailable move to a hidden list and come back when select mode ends. deleteProducts removes
 * items from storage and from the list, then redraws.
 */
package cn.garrilix.motu.material.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.motu.collage.model.CollageTemplate;
import cn.garrilix.motu.image.cache.ImageLoader;
import cn.garrilix.motu.material.activity.widget.MaterialItemWidget;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;

import com.baidu.photowonder.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaterialItemAdapter extends BaseAdapter {
    /**
     * Stored as the cell's view tag, so a recycled cell reaches its widget without another
     * findViewById.
     */
    private static class ViewHolder {
        private MaterialItemWidget itemWidget;

        public ViewHolder(View v) {
            itemWidget = (MaterialItemWidget) v.findViewById(R.id.nz);
        }
    }

    private List<ProductInformation> products = null;
    protected LayoutInflater inflater;
    protected BaseWonderFragmentActivity activity;
    private ImageLoader imageCache;
    /**
     * Used only by the no-argument constructor; the other constructor overwrites it.
     */
    private int layoutResId = R.layout.da;
    private boolean extraFlag = false;
    /**
     * Zero until setItemSize is called; getView applies them only when both are positive and only
     * for one item layout.
     */
    private int itemWidth, itemHeight;

    // 是否显示最后一个EXTRA_ITEM
    private boolean footerVisible = false;
    /**
     * Starts at -1 and is given to the footer's synthetic template as its support number.
     */
    private int placeholderId = -1;
    private boolean selectMode;

    /**
     * Holds items taken out of products while select mode is on; they are all put back and the
     * list emptied when select mode ends.
     */
    private ArrayList<ProductInformation> hiddenItems = new ArrayList<ProductInformation>();

    public MaterialItemAdapter () {

    }

    /**
     * The caller's list is kept, not copied, so later changes to it appear after
     * notifyDataSetChanged. A null list is replaced by a new empty one that the caller does not
     * share. activity must be non-null, since the image cache is read from it here.
     */
    public MaterialItemAdapter (BaseWonderFragmentActivity activity, List<ProductInformation> products, int layoutResId) {
        this.activity = activity;
        this.products = products;
        if (this.products == null) {
            this.products = new ArrayList<ProductInformation>();
        }
        this.imageCache = this.activity.getImageCache();
        this.layoutResId = layoutResId;
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;

        // 恢复或隐藏那些不能被选中的item
        if (!selectMode) {
            // Leaving select mode clears the selection flag of every item still shown, then
            // restores the hidden items.
            for (ProductInformation item : products) {
                item.setSelected(false);
            }
            products.addAll(hiddenItems);
            hiddenItems.clear();
        } else {
            for (ProductInformation item : products) {
                if (!ProductUtils.isProductAvailable(item.mProductType, item.getProductId(), item.mIsFree)) {
                    // Items are gathered first and removed together afterwards, because removing
                    // from products while iterating over it would throw
                    // ConcurrentModificationException.
                    hiddenItems.add(item);
                }
            }
            products.removeAll(hiddenItems);
        }
        // Sorting uses ProductInformation's natural order, so restored items go back to their
        // sorted place rather than the end of the list.
        Collections.sort(products);
        notifyDataSetChanged();
    }

    /**
     * Deletes each item through ProductUtils with a null second argument. A free item always
     * leaves the list. A paid item leaves it only in the China region on a build that is not the
     * Google Play one; otherwise it stays listed.
     */
    public void deleteProducts(List<ProductInformation> items) {
        for (ProductInformation item : items) {
            ProductUtils.deleteProduct(item, null);

            if (item.mIsFree) {
                products.remove(item);
            } else {
                if (DeviceUtils.isChinaRegion(activity.getApplicationContext()) && !AppConfig.IS_GOOGLE_PLAY) {
                    products.remove(item);
                }
            }

            // Filter items lose their new-download marker under both their own type and
            // ProductType.ALL, while niubility items lose it only under their own type.
            if (item.mProductType.isImageFilter()) {
                AppSettings.removeEffectNewDownloadShown(item.mProductType, item.mProductId);
                AppSettings.removeEffectNewDownloadShown(ProductType.ALL, item.mProductId);
            }
            if (item.mProductType.isNiubility()) {
                AppSettings.removeEffectNewDownloadShown(item.mProductType, item.mProductId);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 5 products with the footer visible give 6 cells: positions 0 to 4 are
        // products and 5 is the footer.
        return products.size() + getFooterCount();
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    public ProductInformation getProduct(int position) {
        // Any position at or past the product count yields null, and getView reads that null as
        // the footer cell.
        return position < products.size() ? products.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched lazily from the activity on the first getView call and reused
        // after that.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            //Reusing
            holder = (ViewHolder) convertView.getTag();
        }

        // Forced cell sizes apply only to this item layout; the cast assumes the widget's parent
        // there is a LinearLayout.
        if (layoutResId == R.layout.cy && itemWidth > 0 && itemHeight > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemWidget.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
        }

        ProductInformation product = getProduct(position);
        boolean isExtra = product == null;
        if (isExtra) {
            // The footer template is built fresh on each call and is never added to products.
            CollageTemplate template = new CollageTemplate();
            template.mProductType = getProductType();

            // The footer image depends on the first product's type, which falls back to
            // JIGSAW_JOINT when the list is empty.
            int resId = getProductType() == ProductType.JIGSAW_BG ? R.drawable.mg : R.drawable.mh;
            template.setImageResId(resId);
            template.setAssetType(true);
            template.setProductId(-4);
            template.setSupportNum(getPlaceholderId());
            product = template;
        }

        bindItem(holder, product);
        // The widget is also stored under a separate tag key, so the fragment's click listener can
        // reach it from the clicked cell.
        convertView.setTag(R.id.w, holder.itemWidget);
        return convertView;
    }

    private ProductType getProductType() {
        return products.size() > 0 ? products.get(0).mProductType : ProductType.JIGSAW_JOINT;
    }

    private void bindItem(ViewHolder holder, ProductInformation item) {
        holder.itemWidget.bind(item, imageCache, selectMode);
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public void setPlaceholderId(int placeholderId) {
        this.placeholderId = placeholderId;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public int getFooterCount() {
        return isFooterVisible() ? 1 : 0;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }
}
