/*
 * Builds a horizontal strip of camera filter thumbnails, tracks which filter is selected and
 * reports each selection to a listener. The constructor must run createItems, addFilterViews and
 * restoreSelection in that order, because the views are built from the item list and restoring
 * looks them up by label. Clicks, next/previous stepping and restore all pass through selectItem.
 * It creates the item's GPU filter, highlights its view and scrolls to it, notifies the listener,
 * and saves the item's list index in default shared preferences. A rotation step sets how the
 * thumbnails are turned and spaced.
 */
package cn.garrilix.gpucamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.garrilix.camera.FilterView;
import cn.garrilix.camera.ui.FilterHorizontalScrollView;
import cn.garrilix.lib.logging.DensityUtils;
import cn.garrilix.lib.logging.UiLockManager;

import com.baidu.photowonder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.d;

public class FilterManager {

    public static interface FilterSelectListener {

        /**
         * 滤镜选择回调
         * @param item 滤镜
         */
        public void onFilterSelected(final FilterItem item);
    }

    /**
     * When true, the constructor starts on the first item without reading the saved index; clicks
     * still save through selectItem.
     */
    private boolean noPersist;

    private Context mContext;

    /**
     * Set to an entry of items by the constructor; next/previous stepping and the saved preference
     * use its position in that list.
     */
    private FilterItem currentItem;

    private FilterHorizontalScrollView scrollView;

    /**
     * Keyed by item label, so each label must be unique or a later view replaces an earlier one.
     */
    private Map<String, FilterView> filterViews;

    private FilterSelectListener listener;

    private List<FilterItem> items;

    /**
     * Counted in quarter turns: even values give the upright single-width layout and odd values
     * the sideways one; the starting 4 means 0 degrees, upright.
     */
    private int rotation = 4;

    /**
     * True only when the last rotation change switched between even and odd steps; applyRotation
     * rewrites the side margins only then.
     */
    private boolean needsMargin = false;

    /**
     * While false, selectItem does nothing: no filter is created, the listener is not called and
     * nothing is saved.
     */
    private boolean clickable = true;

    /**
     * 是否可点击
     * @return 是否可点击
     */
    public boolean isClickable() {
        return this.clickable;
    }

    /**
     * 设定可点击
     * @param value 可否
     */
    public void setClickable(final boolean value) {
        this.clickable = value;
    }

    /**
     * 构造
     * @param context Context
     * @param scrollView 滤镜ScrollView
     * @param listener 监听器
     */
    public FilterManager(final Context context, final FilterHorizontalScrollView scrollView, final FilterSelectListener listener) {
        this(false, context, scrollView, listener);
    }

    /**
     * 构造
     * @param noPersist 是否不恢复已保存的滤镜
     * @param context 滤镜Context
     * @param scrollView 滤镜scrollView
     * @param listener 监听器
     */
    public FilterManager(final boolean noPersist, final Context context,
                         final FilterHorizontalScrollView scrollView, final FilterSelectListener listener) {
        this.noPersist = noPersist;
        this.mContext = context;
        this.scrollView = scrollView;
        this.listener = listener;
        // addFilterViews reads items, and restoreSelection looks up the views that addFilterViews
        // registers.
        this.createItems(mContext);
        this.addFilterViews(scrollView);
        this.restoreSelection();
    }

    private void restoreSelection() {
        // Before Ice Cream Sandwich, or with noPersist, the first item becomes current without
        // selectItem, so no filter is created and the listener is not told here.
        if (this.noPersist || Build.VERSION.SDK_INT <  Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.currentItem = this.items.get(0);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The stored value is what selectItem last wrote, an index into items, so it depends
            // on the order built in createItems.
            int selectedFilterIndex = prefs.getInt("saved_camera_filter", -1);
            if (selectedFilterIndex == -1) {
                // With nothing saved yet, index 1 is used: the second entry, "SmoothSpeedup", not
                // the unfiltered first one.
                selectedFilterIndex = 1;
            }
            this.currentItem = this.items.get(selectedFilterIndex);
            this.selectItem(currentItem);
        }
        // This only tells the scroll view which index to start at; highlighting and scrolling
        // happen in selectFilterView.
        FilterView currentView = this.filterViews.get(this.currentItem.label);
        this.scrollView.setDefaultIndex(currentView.getIndex());
    }

    /**
     * Clears every highlight first so that one thumbnail is shown as selected, then scrolls to it.
     */
    private void selectFilterView(final boolean animated) {
        if (this.currentItem != null) {
            this.deselectAll();

            FilterView currentView = this.filterViews.get(this.currentItem.label);
            currentView.setSelected(true);
            this.scrollView.scrollToIndex(currentView.getIndex(), animated);
        }
    }

    /**
     * 恢复
     */
    public void onResume() {
        // Below Ice Cream Sandwich every resume resets to the first item and notifies the
        // listener, matching restoreSelection's choice for those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.currentItem = items.get(0);
            this.selectItem(currentItem);
        }
        this.scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * 根据标识创建{@link d}
     * @param context Context
     * @param label 标识
     * @return 滤镜
     */
    public static d createFilter(final Context context, final String label) {
        // Each known label is passed unchanged to the same factory call; null and unknown labels
        // fall back to "original". Labels such as "justsmooth" and "lakepath" are accepted here
        // but have no entry in createItems.
        if (label == null || label.equals("original")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "original");
        } else if (label.equals("lomopath")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "lomopath");
        } else if (label.equals("qiu_se")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "qiu_se");
        } else if (label.equals("hei_bai")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "hei_bai");
        } else if (label.equals("hui_yi")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "hui_yi");
        } else if (label.equals("fu_gu")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "fu_gu");
        } else if (label.equals("liu_nian")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "liu_nian");
        } else if (label.equals("louguang2")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "louguang2");
        } else if (label.equals("dianapath")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "dianapath");
        } else if (label.equals("lakepath")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "lakepath");
        } else if (label.equals("SmoothSpeedup")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "SmoothSpeedup");
        } else if (label.equals("cmeibai_smooth_speedup")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "cmeibai_smooth_speedup");
        } else if (label.equals("ctianmei_smooth_speedup")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "ctianmei_smooth_speedup");
        } else if (label.equals("cllomo_smooth_speedup")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "cllomo_smooth_speedup");
        } else if (label.equals("cqingxin_smooth_speedup")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "cqingxin_smooth_speedup");
        } else if (label.equals("clrixi_smooth_speedup")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "clrixi_smooth_speedup");
        } else if (label.equals("clweimei_smooth_speedup")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "clweimei_smooth_speedup");
        } else if (label.equals("clvivid_smooth_speedup")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "clvivid_smooth_speedup");
        } else if (label.equals("clfugu_smooth_speedup")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "clfugu_smooth_speedup");
        } else if (label.equals("justsmooth")) {
            return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "justsmooth");
        }
        return jp.co.cyberagent.android.gpuimage.a.a_2.bi(context, "original");
    }

    /**
     * 滤镜列表
     * @param context Context
     */
    private void createItems(final Context context) {
        // This order sets each filter's index for the strip, for next/previous stepping and for
        // the saved preference, so reordering changes which filter a saved index restores. Every
        // item starts with a null filter, filled in later by selectItem.
        this.items = new ArrayList<FilterItem>();

        FilterItem item = new FilterItem("original", context.getString(R.string.nc), R.drawable.m3, null);
        this.items.add(item);

        item = new FilterItem("SmoothSpeedup",context.getString(R.string.fh), R.drawable.lx, null);
        this.items.add(item);

        item = new FilterItem("cmeibai_smooth_speedup",context.getString(R.string.fj), R.drawable.lt, null);
        this.items.add(item);

        item = new FilterItem("ctianmei_smooth_speedup",context.getString(R.string.fm), R.drawable.m2, null);
        this.items.add(item);

        item = new FilterItem("cllomo_smooth_speedup",context.getString(R.string.fi), R.drawable.m0, null);
        this.items.add(item);

        item = new FilterItem("cqingxin_smooth_speedup",context.getString(R.string.fk), R.drawable.lv, null);
        this.items.add(item);

        item = new FilterItem("clrixi_smooth_speedup",context.getString(R.string.fl), R.drawable.lz, null);
        this.items.add(item);

        item = new FilterItem("clfugu_smooth_speedup",context.getString(R.string.lw), R.drawable.m1, null);
        this.items.add(item);

        item = new FilterItem("clweimei_smooth_speedup",context.getString(R.string.fo), R.drawable.lu, null);
        this.items.add(item);

        item = new FilterItem("clvivid_smooth_speedup",context.getString(R.string.fn), R.drawable.ls, null);
        this.items.add(item);

        item = new FilterItem("qiu_se", context.getString(R.string.jj), R.drawable.lw, null);
        this.items.add(item);

        item = new FilterItem("fu_gu", context.getString(R.string.fg), R.drawable.lo, null);
        this.items.add(item);

        item = new FilterItem("lomopath", context.getString(R.string.h1), R.drawable.lr, null);
        this.items.add(item);

        item = new FilterItem("hui_yi", context.getString(R.string.g0), R.drawable.lq, null);
        this.items.add(item);

        item = new FilterItem("hei_bai", context.getString(R.string.fy), R.drawable.lp, null);
        this.items.add(item);
    }

    /**
     * 设置滤镜监听器
     * @param listener 监听器
     */
    public void setListener(final FilterSelectListener listener) {
        this.listener = listener;
    }

    private void applyRotation() {
        // Nothing happens unless the a_2.cCp flag is set; setRotateDirection checks the same flag.
        if (jp.co.cyberagent.android.gpuimage.camera.a_2.cCp) {
            boolean isSingleWidth = (this.rotation % 2 == 0);
            scrollView.setPortrait(isSingleWidth);

            // Rotate
            float angle = (this.rotation % 4) * 90;

            // Add margin
            int addMarginPx = DensityUtils.dipToPx(8.0F);
            // Each side gets 8 dp when upright and 16 dp when sideways, e.g. rotation 1 turns
            // every thumbnail 90 degrees and gives it 16 dp margins.
            if (!isSingleWidth) {
                addMarginPx = addMarginPx * 2;
            }
            // Apply
            for (String key : this.filterViews.keySet()) {
                View view = this.filterViews.get(key);
                // The angle is (rotation % 4) * 90, so steps 4 and 0 both mean 0 degrees and 3
                // means 270.
                view.setRotation(angle);

                // Margins are rewritten only after a parity change; otherwise the margins set
                // earlier stay.
                if (this.needsMargin) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                    lp.leftMargin = addMarginPx;
                    lp.rightMargin = addMarginPx;
                    view.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * 设定旋转方向
     * @param rotation 旋转值
     */
    public void setRotateDirection(final int rotation) {
        if (jp.co.cyberagent.android.gpuimage.camera.a_2.cCp) {
            // Compares the parity of the old and new step, e.g. 4 to 1 switches upright to
            // sideways and sets needsMargin, while 1 to 3 leaves it false.
            if (this.rotation % 2 != rotation % 2) {
                this.needsMargin = true;
            } else {
                this.needsMargin = false;
            }
            this.rotation = rotation;
            this.applyRotation();
        }
    }

    private void addFilterViews(final FilterHorizontalScrollView scrollView) {
        LinearLayout ll = scrollView.getLinearLayout();
        this.filterViews = new HashMap<String, FilterView>();

        LayoutInflater inflater = (LayoutInflater) scrollView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0 ; i < this.items.size() ; i++) {
            final FilterItem item = this.items.get(i);
            // The tag and index of each thumbnail equal its position in items, the same index that
            // selectItem saves and restoreSelection reads.
            FilterView filterView = (FilterView) inflater.inflate(R.layout.cf, null);
            filterView.setIcon(item.iconId);
            filterView.setText(item.name);
            filterView.setTag(Integer.valueOf(i));
            filterView.setIndex(i);
            ll.addView(filterView);

            this.filterViews.put(item.label, filterView);

            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Clicks are dropped while UiLockManager reports a lock, and a click on the
                    // current filter does nothing, so the filter is not rebuilt and the listener
                    // is not told again.
                    if (!UiLockManager.isLocked()) {
                        if (FilterManager.this.currentItem == null || item == null ||
                                !FilterManager.this.currentItem.label.equals(item.label)) {
                            selectItem(item);
                        }
                    }
                }
            });
        }

        // The strip starts faded out; selectNext and selectPrevious fade it in.
        scrollView.fadeOut(false);
    }

    private void selectItem(final FilterItem item) {
        if (this.isClickable()) {
            // A new filter is built on every selection rather than reusing the one already on the
            // item.
            item.gpuFilter = createFilter(mContext, item.label);
            this.currentItem = item;
            // The scroll is animated only for even, upright rotation steps.
            this.selectFilterView(this.rotation % 2 == 0);
            if (this.listener != null) {
                this.listener.onFilterSelected(item);
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            // commit writes synchronously; the value is the item's position in items, which
            // restoreSelection reads back.
            editor.putInt("saved_camera_filter", this.items.indexOf(this.currentItem)).commit();
        }
    }

    /**
     * 滤镜是否显示
     * @return 结果
     */
    public boolean isScrollViewShown() {
        return this.scrollView.isShown();
    }

    /**
     * @return 返回toShown状态
     */
    public boolean toggleScrollView() {
        // Returns the state after toggling: true when the strip was hidden and is now being shown.
        boolean toShown = true;
        if (this.scrollView.isShown()) {
            this.scrollView.hideWithAnimation(true);
            toShown = false;
        } else {
            this.scrollView.showWithAnimation(true);
        }
        return toShown;
    }

    private void deselectAll() {
        for (Map.Entry<String, FilterView> e : this.filterViews.entrySet()) {
            e.getValue().setSelected(false);
        }
    }

    /**
     * 选择下一个
     */
    public void selectNext() {
        int index = this.items.indexOf(this.currentItem);
        // Wraps around, e.g. with the 15 items built here, index 14 goes to 0.
        if (index == this.items.size() - 1) {
            index = 0;
        } else {
            index = (index + 1);
        }
        // The strip is faded in for the change and then scheduled to hide again.
        this.scrollView.fadeIn(false);
        this.selectItem(this.items.get(index));
        this.scrollView.scheduleAutoHide();
    }

    /**
     * 选择上一个
     */
    public void selectPrevious() {
        int index = this.items.indexOf(this.currentItem);
        // Wraps the other way: index 0 goes to the last item, 14.
        if (index == 0) {
            index = this.items.size() - 1;
        } else {
            index = (index - 1);
        }
        this.scrollView.fadeIn(false);
        this.selectItem(this.items.get(index));
        this.scrollView.scheduleAutoHide();
    }

    /**
     * Manager释放
     */
    public void release() {
        // After release the manager must not be used: scrollView is null and the lists are empty,
        // so later calls that touch them fail.
        this.scrollView = null;
        this.listener = null;
        this.items.clear();
        this.filterViews.clear();
    }
}
