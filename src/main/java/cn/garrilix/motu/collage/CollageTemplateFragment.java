/*
 * Shows collage templates from three groups (simple, 3:4 and 1:1) in one grid, with three tab
 * images that jump to each group's section. In manage mode, all three lists load one after another
 * on a background thread. If the task did not fail and returned three lists, they go to
 * onProductsLoaded on the UI thread; otherwise loading goes through the base class's loadProducts.
 * onProductsLoaded refills the three field lists that the adapter was built over, then clicks a
 * tab chosen from mProductType. Tab clicks scroll to the adapter's section start, and user
 * scrolling moves the selected tab to match the view type of the last visible item.
 */
package cn.garrilix.motu.collage;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import cn.garrilix.lib.ToastUtils;
import cn.garrilix.motu.material.activity.FragmentFactory;
import cn.garrilix.motu.material.activity.MaterialCenterListFragment;
import cn.garrilix.motu.material.activity.MaterialManagerActivity;
import cn.garrilix.motu.material.activity.ProductGridAdapter;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;

import com.baidu.photowonder.R;
import com.thirdsrc.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 拼图模板选择Fragment
 */
public class CollageTemplateFragment extends MaterialCenterListFragment implements View.OnClickListener {
    private ImageView tabSimple, tabOneOne, tabThreeFour;
    /**
     * Last state reported by onScrollStateChanged; 0 is AbsListView's idle state.
     */
    private int mScrollState;
    /**
     * Index into tabViews of the tab shown as selected; 0 simple, 1 three-four, 2 one-one.
     */
    private int currentTab = 0;
    private View[] tabViews = new View[3];

    // 简拼数据
    protected List<ProductInformation> simpleList = new ArrayList<ProductInformation>();
    /**
     * initAdapter hands these same list instances to the adapter, so onProductsLoaded refills them
     * in place instead of reassigning the fields.
     */
    protected List<ProductInformation> threeFourList = new ArrayList<ProductInformation>();
    protected List<ProductInformation> oneOneList = new ArrayList<ProductInformation>();

    /**
     * Packs every option into the argument Bundle; the product type is stored as its path string,
     * not the enum.
     */
    public static CollageTemplateFragment newInstance2(ProductType productType, boolean manageMode,
                                                       boolean fromEdit, boolean fromMaterialCenter, int supportNum, FragmentFactory.FragmentParam fragmentParam) {
        CollageTemplateFragment fragment = new CollageTemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("manage_mode", manageMode);
        bundle.putBoolean("from_edit", fromEdit);
        bundle.putString("product_type", productType.getPath());
        bundle.putInt("support_num", supportNum);
        bundle.putBoolean("from_material_center", fromMaterialCenter);
        bundle.putParcelable("fragment_param", fragmentParam);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        tabSimple = (ImageView) contentView.findViewById(R.id.lp);
        tabOneOne = (ImageView) contentView.findViewById(R.id.lr);
        tabThreeFour = (ImageView) contentView.findViewById(R.id.lq);
        tabSimple.setOnClickListener(this);
        tabOneOne.setOnClickListener(this);
        tabThreeFour.setOnClickListener(this);
        // Index order here (simple, three-four, one-one) differs from lookup order and must match
        // the indices onClick passes to setSelectedTab and the item view types the adapter
        // reports.
        tabViews[0] = tabSimple;
        tabViews[1] = tabThreeFour;
        tabViews[2] = tabOneOne;

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                CollageTemplateFragment.this.mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //通过最后一个item的type与状态与所处的tab比较。来确定是否改变所处的tab
                int lastItemType = adapter.getItemViewType(firstVisibleItem + visibleItemCount - 1);
                if (lastItemType != currentTab){
                    // Only while the list is moving; when idle, as after setSelection from a tab
                    // click, the clicked tab keeps its selection.
                    if (mScrollState != 0){
                        setSelectedTab(lastItemType);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        if (manageMode) { // 如果是管理界面
            if (gridView != null) {
                gridView.setMode(PullToRefreshBase.Mode.DISABLED);
            }

            // Reset to false in the continuation whether or not the task faulted.
            setLoading(true);
            Task.callInBackground(new Callable<List<List<ProductInformation>>>() {
                @Override
                public List<List<ProductInformation>> call() throws Exception {
                    // getActivity is called here on the background thread, once per load.
                    List<ProductInformation> simpleList = ProductUtils.loadCollageTemplates(
                            ProductType.JIGSAW_SIMPLE, getActivity(), supportNum, fromMaterialCenter);

                    List<ProductInformation> threeFourList = ProductUtils.loadCollageTemplates(
                            ProductType.JIGSAW_SIMPLE_3_4, getActivity(), supportNum, fromMaterialCenter);

                    List<ProductInformation> oneOneList = ProductUtils.loadCollageTemplates(
                            ProductType.JIGSAW_SIMPLE_1_1, getActivity(), supportNum, fromMaterialCenter);


                    // Order must match the simple, three-four, one-one parameter order of
                    // onProductsLoaded.
                    List<List<ProductInformation>> allList = new ArrayList<List<ProductInformation>>();

                    allList.add(simpleList);
                    allList.add(threeFourList);
                    allList.add(oneOneList);

                    return allList;
                }
            }).continueWith(new Continuation<List<List<ProductInformation>>, Object>() {
                @Override
                public Object then(Task<List<List<ProductInformation>>> task) throws Exception {
                    // Cleared before the fault check so the loading state ends even when loading
                    // threw; a faulted task is then dropped without further handling.
                    setLoading(false);
                    if (!task.isFaulted()) {
                        List<List<ProductInformation>> allList = task.getResult();

                        // Footer and placeholder are set only when the fragment was not opened
                        // from the material center.
                        if (!fromMaterialCenter) {
                            adapter.setFooterVisible(true);
                            adapter.setPlaceholderId(supportNum);
                        }

                        if (allList.size() == 3) {
                            onProductsLoaded(allList.get(0),
                                    allList.get(1),
                                    allList.get(2));
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

        } else {
            loadProducts();
        }
    }

    @Override
    protected void initAdapter() {
        adapter = new ProductGridAdapter((BaseWonderFragmentActivity)getActivity(),
                simpleList, threeFourList, oneOneList, itemLayoutResId);
    }

    @Override
    protected void onProductsLoaded(List<ProductInformation> simpleList,
                                    List<ProductInformation> threeFourList, List<ProductInformation> oneOneList) {
        super.onProductsLoaded(simpleList, threeFourList, oneOneList);
        // getActivity is null once the fragment is detached, so views are left alone then.
        if (getActivity() != null) {
            // 禁止刷新
            gridView.setMode(PullToRefreshBase.Mode.DISABLED);
            markCacheState();

            // Clear before addAll so a repeated load replaces the old entries instead of appending
            // duplicates.
            this.simpleList.clear();
            this.threeFourList.clear();
            this.oneOneList.clear();
            this.simpleList.addAll(simpleList);
            this.threeFourList.addAll(threeFourList);
            this.oneOneList.addAll(oneOneList);
            if (isEmpty()) { // 没数据
                showEmptyView(true);

                if (userVisible && manageMode) {
                    // The manage control is enabled only when the adapter still reports items.
                    boolean show = getAdapterCount() > 0;
                    ((MaterialManagerActivity) getActivity()).setManageEnabled(show);
                }
            } else {
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);

                // Prefers the tab for the requested type, then falls back in a fixed order.
                // Because isEmpty was false, the last fallback list is non-empty whenever the
                // first two are empty. Example: JIGSAW_SIMPLE_1_1 with empty one-one and simple
                // lists clicks the three-four tab. callOnClick runs onClick, so scrolling and
                // selection happen as on a tap.
                if (mProductType.equals(ProductType.JIGSAW_SIMPLE)) {
                    if (this.simpleList.size() > 0) {
                        tabSimple.callOnClick();
                    } else if (this.threeFourList.size() > 0){
                        tabThreeFour.callOnClick();
                    } else {
                        tabOneOne.callOnClick();
                    }
                } else if (mProductType.equals(ProductType.JIGSAW_SIMPLE_3_4)) {
                    if (this.threeFourList.size() > 0) {
                        tabThreeFour.callOnClick();
                    } else if (this.simpleList.size() > 0) {
                        tabSimple.callOnClick();
                    } else {
                        tabOneOne.callOnClick();
                    }
                } else if (mProductType.equals(ProductType.JIGSAW_SIMPLE_1_1)) {
                    if (this.oneOneList.size() > 0) {
                        tabOneOne.callOnClick();
                    } else if (this.simpleList.size() > 0) {
                        tabSimple.callOnClick();
                    } else {
                        tabThreeFour.callOnClick();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        boolean success = false;
        // Each tab id maps to a product type and tab index; the selected tab changes only if that
        // section exists, otherwise a toast is shown.
        switch (v.getId()) {
            case R.id.lr:
                success = scrollToProductType(ProductType.JIGSAW_SIMPLE_1_1);
                if (success) {
                    setSelectedTab(2);
                }
                break;
            case R.id.lp:
                success = scrollToProductType(ProductType.JIGSAW_SIMPLE);
                if (success) {
                    setSelectedTab(0);
                }
                break;
            case R.id.lq:
                success = scrollToProductType(ProductType.JIGSAW_SIMPLE_3_4);
                if (success) {
                    setSelectedTab(1);
                }
                break;
        }
        if (!success) {
            ToastUtils.showLongRes(R.string.d7);
        }
    }

    /**
     * 滚动到某个类型的模板，找到该类型时返回true
     */
    private boolean scrollToProductType(ProductType productType) {
        boolean success = false;
        // Any adapter that is not a ProductGridAdapter leaves success false, which makes onClick
        // show the toast.
        if (adapter instanceof ProductGridAdapter) {
            // findSectionStart gives -1 when the type has no section in the grid.
            int selection = ((ProductGridAdapter) adapter).findSectionStart(productType);
            if (selection != -1) {
                gridView.setAdapter(adapter);
                gridView.getRefreshableView().setSelection(selection);
                success = true;
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * A position outside 0 to 2 clears every tab's selection but is still stored in currentTab.
     */
    public void setSelectedTab(int position) {
        currentTab = position;
        for (int i = 0 ; i < tabViews.length ; i++) {
            if (position == i) {
                tabViews[i].setSelected(true);
            } else {
                tabViews[i].setSelected(false);
            }
        }
    }

    @Override
    protected boolean isEmpty() {
        // Empty only when all three lists are empty together.
        return (simpleList.size() + threeFourList.size() + oneOneList.size()) == 0;
    }
}
