/*
 * Fills a ViewPager with pages of twelve brush icons built from a list of DrawBrush items.
 * setBrushes fixes the list and page count. instantiateItem reuses or inflates a page, and
 * bindPage fills its cells from display positions page*12 to page*12+11. When hasAddItem is set,
 * display position 0 is an extra tile that opens the material screen, and every brush sits one
 * position after its list index. Selection is kept as a display position in selectedId plus the
 * cell currently marked selected.
 */
package cn.garrilix.motu.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.view.LockableView;
import cn.garrilix.motu.material.model.DrawBrush;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.PhotoWonder;

import com.baidu.photowonder.R;
import com.thirdsrc.bannerview.BannerPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BrushPagerAdapter extends BannerPagerAdapter {

    /**
     * BrushPageHolder sizes its array from this and binds exactly twelve view ids, so both must
     * change together.
     */
    public final int pageSize = 12;
    private List<DrawBrush> brushes;
    private BrushClickListener clickListener;

    private int pendingIndex = 0;

    /**
     * Display position, counting the add tile when hasAddItem is set; it uses the same scale as
     * indexOfProduct, not a list index.
     */
    private int selectedId = 0;
    private View selectedView = null;

    /**
     * When true, getBrushCount, indexOfProduct and getBrush all shift by one for the add tile.
     */
    private boolean hasAddItem = true;

    private ProductType mProductType;

    public BrushPagerAdapter(Context context, ProductType productType, boolean itemModel) {
        super(context);
        hasAddItem = itemModel;
        mProductType = productType;
    }

    public void setBrushes(List<DrawBrush> list) {
        // A null list is stored as an empty list, so later reads of brushes.size() still work.
        if (list == null) {
            brushes = new ArrayList<DrawBrush>();
        } else {
            brushes = list;
        }
        // Ceiling of display count over twelve: 25 brushes plus the add tile give 26 items, 2 full
        // pages and a remainder of 2, so 3 pages.
        if (getBrushCount() % pageSize == 0) {
            pageCount = getBrushCount() / pageSize;
        } else {
            pageCount = getBrushCount() / pageSize + 1;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getRealPosition(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return getDisplayCount();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        int page = getRealPosition(position);
        // A page recycled by destroyItem is rebound instead of inflated; its holder is kept in the
        // view tag.
        FrameLayout off = viewCache.obtain(position);
        BrushPageHolder holder = null;
        if (off == null) {
            off = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.f7, null, false);
            holder = new BrushPageHolder(off);
            off.setTag(holder);
        } else {
            holder = (BrushPageHolder) off.getTag();
        }

        bindPage(page, holder);

        ((ViewPager) container).addView(off);
        return off;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        FrameLayout o = (FrameLayout) object;
        viewCache.recycle(o, position);
    }

    private void bindPage(int page, BrushPageHolder holder) {
        int index = page * pageSize;
        LockableView[] views = holder.getViews();
        for (int i = 0; i < pageSize; ++i) {
            // Cells past the last item are hidden and lose their listener, since a recycled page
            // may still hold an earlier binding.
            if (i + index >= getBrushCount()) {
                views[i].setVisibility(View.INVISIBLE);
                views[i].setOnClickListener(null);
            } else if (i + index == 0 && hasAddItem) {
                // The add tile's image depends on whether AppSettings reports any products for
                // this product type's path.
                if (AppSettings.getProductCount(mProductType.getPath()) > 0) {
                    views[i].setImageResource(R.drawable.vo);
                } else {
                    views[i].setImageResource(R.drawable.ej);
                }
                views[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a PhotoWonder context opens the material screen; any other context
                        // ignores the tap.
                        if (mContext instanceof PhotoWonder) {
                            ((PhotoWonder) mContext).openMaterialSecondary(mProductType);
                        }
                    }
                });
            } else {
                final DrawBrush brush = getBrush(i + index);
                views[i].setImageBitmap(brush.getIconBitmap());
                views[i].setVisibility(View.VISIBLE);
                if (i + index == selectedId) {
                    views[i].setSelected(true);
                    // Remembered so a later tap can clear this cell without rebinding the page.
                    selectedView = views[i];
                } else {
                    views[i].setSelected(false);
                }
                views[i].setLocked(brush.isLocked());
                views[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A locked brush does not move the selection, but the click listener is
                        // still called.
                        if (!brush.isLocked()) {
                            if (selectedView != null) {
                                selectedView.setSelected(false);
                            }
                            selectedView = v;
                            // With the add tile and brushes of ids 7 and 9, tapping id 9 stores 2.
                            selectedId = indexOfProduct(brush.getProductId());
                            v.setSelected(true);
                        }

                        if (clickListener != null) {
                            clickListener.clickBrush(brush);
                        }
                    }
                });
            }
        }
    }

    public int getBrushCount() {
        if (brushes != null) {
            return (hasAddItem ? brushes.size() + 1 : brushes.size());
        } else {
            return 0;
        }
    }

    /**
     * Linear search for the first matching product id, returning its display position, or -1 when
     * absent or no list is set.
     */
    public int indexOfProduct(int id) {
        if (brushes != null) {
            for (int i = 0; i < brushes.size(); ++i) {
                if (brushes.get(i).getProductId() == id) {
                    return (hasAddItem ? 1 : 0) + i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Removes the add-tile offset to get a list index. Out-of-range positions fall back to the
     * first brush, and an empty list gives null. setBrushes must have run first, since brushes is
     * read without a null check.
     */
    public DrawBrush getBrush(int position) {
        if (position - (hasAddItem ? 1 : 0) < brushes.size() && position - (hasAddItem ? 1 : 0) >= 0) {
            return brushes.get(position - (hasAddItem ? 1 : 0));
        }
        if (brushes.size() > 0) {
            return brushes.get(0);
        }
        return null;
    }

    /**
     * Slot i holds cell i of one inflated page, in layout order.
     */
    public class BrushPageHolder {
        private LockableView[] views = new LockableView[pageSize];

        public BrushPageHolder(View view) {
            views[0] = (LockableView) view.findViewById(R.id.j6);
            views[1] = (LockableView) view.findViewById(R.id.j7);
            views[2] = (LockableView) view.findViewById(R.id.j8);
            views[3] = (LockableView) view.findViewById(R.id.j9);
            views[4] = (LockableView) view.findViewById(R.id.j_);
            views[5] = (LockableView) view.findViewById(R.id.ja);
            views[6] = (LockableView) view.findViewById(R.id.jb);
            views[7] = (LockableView) view.findViewById(R.id.jc);
            views[8] = (LockableView) view.findViewById(R.id.jd);
            views[9] = (LockableView) view.findViewById(R.id.je);
            views[10] = (LockableView) view.findViewById(R.id.ri);
            views[11] = (LockableView) view.findViewById(R.id.rj);
        }

        public LockableView[] getViews() {
            return views;
        }
    }

    public void setClickListener(BrushClickListener listener) {
        this.clickListener = listener;
    }

    public static interface BrushClickListener {
        public void clickBrush(DrawBrush brush);
    }

    /**
     * Expects a display position; pages bound afterwards mark the matching cell.
     */
    public void setSelectedId(int id) {
        selectedId = id;
    }

    public int getSelectedId() {
        return selectedId;
    }
}
