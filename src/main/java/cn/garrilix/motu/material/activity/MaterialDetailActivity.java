/*
 * Shows the detail page of one downloadable material: a header image, name, author, description, a
 * download button, and the remaining preview thumbnails in rows of four. onCreate reads the
 * material id, or a whole product passed in the intent, and loadDetail fetches the product through
 * DecorationRequest. On success, bindProduct merges state from the launching product and starts
 * the header image load, and populateDetail fills the text, binds the download button and installs
 * GridRowAdapter. Each list row is a grid run by ImageAdapter, which maps every cell back to its
 * index in the product's thumbnail array to build its local cache path. A loading view, an empty
 * view with a retry button and the firstLoad flag track the request.
 */
package cn.garrilix.motu.material.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.motu.download.crypto.DesCipher;
import cn.garrilix.motu.image.cache.CacheRequest;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.material.activity.widget.DownloadProgressButton;
import cn.garrilix.motu.material.download.DownloadManager;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.request.BaseRequest;
import cn.garrilix.motu.material.request.BaseResponse;
import cn.garrilix.motu.material.request.DecorationRequest;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.AutoFinishFragmentActivity;

import com.baidu.photowonder.R;
import com.thirdsrc.pulltorefresh.library.PullToRefreshBase;
import com.thirdsrc.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaterialDetailActivity extends AutoFinishFragmentActivity implements TopBarLayout.OnBackClickListener {

    private RelativeLayout headerLayout;
    private TextView nameText;
    private TextView authorText;
    private TextView descriptionText;
    private ImageView headerImage;
    private ListView listView;
    private View infoContainer;
    private View emptyView;
    private TextView backTextView;
    private TopBarLayout topBarLayout;

    private View loadingView;
    /**
     * True only before the first request and after a retry tap; it decides whether loadDetail
     * shows the loading view.
     */
    private boolean firstLoad = true;
    private Button retryButton;

    /**
     * The product returned by the server; null until a successful load, and the error branch of
     * loadDetail checks it so an earlier result stays on screen.
     */
    private ProductInformation product;
    /**
     * Filled only by bindProduct, and only when no product came with the intent.
     */
    protected List<ProductInformation> productList = new ArrayList<ProductInformation>();
    private DownloadProgressButton downloadButton;

    /**
     * Product passed through the "json" extra, if any; its state, price and author take priority
     * over the fetched product's.
     */
    private ProductInformation launchProduct;

    private int materialId;
    private boolean fromBannerView;
    private boolean fromEdit;

    /**
     * setContentView must run before initViews looks up views, and initViews must set materialId
     * before loadDetail uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d1);
        DesCipher.ensureLicensed(this);
        initViews();
        loadDetail(materialId);
    }

    private void initViews() {
        launchProduct = (ProductInformation) getIntent().getSerializableExtra("json");
        // Defaults to -1 when the extra is absent; a product passed in the intent overrides it
        // with its own id.
        materialId = getIntent().getIntExtra("material_id", -1);
        if (launchProduct != null) {
            materialId = launchProduct.mProductId;
        }
        fromBannerView = getIntent().getBooleanExtra("from_banner_view", false);
        fromEdit = getIntent().getBooleanExtra("is_from_edit", false);

        listView = (ListView) findViewById(R.id.o1);

        View footerView = View.inflate(this, R.layout.d2, null);
        View headerView = View.inflate(this, R.layout.d4, null);

        headerImage = (ImageView) headerView.findViewById(R.id.o2);
        nameText = (TextView) headerView.findViewById(R.id.o4);
        authorText = (TextView) headerView.findViewById(R.id.o5);
        descriptionText = (TextView) headerView.findViewById(R.id.o6);
        headerLayout = (RelativeLayout) headerView.findViewById(R.id.o3);

        int width = DisplayUtil.getWindowWidth(this);
        // Keeps the header at a 2:1 aspect ratio; multiplication happens before the integer
        // division, so a 1080-pixel-wide window gives 1080 * 360 / 720 = 540.
        int height = width * 360 / 720;
        headerImage.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // The header and footer are added before any adapter is set, which older ListView versions
        // require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        infoContainer = findViewById(R.id.lb);
        downloadButton = (DownloadProgressButton) findViewById(R.id.ny);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadButton.handleClick(fromEdit);
            }
        });
        // Detail content stays invisible until populateDetail has data to show.
        infoContainer.setVisibility(View.INVISIBLE);
        emptyView = findViewById(R.id.ld);
        loadingView = findViewById(R.id.lh);

        topBarLayout = (TopBarLayout) findViewById(R.id.o0);
        topBarLayout.setOnBackClickListener(this);
        backTextView = (TextView) View.inflate(this, R.layout.dl, null);
        backTextView.setText(" " + getString(R.string.bx));
        Drawable drawable = getResources().getDrawable(R.drawable.bm);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        backTextView.setCompoundDrawables(drawable, null, null, null);
        topBarLayout.setLeftView(backTextView);

        retryButton = (Button) findViewById(R.id.lg);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting firstLoad makes the retried request show the loading view again.
                firstLoad = true;
                emptyView.setVisibility(View.GONE);
                loadDetail(materialId);
            }
        });
    }

    /**
     * Detaches every listener registered with the shared DownloadManager and releases this
     * activity's Volley queue once the activity is finishing.
     */
    @Override
    public void finish() {
        super.finish();
        DownloadManager.getInstance().removeAllListeners();
        VolleyHttpWorker.releaseQueue(this);
    }

    @Override
    public void onBackClick() {
        this.finish();
    }

    /**
     * Sends a DecorationRequest for the given id. Status 0 binds the product, or shows the empty
     * view if the response holds none. Status 206 closes the activity. Any other status shows the
     * empty view only if no product was loaded before.
     */
    protected void loadDetail(final int id) {
        if (firstLoad) {
            setLoading(true);
            firstLoad = false;
        }
        new DecorationRequest(id).execute(this, new BaseRequest.ResponseCallback() {
            @Override
            public void onResult(BaseResponse response) {
                setLoading(false);
                if (response.mStatus == 0) {
                    DecorationRequest.DecorationResponse detailResponse = (DecorationRequest.DecorationResponse) response;
                    product = detailResponse.getDecoration();
                    if (product == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        bindProduct();
                    }
                } else if (response.mStatus == 206) {
                    finish();
                } else {
                    if (product == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Refreshes the product's state through ProductUtils. With a launching product, the fetched
     * product's state and price are overwritten by the launching product's values. Without one, a
     * product with a non-empty mGoogleId still in QUERY_LOADING becomes the single entry of
     * productList.
     */
    private void bindProduct() {
        ProductUtils.updateProductState(product);
        if (launchProduct == null) {
            if (product.mGoogleId.length() > 0 && product.mState == ProductInformation.ProductState.QUERY_LOADING) {
                productList.clear();
                productList.add(product);
            }
        } else {
            product.mState = launchProduct.mState;
            product.mPrice = launchProduct.mPrice;
            if (product.mState == ProductInformation.ProductState.QUERY_LOADING &&
                    launchProduct.mState == ProductInformation.ProductState.NEED_PAY) {
                product.mState = ProductInformation.ProductState.NEED_PAY;
            }
        }

        // The header always shows thumbnail 0 and caches it under index 0, keyed by the hash of
        // its URL; the grid below starts at index 1.
        CacheRequest cacheRequest = new CacheRequest();
        cacheRequest.url = product.mThumbUrls[0];
        cacheRequest.key = product.mThumbUrls[0].hashCode() + "";
        cacheRequest.defaultResId = 0;
        cacheRequest.localPath = ProductUtils.getThumbPath(product.mProductType, product.mProductId, 0);
        cacheRequest.scaleType = ImageView.ScaleType.FIT_XY;
        headerImage.setTag(cacheRequest);
        getSecondaryImageCache().loadImage(product.mThumbUrls[0], headerImage, cacheRequest.localPath, true);
        populateDetail();
        loadIcon();
    }

    /**
     * Fills the header text and download button and then builds the thumbnail rows; it assumes
     * product is non-null, which bindProduct guarantees.
     */
    private void populateDetail() {
        emptyView.setVisibility(View.GONE);
        infoContainer.setVisibility(View.VISIBLE);
        nameText.setText(product.mProductName);
        // The author name from the launching product is used when present and non-empty; otherwise
        // the fetched product's author is used.
        if (launchProduct != null && launchProduct.mAuthor != null && launchProduct.mAuthor.mAuthorName != null &&
                !launchProduct.mAuthor.mAuthorName.isEmpty()) {
            authorText.setText(getString(R.string.hm, launchProduct.mAuthor.mAuthorName));
        } else {
            authorText.setText(getString(R.string.hm, product.mAuthor.mAuthorName));
        }
        descriptionText.setText(product.mDescription);
        // A product still in QUERY_LOADING is downgraded to QUERY_FAILED before the download
        // button is bound to it.
        if (product.mState == ProductInformation.ProductState.QUERY_LOADING) {
            product.mState = ProductInformation.ProductState.QUERY_FAILED;
        }
        downloadButton.bindItem(product, null);

        // Group the thumbnails after the first one into rows of four
        List<List<String>> thumbList = new ArrayList<List<String>>();
        List<String> subList = null;
        // A new row starts at indices 1, 5, 9, and so on; with 10 URLs, indices 1–4, 5–8 and 9
        // give three rows. With fewer than two URLs, subList stays null and the list has no rows.
        for (int i = 1; i < product.mThumbUrls.length; i++) {
            if ((i - 1) % 4 == 0) {
                if (subList != null) {
                    thumbList.add(subList);
                }
                subList = new ArrayList<String>();
            }
            subList.add(product.mThumbUrls[i]);
        }
        // The loop only adds a row when the next one starts, so the last partial or full row is
        // added here.
        if (subList != null && subList.size() > 0) {
            thumbList.add(subList);
        }

        listView.setAdapter(new GridRowAdapter(thumbList));
    }

    /**
     * Loads the product icon into an ImageView that is created here and never added to a layout.
     * The icon is saved under the product's resource path.
     */
    private void loadIcon() {
        ImageView imageView = new ImageView(this);
        imageView.setVisibility(View.INVISIBLE);
        CacheRequest cacheRequest = new CacheRequest();
        cacheRequest.url = product.mIconUrl;
        cacheRequest.localPath = product.getResourcePath();
        cacheRequest.defaultResId = 0;
        imageView.setTag(cacheRequest);
        // When the icon file already exists locally, the local path is used as the load URL
        // instead of the remote one.
        if (new File(cacheRequest.localPath).exists()) {
            cacheRequest.url = cacheRequest.localPath;
        }
        getImageCache().loadImage(cacheRequest.url, imageView, cacheRequest.localPath, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * One list item per row of up to four thumbnail URLs; each item view is a grid that shows that
     * row.
     */
    class GridRowAdapter extends BaseAdapter {
        private final List<List<String>> rows;

        public GridRowAdapter(List<List<String>> rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        public List<String> getRow(int position) {
            return rows.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getRow(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row view keeps its grid, but a new ImageAdapter is set every time, so the
            // grid always shows the row for this position.
            View view = convertView;
            if (view == null) {
                PullToRefreshGridView gridView = (PullToRefreshGridView) View.inflate(
                        MaterialDetailActivity.this, R.layout.d3, null);
                // The transparent selector and disabled pull mode make the row grid a plain,
                // non-refreshing image strip.
                gridView.getRefreshableView().setSelector(new ColorDrawable(0));
                gridView.setMode(PullToRefreshBase.Mode.DISABLED);
                gridView.setScrollingWhileRefreshingEnabled(false);
                view = gridView;
            }

            ImageAdapter imageAdapter = new ImageAdapter(position, getRow(position));
            ((PullToRefreshGridView) view).setAdapter(imageAdapter);
            return view;
        }
    }

    class ImageAdapter extends BaseAdapter {
        private final List<String> urls;
        /**
         * Row number used to turn a cell position back into its index in mThumbUrls.
         */
        private final int rowIndex;

        @Override
        public Object getItem(int position) {
            return getUrl(position);
        }

        public ImageAdapter(int rowIndex, List<String> urls) {
            this.rowIndex = rowIndex;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        public String getUrl(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ImageView view;
            if (convertView == null) {
                view = (ImageView) inflater.inflate(R.layout.db, parent, false);
            } else {
                view = (ImageView) convertView;
            }

            CacheRequest cacheRequest = new CacheRequest();
            cacheRequest.url = getUrl(position);
            cacheRequest.key = getUrl(position).hashCode() + "";
            cacheRequest.defaultResId = 0;
            // The index is rowIndex * 4 + position + 1: for row 1, cell 2, it is 1 * 4 + 2 + 1 =
            // 7, which is the mThumbUrls index shown there; the +1 skips the header thumbnail.
            cacheRequest.localPath = ProductUtils.getThumbPath(product.mProductType,
                    product.mProductId, rowIndex * 4 + position + 1);
            view.setTag(cacheRequest);
            getImageCache().loadImage(getUrl(position), view, cacheRequest.localPath, true);
            return view;
        }
    }

    /**
     * Once a product is loaded, its state is refreshed and the download button rebound each time
     * the activity comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(product!=null)
        {
            ProductUtils.updateProductState(product);
            this.downloadButton.bindItem(product,null);
        }
    }

    /**
     * Shows or hides the loading view, starting its frame animation when shown and stopping it
     * before hiding; a view with no drawable just toggles visibility.
     */
    private void setLoading(boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
            ImageView loadingAni = (ImageView) loadingView.findViewById(R.id.li);
            AnimationDrawable ani = (AnimationDrawable) loadingAni.getDrawable();
            if (ani != null) {
                loadingAni.setImageDrawable(ani);
                ani.start();
            }
        } else {
            ImageView loadingAni = (ImageView) loadingView.findViewById(R.id.li);
            AnimationDrawable ani = (AnimationDrawable) loadingAni.getDrawable();
            if (ani != null) {
                ani.stop();
            }
            loadingView.setVisibility(View.GONE);
        }
    }

}
