/*
 * A list item view for one material: the constructor picks an optional layout from styled
 * attributes, inflates it and looks up its child views. bind stores the product, image loader and
 * selection flag, refreshes the product state, then loads the icon, which ends by updating the
 * badges. The icon comes from a drawable resource, an asset bitmap, or the image loader, which is
 * pointed at the local file when one exists. updateBadges hides every badge and then shows those
 * that match the product's state; the download callback runs it again when a download ends.
 */
package cn.garrilix.motu.material.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.ImageUtils;
import cn.garrilix.motu.collage.model.CollageTemplate;
import cn.garrilix.motu.image.cache.CacheRequest;
import cn.garrilix.motu.image.cache.ImageLoader;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.AttrIds;

import com.baidu.photowonder.R;

import java.io.File;

/**
 * 素材中心列表item的view封装
 */
public class MaterialItemWidget extends FrameLayout {

    /**
     * Fallback layout; the constructor replaces it with the styled attribute's resource when the
     * XML gives one, before initViews inflates it.
     */
    private int layoutResId = R.layout.dc; // 默认的layout文件

    protected ProductInformation productInfo;
    private ImageLoader imageCache;
    private boolean showSelected;

    private ImageView iconView;
    private ImageView leftBadge;
    private ImageView selectBadge;
    private ImageView downloadedBadge;
    private ImageView statusIcon;
    private TextView priceText;
    private DownloadProgressButton downloadButton;
    private Context mContext;

    public MaterialItemWidget(Context context) {
        this(context, null);
    }

    public MaterialItemWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MaterialItemWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // Index 0 of this array is the layout attribute, and getResourceId returns the current
        // default when it is unset, so layoutResId only changes if the XML sets it.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                AttrIds.ProcessBtnAttrs.MaterialItemWidget);
        final int id = typedArray.getResourceId(0, layoutResId);
        layoutResId = id;
        // The array is recycled before inflation since nothing else is read from it.
        typedArray.recycle();
        // Must run after layoutResId is resolved, because it inflates that layout.
        initViews();
    }

    private void initViews() {
        // Attaching to this FrameLayout makes the inflated tree a child, so the findViewById calls
        // below search it.
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);

        iconView = (ImageView) findViewById(R.id.nr);

        leftBadge = (ImageView) findViewById(R.id.nt);

        selectBadge = (ImageView) findViewById(R.id.nu);

        downloadedBadge = (ImageView) findViewById(R.id.nx);

        statusIcon = (ImageView) findViewById(R.id.nw);

        priceText = (TextView) findViewById(R.id.nv);

        downloadButton = (DownloadProgressButton) findViewById(R.id.ny);
    }

    /**
     * The arguments are stored even when null; a null product or loader returns before any view is
     * touched, so a reused item keeps its previous icon and badges.
     */
    public void bind(ProductInformation info, ImageLoader cache, boolean showSelected) {
        productInfo = info;
        imageCache = cache;
        this.showSelected = showSelected;

        if (productInfo == null || imageCache == null)
            return;

        // 设置产品的状态
        ProductUtils.updateProductState(productInfo);

        // loadIcon ends with updateBadges, so this also refreshes the badges.
        loadIcon();
    }

    /**
     * 1. 有些缩略图是固定的，使用R文件中指定的图片资源
     * 2. 有的内容是在assets目录的，直接加载
     * 3. 其他的从sdcard加载，没有则从网络下载
     */
    private void loadIcon() {

        // The background is applied only when the view has none yet, so a reused item keeps its
        // first background; a resource id of 0 means there is none to apply.
        if (iconView.getBackground() == null) {
            int iconResId = productInfo.getIconResId();
            if (iconResId != 0) {
                iconView.setBackgroundResource(iconResId);
            }
        }

        // Only asset products that are also CollageTemplate take this branch; every other product,
        // including other asset types, goes through the image loader.
        if (productInfo.isAssetType() && productInfo instanceof CollageTemplate) {
            // 部分需要显示drawable的资源
            if (productInfo.getProductId() == -4) {
                // Product id -4 shows the template's drawable resource instead of reading the
                // resource path.
                iconView.setImageResource(((CollageTemplate) productInfo)
                        .getImageResId());
            } else {
                // Loads the bitmap directly from the resource path on the calling thread.
                iconView.setImageBitmap(ImageUtils.loadBitmap(
                        iconView.getContext(), productInfo.getResourcePath()));
            }
        } else {
            // 加载网络或者本地资源
            final CacheRequest params = new CacheRequest();
            params.url = productInfo.mIconUrl;
            params.localPath = productInfo.getResourcePath();
            params.type = 0;
            // The request is kept as the view's tag.
            iconView.setTag(params);

            final File photoFile = new File(params.localPath);
            // A file already at localPath replaces the URL, so the loader reads the local copy
            // instead of fetching.
            if (photoFile.exists()) {
                // 如果本地已经存在，以本地为准
                params.url = params.localPath;
            }
            // Both the chosen source and the local path go to the loader, with the last flag set
            // to true.
            imageCache.loadImage(params.url, iconView, params.localPath, true);
        }
        updateBadges();
    }

    /**
     * 更新各个角标的显示状态
     */
    private void updateBadges() {
        // Without a product there is no state to show.
        if (productInfo == null)
            return;

        // 先隐藏全部角标
        leftBadge.setVisibility(INVISIBLE);
        selectBadge.setVisibility(INVISIBLE);
        downloadedBadge.setVisibility(INVISIBLE);
        statusIcon.setVisibility(INVISIBLE);
        priceText.setVisibility(INVISIBLE);
        // The download button starts hidden as well; in this class only the progress callback and
        // a click make it visible.
        downloadButton.setVisibility(INVISIBLE);

        // Selection mode overrides every other badge: only the select badge shows, with one of two
        // images chosen by isSelected.
        if (showSelected) {// 是否显示选择项
            // 显示选择角标
            selectBadge.setVisibility(View.VISIBLE);
            if (productInfo.isSelected())
                selectBadge.setImageResource(R.drawable.v7);
            else
                selectBadge.setImageResource(R.drawable.v8);
        } else {
            // Asset materials and items not shown in the material center keep every badge hidden.
            if (productInfo.isAssetType()) {
                // assets目录下的素材
                leftBadge.setVisibility(INVISIBLE);
            } else if (!productInfo.isShowInMaterialCenter()){
                leftBadge.setVisibility(INVISIBLE);
            } else {
                // A downloaded item shows only the left badge; otherwise the download button is
                // bound to this item with progressListener while still hidden.
                if (productInfo.isDownloadSuccess()) {
                    // 已下载完成
                    leftBadge.setVisibility(VISIBLE);
                } else {
                    // 显示下载按钮
                    downloadButton.bindItem(productInfo, progressListener);

                    // The extra badges are exclusive in this order: the new tag, then the price or
                    // a query-failed icon for paid items, then the loading animation.
                    if (productInfo.isNew()) {
                        // 显示new标签
                        downloadedBadge.setVisibility(VISIBLE);
                    } else if (productInfo.isPayRequired()) {
                        // 需要付费
                        if (productInfo.mState == ProductInformation.ProductState.QUERY_FAILED) {
                            // When the pay query failed, the status icon takes the place of the
                            // price text.
                            statusIcon.setVisibility(VISIBLE);
                            priceText.setVisibility(INVISIBLE);
                            statusIcon.setImageResource(R.drawable.w4);
                        } else {
                            statusIcon.setVisibility(INVISIBLE);
                            priceText.setVisibility(VISIBLE);
                            priceText.setBackgroundResource(R.drawable.w3);
                            // The price string comes straight from the product.
                            priceText.setText(productInfo.mPrice);
                        }
                    } else if (productInfo.isQueryLoading()) {
                        // 正在查询付费状态
                        statusIcon.setVisibility(VISIBLE);
                        statusIcon.setBackgroundResource(R.drawable.w3);
                        // Posting defers fetching, setting and starting the animation to the
                        // view's message queue, after this call returns.
                        statusIcon.post(new Runnable() {
                            @Override
                            public void run() {
                                AnimationDrawable ad = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.ec);
                                statusIcon.setImageDrawable(ad);
                                ad.start();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Handed to the download button by updateBadges; the first progress report shows the button,
     * and the end of a download, whether it succeeded or failed, shows it and recalculates the
     * badges so a success switches the item to its downloaded state.
     */
    private DownloadProgressButton.DownloadCallback progressListener = new DownloadProgressButton.DownloadCallback() {

        @Override
        public void onProgress(int progress) {
            if (downloadButton.getVisibility() == View.INVISIBLE) {
                downloadButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDownloadFinished(ProductInformation aInfo, boolean successful) {
            downloadButton.setVisibility(View.VISIBLE);
            updateBadges();
        }
    };

    /**
     * 处理项的点击动作
     *
     * @param inList 是否是在素材中心列表中
     */
    public void onActionClick(boolean inList) {
        // 是否为新素材
        if (productInfo.isNew()) {
            // 显示过新标提示后，更新状态
            AppSettings.setNewMaterialStatusShown(productInfo.getProductId());
            // Clearing the flag on the model, not only in settings, keeps the next updateBadges
            // from showing the new badge again.
            productInfo.setNew(false);
            downloadedBadge.setVisibility(INVISIBLE);
        }

        // productInfo must already be set by bind; there is no null check in this method.
        switch (productInfo.mState) {
            // Paid, not-yet-downloaded and failed items fall through to one branch: unless the
            // product reports it is skipped, the download button is shown and handles the click.
            case HAS_PAY:
                // 付费后需要下载
            case NOT_CHOOSE:
                // 还未下载
            case DOWNLOAD_FAILED:
                // 下载失败
                if (!productInfo.isSkipped(mContext, inList)) {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.handleClick(inList);
                }
                break;
            // A downloaded item is opened unless the product reports it is skipped.
            case DOWNLOAD_SUCCESS:
                // 操作项
                if (!productInfo.isSkipped(mContext, inList))
                    productInfo.openProduct(mContext, inList);
                break;
            // These states take no action here beyond the isSkipped call.
            case DOWNLOADING:
            case NEED_PAY:
            case QUERY_FAILED:
            case QUERY_LOADING:
                if (productInfo.isSkipped(mContext, inList))
                    break;
                break;
            default:
                break;
        }
    }
}
