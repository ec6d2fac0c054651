/*
 * Shows the recommended-materials screen: a pull-to-load list whose header holds an auto-scrolling
 * banner, filled by two separate network requests. onCreateView inflates the layout and builds the
 * list and header only the first time, reusing contentView afterwards, and every call then runs
 * refresh, which fires both requests. A successful banner response is stored in pageList and, if
 * non-empty, bound through a posted setupBannerAdapter; an empty result, or a failure before any
 * pages arrived, shows the placeholder instead. A successful product response is stored in
 * productGroups and wrapped in a new PicksGroupAdapter. Banner auto-scroll is started in onResume
 * and stopped in onPause.
 */
package cn.garrilix.motu.material.activity.picks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.IntentLauncher;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.image.cache.CacheRequest;
import cn.garrilix.motu.image.cache.ImageLoader;
import cn.garrilix.motu.layout.XListView;
import cn.garrilix.motu.material.MaterialActivity;
import cn.garrilix.motu.material.activity.LoadingFragment;
import cn.garrilix.motu.material.activity.MaterialDetailActivity;
import cn.garrilix.motu.material.model.ProductGroup;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.model.ProductPage;
import cn.garrilix.motu.material.request.BaseRequest;
import cn.garrilix.motu.material.request.BaseResponse;
import cn.garrilix.motu.material.request.ElementListRequest;
import cn.garrilix.motu.material.request.MaterialListRequest;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.AppInfo;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import com.baidu.photowonder.R;
import com.thirdsrc.bannerview.BannerAdapter;
import com.thirdsrc.bannerview.BannerView;

import java.util.ArrayList;
import java.util.List;

public class PicksFragment extends LoadingFragment {

    private BaseAdapter adapter;
    private BannerView bannerView;
    private ImageView placeholderView;
    private XListView listView;
    /**
     * Read from the arguments in onCreate and passed on to the detail screen intent and to
     * PicksGroupAdapter, which hands it to item clicks.
     */
    private boolean fromEdit;

    /**
     * Only its path is used, to build the analytics key in loadProducts.
     */
    private ProductType mProductType = ProductType.PICKS;
    private int layoutId = R.layout.c2;
    private String tag = "PicksFragment";

    /**
     * Stays null until the first successful product response; loadProducts checks for null to
     * choose between the empty view and a toast when a request fails.
     */
    private List<ProductGroup> productGroups;
    /**
     * Replaced on each successful banner response and kept when a later request fails, so a banner
     * that was shown earlier stays up.
     */
    private List<ProductPage> pageList;

    /**
     * Assigned in bindBannerItem, and only when the host activity is a MaterialActivity.
     */
    private ImageLoader imageCache;

    public PicksFragment() {
        logTag = "推荐页";
    }

    /**
     * Stores the flag in the arguments bundle so it survives re-creation of the fragment; onCreate
     * reads it back, so create the fragment through this method.
     */
    public static PicksFragment newInstance (boolean fromEdit) {
        PicksFragment fragment = new PicksFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_edit", fromEdit);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromEdit = getArguments().getBoolean("is_from_edit");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView outlives the fragment's view, so the layout is inflated and initViews run
        // only once. A second initViews would add a second banner header. initLoadingViews and
        // refresh run on every call, so each re-creation reloads both the banner and the products.
        boolean firstCreate = contentView == null;
        if (firstCreate) {
            contentView = (ViewGroup) inflater.inflate(layoutId, container, false);
        }
        initLoadingViews();
        if (firstCreate) {
            initViews();
        }
        refresh();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        // 加入广告栏
        listView = (XListView) contentView.findViewById(R.id.lo);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.f0, null, false);
        bannerView = (BannerView) headerView.findViewById(R.id.qz);
        bannerView.setStatisticEnabled(true);
        bannerView.setStatisticEvent("素材中心-推荐页轮播图", "轮播图点击次数");
        // Banner height is half the window width: a 720 px wide window gives 720 * 360 / 720 = 360
        // px. The placeholder gets the same size, so swapping one for the other does not move the
        // list.
        int bannerWidth = DisplayUtil.getWindowWidth(getActivity());
        int bannerHeight = bannerWidth * 360 / 720;
        bannerView.setBannerSize(bannerWidth, bannerHeight);
        placeholderView = (ImageView) headerView.findViewById(R.id.r0);
        placeholderView.setLayoutParams(new FrameLayout.LayoutParams(bannerWidth, bannerHeight));
        // The header is added here, before bindProductGroups sets any adapter on the list.
        listView.addHeaderView(headerView);
        // Returning false lets every touch continue to the list's own handling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
    }

    @Override
    public void refresh() {
        // Makes the next loadProducts show the loading indicator once. The empty view is hidden
        // while the requests are retried.
        showLoading = true;
        emptyView.setVisibility(View.GONE);
        loadBanners();
        loadProducts();
    }

    @Override
    public void onLoadMore() {
        refresh();
    }

    /**
     * hasMore false turns pull-to-load off. loadProducts passes false after a successful load and
     * true after a failure with data already shown, which leaves pull-to-load on for another try.
     */
    protected void onLoadComplete(boolean hasMore) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (hasMore) {
            Logger2.d(tag, "hasmore:" + hasMore);
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points the banner pager's container at the list's current parent each time the fragment
        // resumes.
        updateBannerContainer();
        if (bannerView != null) {
            bannerView.startAutoScroll();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause so the banner does not scroll while the fragment is paused.
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }
        super.onPause();
    }

    private void updateBannerContainer () {
        if (bannerView != null) {
            bannerView.getBannerViewPager().setContainer((ViewGroup) listView.getParent ());
        }
    }

    private void loadBanners() {
        new MaterialListRequest().execute(getActivity(),
                new BaseRequest.ResponseCallback() {
                    @Override
                    public void onResult(final BaseResponse response) {
                        // The response can arrive after the activity has finished; returning early
                        // keeps the callback from touching dead views.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // status 0: request succeeded
                        if (response.mStatus == 0) {
                            pageList = ((MaterialListRequest.MaterialListResponse) response).getItems();
                            if (pageList == null || pageList.size() == 0) {
                                placeholderView.setVisibility(View.VISIBLE);
                            } else {
                                // The new Handler posts to the current thread's message queue, so
                                // the adapter is built after this callback returns.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setupBannerAdapter();
                                    }
                                });
                            }
                        } else {
                            // On failure the placeholder appears only when no pages were ever
                            // loaded; otherwise the earlier banner stays.
                            if (pageList == null || pageList.size() == 0) {
                                placeholderView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    private void setupBannerAdapter() {
        // INVISIBLE hides the placeholder but keeps its space in the header.
        placeholderView.setVisibility(View.INVISIBLE);
        // The adapter is sized by pageList.size() at this moment; a later pageList swap takes
        // effect only when this method runs again.
        bannerView.setAdapter(new BannerAdapter(getActivity(), pageList.size()) {
            @Override
            public Object instantiateItem(View container, int position) {
                // viewCache may return a frame built earlier. Only a freshly inflated frame gets a
                // new holder, which is stored as its tag for later reuse.
                FrameLayout itemView = viewCache.obtain(position);
                BannerViewHolder holder;
                if (itemView == null) {
                    itemView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.aj, null, false);
                    holder = new BannerViewHolder(itemView);
                    itemView.setTag(holder);
                } else {
                    holder = (BannerViewHolder) itemView.getTag();
                }
                ((ViewPager) container).addView(itemView);
                // getRealPosition turns the pager position into the index that bindBannerItem
                // checks against pageList.
                int index = getRealPosition(position);
                bindBannerItem(index, holder.imageView);
                return itemView;
            }
        });
        bannerView.startAutoScroll();
    }

    /**
     * Binds one banner image: it builds a cache request from the page's image URL, sets a click
     * action chosen by the page type, and starts the image load. An index past the end of pageList
     * leaves the view untouched.
     */
    private void bindBannerItem(final int index, ImageView imageView) {
        if (getActivity() instanceof MaterialActivity) {
            imageCache = ((MaterialActivity) getActivity()).getSecondaryImageCache();
        }
        if (index < pageList.size()) {
            final ProductPage page = pageList.get(index);
            CacheRequest request = new CacheRequest();
            request.url = page.imageUrl;
            // The cache key is the URL's hashCode as text, so imageUrl must not be null.
            request.key = "" + request.url.hashCode();
            request.defaultResId = 0;
            request.scaleType = ImageView.ScaleType.FIT_XY;
            request.type = LibUtil.getImageType(request.url);
            imageView.setTag(request);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is the one that was bound to this view.
                    ProductPage product = page;
                    // Type 1 opens the material detail screen, 2 opens the category screen for
                    // attrValue, and 3 opens a URL. Any other type navigates nowhere, but the
                    // click is still recorded below.
                    switch (product.mType) {
                        case 1: // material detail
                            Intent intent = new Intent(getActivity(), MaterialDetailActivity.class);
                            intent.putExtra("material_id", product.attrValue);
                            intent.putExtra("from_banner_view", true);
                            intent.putExtra("is_from_edit", fromEdit);
                            startActivity(intent);
                            break;
                        case 2: // material category page
                            ((MaterialActivity) getActivity()).startSecondaryActivity(ProductUtils.getTypeById(product.attrValue));
                            break;
                        case 3: // web page
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            // Google Play builds open appUrl; all other builds open pageUrl.
                            if (AppConfig.IS_GOOGLE_PLAY) {
                                i.setData(Uri.parse(product.appUrl));
                            } else {
                                i.setData(Uri.parse(product.pageUrl));
                            }
                            IntentLauncher.startActivityOrOpenUrl(getActivity(), i);
                            break;
                    }
                    bannerView.recordClick();
                }
            });
            imageCache.loadImage(request.url, imageView,
                    request.type, false);
        }
    }

    /**
     * Requests the product groups. Success rebinds the list and turns pull-to-load off; failure
     * shows the empty view when nothing has loaded yet, or keeps the old list and shows a toast.
     * Returns at once when the fragment has no activity.
     */
    protected void loadProducts() {
        if (getActivity() == null) {
            return;
        }
        // showLoading is cleared here, so only the first load after refresh shows the loading
        // indicator.
        if (showLoading) {
            setLoading(true);
            showLoading = false;
        }

        // The application context is used because the request can outlive the activity.
        final Context context = PhotoWonderApplication.getInstance();
        String mLanguage = AppInfo.getInstance().getLanguage();
        // The key joins the type's path and the language with an underscore: a path "picks" and
        // language "en" give "picks_en".
        final String loadingKey = mProductType.getPath() + "_" + mLanguage;

        new ElementListRequest().execute(context, new BaseRequest.ResponseCallback() { // 拉取数据
            @Override
            public void onResult(final BaseResponse response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The loading indicator is cleared on success and on failure alike.
                setLoading(false);
                if (response.mStatus == 0) {
                    UmengCount.onEventEnd(context, "素材中心-拉取素材列表", loadingKey);
                    final ElementListRequest.ElementListResponse elementListResponse = (ElementListRequest.ElementListResponse) response;
                    productGroups = elementListResponse.getElements();
                    bindProductGroups();
                    onLoadComplete(false);
                } else {
                    UmengCount.onEventEnd(context, "素材中心-拉取素材列表", loadingKey);

                    if (productGroups == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        onLoadComplete(true);
                        ToastUtils.showLongRes(R.string.hs);
                    }
                }
            }
        });
    }

    /**
     * Builds a new PicksGroupAdapter on each call, so the per-group item adapters cached by the
     * previous adapter are dropped.
     */
    protected void bindProductGroups() {
        if (getActivity() == null) {
            return;
        }
        adapter = new PicksGroupAdapter((BaseWonderFragmentActivity) getActivity(), productGroups, fromEdit);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);

        List<ProductInformation> infoList = new ArrayList<ProductInformation>();
        for (ProductGroup group : productGroups) {
            if (group.getProductType() == ProductType.HOT
                    || group.getProductType() == ProductType.FRAME_N) {
                for (ProductInformation information : group.getProductInformations()) {
                    if (information.mState == ProductInformation.ProductState.QUERY_LOADING) {
                        infoList.add(information);
                    }
                }
            }
        }
    }

    /**
     * Holds the image view of one banner frame so recycled frames skip findViewById.
     */
    private static class BannerViewHolder {
        public ImageView imageView;

        public BannerViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.gf);
        }
    }

}
