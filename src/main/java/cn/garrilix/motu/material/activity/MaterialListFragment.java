/*
 * Shows a grid of material products of one type. Normally they are fetched page by page from a
 * server through ProductListRequest; in manage mode they are read from local storage through
 * ProductUtils. onCreate reads the arguments packed by newInstance. onCreateView inflates the
 * layout once, builds the grid, listeners and adapter, then calls refresh, which runs loadData.
 * Both load paths end in appendProducts, which fills the products list shared with the adapter,
 * moves the page index forward and turns load-more on or off. A select mode, switched by listeners
 * that bindActivity installs on the manager activity, lets the user pick items and delete them
 * from the manage bar.
 */
package cn.garrilix.motu.material.activity;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.collage.CollageUtils;
import cn.garrilix.motu.material.activity.a.MaterialTabFragment;
import cn.garrilix.motu.material.activity.widget.MaterialItemWidget;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.request.BaseRequest;
import cn.garrilix.motu.material.request.BaseResponse;
import cn.garrilix.motu.material.request.ProductListRequest;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.AppInfo;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;

import com.baidu.photowonder.R;
import com.thirdsrc.pulltorefresh.library.PullToRefreshBase;
import com.thirdsrc.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class MaterialListFragment extends LoadingFragment {
    /**
     * from_material_center and support_num are not stored here, so onCreate reads them as false
     * and 0, the Bundle defaults.
     */
    public static MaterialListFragment newInstance(ProductType productType, boolean manageMode, boolean isFullPhoto, FragmentFactory.FragmentParam param) {
        MaterialListFragment fragment = new MaterialListFragment();
        Bundle args = new Bundle();
        args.putBoolean("manage_mode", manageMode);
        args.putBoolean("from_edit", isFullPhoto);
        args.putString("product_type", productType.getPath());
        args.putParcelable("fragment_param", param);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取该Fragment所展示的产品类型.
     */
    public ProductType getProductType() {
        // Reads the type from the arguments on every call and overwrites mProductType. Without
        // arguments it returns the last value set, which is ALL at first.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mProductType = ProductUtils.getTypeByName(bundle.getString("product_type"));
        }
        return mProductType;
    }

    /**
     * Like getProductType, re-reads the flag from the arguments and overwrites the field each
     * time.
     */
    public boolean isManageMode() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            manageMode = bundle.getBoolean("manage_mode");
        }
        return manageMode;
    }

    public boolean isLoaded() {
        return loaded;
    }

    protected PullToRefreshGridView gridView;
    protected MaterialItemAdapter adapter;

    /**
     * Passed by reference to the adapter in initAdapter, so whatever is added here or cleared here
     * is what the grid shows after notifyDataSetChanged.
     */
    protected List<ProductInformation> products = new ArrayList<>();
    /**
     * Grid position restored after each append. A pull-to-load-more sets it to the item count, and
     * refresh sets it to 0.
     */
    private int savedPosition;
    /**
     * Counts pages received while the server still reported more. Requests ask for pageIndex + 1,
     * so the first request is for page 1.
     */
    private int pageIndex = 0;
    /**
     * Items per page; onCreate replaces it with the fragment parameter's getApiLevel value when a
     * parameter is present.
     */
    private int pageSize = 21;

    private int layoutResId = R.layout.bw;
    protected int itemLayoutResId = R.layout.da;

    protected boolean manageMode;
    protected boolean fromMaterialCenter;
    protected String fragmentName;

    protected boolean loaded = false;
    protected boolean userVisible;
    /**
     * Set once the views are built. refresh does nothing before then, and onCreateView uses it to
     * build the views only once per instance.
     */
    private boolean viewInitialized;

    protected int supportNum;
    protected ProductType mProductType = ProductType.ALL;

    private View manageBar;
    private Button manageButton;
    protected boolean selectMode;
    private List<ProductInformation> selectedItems;

    public MaterialListFragment() {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before the arguments are read, so a fragment without arguments is never in manage
        // mode.
        manageMode = false;

        Bundle args = getArguments();
        if (args != null) {
            manageMode = args.getBoolean("manage_mode");
            fromEdit = args.getBoolean("from_edit");
            fromMaterialCenter = args.getBoolean("from_material_center");
            mProductType = ProductUtils.getTypeByName(args.getString("product_type"));
            supportNum = args.getInt("support_num");

            // When a fragment parameter is present, it supplies the log tag, name, page size and
            // both layouts, replacing the defaults above.
            FragmentFactory.FragmentParam fragmentParam = args.getParcelable("fragment_param");
            if (fragmentParam != null) {
                logTag = fragmentParam.getTitle();
                fragmentName = fragmentParam.getFragmentName();
                pageSize = fragmentParam.getApiLevel();
                layoutResId = fragmentParam.getLayoutId();
                itemLayoutResId = fragmentParam.getItemLayoutId();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view survives view recreation, so returning to this fragment reuses the same
        // hierarchy instead of inflating it again.
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(layoutResId, container, false);
        }
        if (!viewInitialized) {
            // release drops any old adapter and empties products before the first build, so
            // initView and the first load start from an empty list.
            release();

            initLoadingViews();
            initView();
            viewInitialized = true;
            // refresh has to come after viewInitialized is set, because refresh does nothing until
            // then.
            refresh();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept so that loadLocalProducts and the subclass update the manager activity's button
        // only for the page on screen, apart from the listed exceptions.
        userVisible = isVisibleToUser;
    }

    protected void initView() {
        gridView = (PullToRefreshGridView) contentView.findViewById(R.id.la);

        gridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        //去掉长按出现的蓝色遮罩
        gridView.setScrollingWhileRefreshingEnabled(false);

        // The two listeners act the same way. In select mode a tap toggles the product's
        // selection, keeps selectedItems in step and redraws; otherwise the tap goes to the cell's
        // widget. A tap on the footer in select mode has no product and is ignored.
        if (mProductType.isSimpleJigsaw()) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The adapter's getView sets this tag; cells without a MaterialItemWidget
                    // under it are ignored.
                    View tag = (View) view.getTag(R.id.w);
                    if (tag instanceof MaterialItemWidget) {
                        if (selectMode) {
                            ProductInformation item = adapter.getProduct(position);
                            if (item != null) {
                                if (item.isSelected()) {
                                    item.setSelected(false);
                                    selectedItems.remove(item);
                                }
                                else {
                                    item.setSelected(true);
                                    selectedItems.add(item);
                                }
                                updateManageBar();
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            ((MaterialItemWidget) tag).onActionClick(fromEdit);
                        }
                    }
                }
            });
        }
        else {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    View tag = (View) view.getTag(R.id.w);
                    if (tag instanceof MaterialItemWidget) {
                        if (selectMode) {
                            ProductInformation item = adapter.getProduct(position);
                            if (item == null) {
                                return;
                            }
                            if (item.isSelected()) {
                                item.setSelected(false);
                                selectedItems.remove(item);
                            }
                            else {
                                item.setSelected(true);
                                selectedItems.add(item);
                            }
                            updateManageBar();
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            ((MaterialItemWidget) tag).onActionClick(fromEdit);
                        }
                    }
                }
            });
        }

        // The adapter must exist before setAdapter; it shares this fragment's products list.
        initAdapter();
        gridView.setAdapter(adapter);


        manageBar = contentView.findViewById(R.id.lb);
        // The manage bar stays hidden until select mode is entered; updateManageBar controls it
        // after that.
        manageBar.setVisibility(View.GONE);
        manageButton = (Button) contentView.findViewById(R.id.lc);
        // Deletes every selected item through the adapter, clears the selection and asks the
        // manager activity to go back. Then, in manage mode, it enables or disables management
        // depending on whether any products remain. The cast assumes the host activity is a
        // MaterialManagerActivity.
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.deleteProducts(selectedItems);
                }
                selectedItems.clear();

                ((MaterialManagerActivity) getActivity()).onBackClick();
                if (isEmpty()) {
                    showEmptyView(true);
                    if (manageMode) {
                        ((MaterialManagerActivity) getActivity()).setManageEnabled(false);
                    }
                }
                else {
                    if (manageMode) {
                        ((MaterialManagerActivity) getActivity()).setManageEnabled(true);
                    }
                }
            }
        });

        // Pull-from-end asks for the next page. The current count is saved first so appendProducts
        // can scroll back near where the user was.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> gridViewPullToRefreshBase) {
                if (products != null) {
                    savedPosition = products.size();
                }
                loadData();
            }
        });
    }

    protected boolean isEmpty() {
        return products.size() == 0;
    }

    protected void initAdapter() {
        adapter = new MaterialItemAdapter((BaseWonderFragmentActivity) getActivity(), products, itemLayoutResId);

        // Simple-jigsaw and joint-jigsaw items get a fixed cell size worked out by CollageUtils
        // for the current activity.
        if (mProductType.isSimpleJigsaw() || mProductType == ProductType.JIGSAW_JOINT) {
            Point size = CollageUtils.getItemSize(getActivity(), mProductType);
            adapter.setItemSize(size.x, size.y);
        }
    }

    /**
     * Once these listeners are installed, the manager activity's edit and normal buttons switch
     * this fragment's select mode on and off.
     */
    public void bindActivity(MaterialManagerActivity activity) {
        activity.setEditModeListener(new MaterialManagerActivity.EditModeListener() {
            @Override
            public void onClicked() {
                enterSelectMode();
            }
        });

        activity.setNormalModeListener(new MaterialManagerActivity.NormalModeListener() {
            @Override
            public void onClicked() {
                exitSelectMode();
            }
        });
    }

    @Override
    public void refresh() {
        if (viewInitialized) {
            // A refresh restarts at the top and sets showLoading, so the first load shows the full
            // loading view.
            savedPosition = 0;

            showLoading = true;
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void release() {
        // Drops the adapter and empties the shared list, so nothing from an earlier load survives
        // into the next build or past onDestroy.
        adapter = null;
        if (products != null) {
            products.clear();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            ImageView spinner = (ImageView) loadingView.findViewById(R.id.li);
            // The cast assumes the spinner's drawable is an AnimationDrawable; a spinner with no
            // drawable just skips the animation.
            AnimationDrawable animation = (AnimationDrawable) spinner.getDrawable();
            if (animation != null) {
                spinner.setImageDrawable(animation);
                animation.start();
            }
        }
        else {
            AnimationDrawable animation = (AnimationDrawable) ((ImageView) loadingView.findViewById(R.id.li)).getDrawable();
            if (animation != null) {
                animation.stop();
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void loadData() {
        if (manageMode) {
            // Local products are loaded whole, so paging by pull is turned off.
            gridView.setMode(PullToRefreshBase.Mode.DISABLED);
            loadLocalProducts();
        }
        else {
            loadProducts();
        }
    }

    protected void loadProducts() {
        if (getActivity() == null) {
            return;
        }

        // showLoading is used up here, so only the first request after a refresh shows the loading
        // view; later pages rely on the pull indicator.
        if (showLoading) {
            setLoading(true);
            showLoading = false;
        }

        // Label for the analytics event, made of the type's path and the current language.
        final String productOperation = mProductType.getPath() + "_" + AppInfo.getInstance().getLanguage();
        // A type whose flag is 11 is requested with a support number of 0; every other type sends
        // supportNum.
        int supportNumParam = mProductType.getFlag() != 11 ? supportNum : 0;
        int flag = mProductType.getFlag();
        // All simple-jigsaw types are requested with the same fixed flag, and their response is
        // read as a JigsawListResponse below.
        if (mProductType.isSimpleJigsaw()) {
            flag = 5156;
        }
        ProductListRequest request = new ProductListRequest(flag, pageSize, pageIndex + 1, supportNumParam);
        request.execute(getActivity(), new BaseRequest.ResponseCallback() {
            @Override
            public void onResult(BaseResponse response) {
                // The response can arrive after the user has left, so nothing is touched once the
                // activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // The pull indicator and loading view are stopped for success and failure alike.
                gridView.onRefreshComplete();
                setLoading(false);

                if (response.mStatus == 0) {
                    UmengCount.onEventEnd(getActivity(), "素材中心-拉取素材列表", productOperation);
                    if (mProductType.isSimpleJigsaw()) {
                        // Simple-jigsaw responses carry three separate lists and go to
                        // onProductsLoaded, which does nothing in this class, so only a subclass
                        // that overrides it will show them.
                        ProductListRequest.JigsawListResponse jigsawListResponse = (ProductListRequest.JigsawListResponse) response;
                        onProductsLoaded(jigsawListResponse.getSimpleList(), jigsawListResponse.getSimple34List(), jigsawListResponse.getSimple11List());
                    }
                    else {
                        ProductListRequest.ProductListResponse productListResponse = (ProductListRequest.ProductListResponse) response;
                        appendProducts(productListResponse.getItems(), productListResponse.hasMore());
                    }
                }
                else {
                    UmengCount.onEventEnd(getActivity(), "素材中心-拉取素材列表", productOperation);
                    // If nothing has been shown yet, a failure brings up the empty view. If items
                    // are already listed, they stay and a toast is shown.
                    if (products == null || products.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        ToastUtils.showLongRes(R.string.hs);
                    }
                }
            }
        });
    }

    /**
     * Does nothing here; subclasses override it to handle the three simple-jigsaw lists.
     */
    protected void onProductsLoaded(List<ProductInformation> simpleJigsawList, List<ProductInformation> simpleJigsaw34List, List<ProductInformation> simpleJigsaw11List) {
    }

    private void loadLocalProducts() {
        List<ProductInformation> products = ProductUtils.loadProducts(mProductType, false, getActivity());
        if (products.size() == 0) {
            // 显示空界面
            showEmptyView(true);
            // The manager's button is updated only in manage mode, and only when this page is
            // visible or its type is bubble, mosaic or scrawl.
            if ((userVisible || mProductType == ProductType.BUBBLE || mProductType == ProductType.MOSAIC || mProductType == ProductType.SCRAWL) && manageMode) {
                // The adapter count includes the footer cell, so it can be 1 even with no products
                // loaded.
                boolean hasItems = getAdapterCount() > 0;
                ((MaterialManagerActivity) getActivity()).setManageEnabled(hasItems);
            }
        }
        else {
            appendProducts(products, false);
        }
    }

    /**
     * Does nothing once the activity is gone. Otherwise it appends, updates paging, marks the type
     * as loaded and restores the scroll position.
     */
    protected void appendProducts(List<ProductInformation> newProducts, boolean hasMore) {
        if (getActivity() == null) {
            return;
        }

        products.addAll(newProducts);
        // Example with the default page size of 21: after a load-more that started at 42 items,
        // savedPosition becomes 42 − 7 = 35, a little above the first new item. A refresh leaves
        // it at 0, and an empty page leaves it unchanged.
        if (newProducts.size() > 0 && savedPosition != 0) {
            savedPosition -= (pageSize / 3);
        }
        // hasMore moves the page index forward and enables pull-from-end for the next page; a last
        // page turns pulling off.
        if (hasMore) {
            pageIndex++;
            gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        else {
            gridView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        markCacheState();

        adapter.notifyDataSetChanged();
        // The adapter is set again before setSelection so the grid rebuilds and then jumps to the
        // saved position.
        gridView.setAdapter(adapter);
        gridView.getRefreshableView().setSelection(savedPosition);
        emptyView.setVisibility(View.GONE);

        if (mProductType.isDecoration() || mProductType.isFrame()) {
            List<ProductInformation> tmpProducts = new ArrayList<ProductInformation>();
            for (ProductInformation product : products) {
                if (product.mState == ProductInformation.ProductState.QUERY_LOADING) {
                    tmpProducts.add(product);
                }
            }
        }
    }

    public int getAdapterCount() {
        // Counts the footer cell too, and is 0 before an adapter exists.
        return adapter != null ? adapter.getCount() : 0;
    }

    public void enterSelectMode() {
        this.selectMode = true;
        if (adapter != null) {
            adapter.setSelectMode(selectMode);
        }

        updateManageBar();
    }

    /**
     * Unlike setSelectMode, leaving select mode here also empties selectedItems, so the next
     * selection starts fresh.
     */
    public void exitSelectMode() {
        this.selectMode = false;
        if (adapter != null) {
            adapter.setSelectMode(selectMode);
        }
        selectedItems.clear();

        updateManageBar();
    }

    /**
     * Changes the mode without touching selectedItems, so earlier selections stay in the list.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (adapter != null) {
            adapter.setSelectMode(this.selectMode);
        }

        updateManageBar();
    }

    private void updateManageBar() {
        // Before initView runs, the manage bar and button are still null.
        if (!viewInitialized) {
            return;
        }

        if (!selectMode) {
            manageBar.setVisibility(View.GONE);
        }
        else {
            manageBar.setVisibility(View.VISIBLE);
            // With nothing selected, the delete button cannot be clicked and uses a different
            // background.
            if (selectedItems.size() == 0) {
                manageButton.setClickable(false);
                manageButton.setBackgroundResource(R.drawable.vd);
            }
            else {
                manageButton.setClickable(true);
                manageButton.setBackgroundResource(R.drawable.ea);
            }
        }
    }

    /**
     * 更新缓存状态
     */
    protected void markCacheState() {
        //    当前产品类型的资源已加载过，重置数字
        loaded = true;

        // 改变当前新品的个数
        if (getParentFragment() instanceof MaterialTabFragment) {
            // The new-item count is reset only when this list's type matches the parent's current
            // type. For simple jigsaw, the counts of all three simple variants are reset too. The
            // parent's tabs are refreshed either way.
            String path = ((MaterialTabFragment) getParentFragment()).getProductType().getPath();
            if (path.equals(mProductType.getPath())) {
                AppSettings.setProductCount(path, 0);
                // 特殊处理Simple拼图
                if (mProductType.isSimpleJigsaw()) {
                    AppSettings.setProductCount(ProductType.JIGSAW_SIMPLE.getPath(), 0);
                    AppSettings.setProductCount(ProductType.JIGSAW_SIMPLE_3_4.getPath(), 0);
                    AppSettings.setProductCount(ProductType.JIGSAW_SIMPLE_1_1.getPath(), 0);
                }
            }
            ((MaterialTabFragment) getParentFragment()).refreshTabs();
        }
        else if (getParentFragment() == null) {
            // Without a parent fragment, this type's count is reset directly.
            AppSettings.setProductCount(mProductType.getPath(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the cells on resume so that item states changed while the fragment was paused
        // are shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the empty-view stub on first use and toggles the inflated view after that. The
     * subclass override also sets the icon and text.
     */
    protected void showEmptyView(boolean show) {
        if (contentView == null) {
            return;
        }

        View emptyView = contentView.findViewById(R.id.lk);
        if (show) {
            if (emptyView == null) {
                ViewStub emptyViewStub = (ViewStub) contentView.findViewById(R.id.lj);
                if (emptyViewStub != null) {
                    View view = emptyViewStub.inflate();
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (emptyView != null) {
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }
}
