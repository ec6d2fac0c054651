/*
 * Builds a RelativeLayout that shows one native advertisement in one of several Style variants,
 * each mapped to a layout resource by getLayoutId. The constructors inflate that layout into the
 * view, and bindViews looks up the child views and sets their starting visibility. The setters
 * then fill in title, body, call to action, icon, cover and click target, skipping or hiding parts
 * the style does not use. Cover images are fetched with Universal Image Loader, and two styles
 * pass the loaded bitmap through an inner listener that reworks it before showing it and then
 * forwards the callbacks to the caller's listener. create assembles a ready-made ad from app
 * resources that opens an app download on click.
 */
package cn.garrilix.motu.advertisement.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.ApkUtils;
import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.lib.logging.PackageUtils;
import cn.garrilix.motu.image.BlurTask;

import com.baidu.photowonder.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows up a native advertisement.
 */
public class NativeAdView extends RelativeLayout {
    private static final String TAG = NativeAdView.class.getSimpleName();

    /**
     * Visual variant of the ad; it picks the layout in getLayoutId and decides which child views
     * bindViews, setCallToAction, setIcon and the cover loaders touch.
     */
    public enum Style {
        BANNER, BANNER_NO_ICON, BANNER_EXTENDED, BANNER_BLURRED_IMAGE, BANNER_EXTENDED_2,
        BANNER_EXTENDED_3, BANNER_EXTENDED_4, BANNER_INCENTIVE, BANNER_MARKED,
        BANNER_MARKED_EXTENDED, BANNER_ICON, IMAGE, IMAGE_EXTENDED, IMAGE_SIMPLE;

        /**
         * True for IMAGE, IMAGE_EXTENDED and IMAGE_SIMPLE; these share one layout and never bind
         * the banner body and icon views.
         */
        public boolean isImageStyle() {
            return equals(IMAGE) || equals(IMAGE_EXTENDED) || equals(IMAGE_SIMPLE);
        }
    }

    /**
     * Creates a native ad view.
     *
     * @param context A Context instance.
     * @param style   Determines this view's style and which layout file to inflate.
     * @return A new NativeAdView instance.
     */
    public static NativeAdView create(final Context context, Style style) {
        // The setters below depend on the views bound while the constructor inflates the layout,
        // so they can only run after it.
        NativeAdView adView = new NativeAdView(context, style);
        adView.setTitle(context.getResources().getString(R.string.bo));
        adView.setBody(context.getResources().getString(R.string.bk));
        // Picks one of two call-to-action strings depending on whether that app package is already
        // installed on the device.
        int ctaId = PackageUtils.isPackageInstalled(context, "com.baidu.baiducamera") ? R.string.bm : R.string.bl;
        adView.setCallToAction(context.getResources().getString(ctaId));
        adView.setIcon(context.getResources().getDrawable(R.drawable.ke));
        adView.setCover(context.getResources().getDrawable(R.drawable.kd));

        // Any listener set later, for example by setLink with a non-empty link, replaces this one.
        adView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppDownload(context);
            }
        });
        return adView;
    }

    /**
     * Chooses the download link by build flavour: a string resource when AppConfig.IS_GOOGLE_PLAY
     * is set, otherwise a fixed web URL, and hands the package name and link to
     * ApkUtils.openRecommend.
     */
    public static void openAppDownload(Context context) {
        String url = AppConfig.IS_GOOGLE_PLAY
                ? context.getResources().getString(R.string.bn)
                : "https://motuapi.example/mobileapp/mobileapp/mopai-android-download?"
                + "version=1.4.2&api_key=YOUR_API_KEY&language=zh-CN&channel=baidu&adk=100";
        ApkUtils.openRecommend(context, "com.baidu.baiducamera", url);
    }

    /**
     * The XML constructors leave style at its default BANNER, so they always inflate the default
     * banner layout.
     */
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * style must be set before inflateLayout because both the layout id and the view binding
     * depend on it; the field initializer has already stored BANNER by this point and is
     * overwritten here.
     */
    public NativeAdView(Context context, Style style) {
        super(context);
        this.style = style;
        inflateLayout(context);
    }

    /**
     * Inflates the style's layout with this view as parent, so the children are attached to it,
     * then binds the fields against the inflated root.
     */
    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resourceId = getLayoutId(style);
        View view = inflater.inflate(resourceId, this);
        bindViews(view);
    }

    /**
     * Styles without their own branch, namely BANNER, BANNER_NO_ICON, BANNER_EXTENDED and
     * BANNER_INCENTIVE, fall through to the default layout; the two marked styles share one
     * layout, as do all three image styles.
     */
    public static int getLayoutId(Style style) {
        int resourceId;
        if (style.equals(Style.BANNER_BLURRED_IMAGE)) {
            resourceId = R.layout.e5;
        } else if (style.equals(Style.BANNER_EXTENDED_2)) {
            resourceId = R.layout.dz;
        } else if (style.equals(Style.BANNER_EXTENDED_3)) {
            resourceId = R.layout.e0;
        } else if (style.equals(Style.BANNER_EXTENDED_4)) {
            resourceId = R.layout.e1;
        } else if (style.equals(Style.BANNER_MARKED) || style.equals(Style.BANNER_MARKED_EXTENDED)) {
            resourceId = R.layout.e4;
        } else if (style.equals(Style.BANNER_ICON)) {
            resourceId = R.layout.e2;
        } else if (style.isImageStyle()) {
            resourceId = R.layout.e3;
        } else {
            resourceId = R.layout.dy;
        }
        return resourceId;
    }

    /**
     * Runs after bindExtendedViews because the BANNER_NO_ICON branch hides the title bound there
     * and points titleView at a second text view, so later setTitle calls write to that one.
     */
    private void bindBannerViews(View view) {
        bodyView = (TextView) view.findViewById(R.id.p_);
        iconView = (ImageView) view.findViewById(R.id.p7);
        iconBackground = view.findViewById(R.id.p6);
        if (style == Style.BANNER_NO_ICON) {
            titleView.setVisibility(View.GONE);
            titleView = (TextView) view.findViewById(R.id.p9);
            titleView.setVisibility(View.VISIBLE);
            bodyView.setVisibility(GONE);
            iconBackground.setVisibility(GONE);
        }
    }

    /**
     * Binds the views every layout has and sets their starting visibility: the ad-type label
     * starts hidden, the extended styles show call to action, title, logo and AdChoices,
     * non-Google-Play builds show the logo except for IMAGE_SIMPLE, and BANNER_INCENTIVE hides the
     * call to action last so that wins over the earlier branch.
     */
    private void bindExtendedViews(View view) {
        adTypeView = (TextView) view.findViewById(R.id.p5);
        adTypeView.setBackgroundColor(Color.GRAY);
        adTypeView.setVisibility(GONE);
        titleView = (TextView) view.findViewById(R.id.p8);
        callToActionView = (TextView) view.findViewById(R.id.pa);
        coverView = (ImageView) view.findViewById(R.id.p4);
        coverBackground = view.findViewById(R.id.p3);

        adChoicesView = (ImageView) view.findViewById(R.id.pc);
        logoView = (ImageView) view.findViewById(R.id.pb);

        if (style == Style.BANNER_EXTENDED || style == Style.IMAGE_EXTENDED ||
                style == Style.BANNER_MARKED_EXTENDED || style == Style.BANNER_BLURRED_IMAGE ||
                style == Style.BANNER_EXTENDED_2 || style == Style.BANNER_INCENTIVE) {
            callToActionView.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            logoView.setVisibility(VISIBLE);
            adChoicesView.setVisibility(VISIBLE);
        }
        if (!AppConfig.IS_GOOGLE_PLAY && style != Style.IMAGE_SIMPLE) {
            logoView.setVisibility(VISIBLE);
        }
        if (style == Style.BANNER_INCENTIVE) {
            callToActionView.setVisibility(GONE);
        }
    }

    /**
     * Image styles skip bindBannerViews, so bodyView, iconView and iconBackground stay null for
     * them; setBody checks for null and setIcon and setIconURL return early for image styles.
     */
    private void bindViews(View view) {
        bindExtendedViews(view);
        if (!style.isImageStyle()) {
            bindBannerViews(view);
        }
    }

    /**
     * When the view comes from XML, binds the fields again against this view so they point at its
     * final children.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews(this);
    }

    /**
     * Only BANNER_EXTENDED_2 changes the height: with a known width it forces an exact height of
     * half the width, e.g. width 720 px gives height 360 px. For an UNSPECIFIED width or any other
     * style, the incoming height spec is rebuilt unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Specify 2:1 aspect ratio for Style.BANNER_EXTENDED_2
        if (style == Style.BANNER_EXTENDED_2 && widthMode != MeasureSpec.UNSPECIFIED) {
            heightMode = MeasureSpec.EXACTLY;
            height = (int) (width * 8 * 1.0 / 16); // 8:16 aspect ratio
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, heightMode));
    }

    /**
     * Default used by the XML constructors; the Style constructor overwrites it before inflation.
     */
    private Style style = Style.BANNER;

    private TextView adTypeView;

    /**
     * For BANNER_NO_ICON this is swapped to another view during binding, so getTitleView returns
     * whichever view is current.
     */
    private TextView titleView;

    /**
     * Gets the TextView that represents the ad's headline.
     *
     * @return TextView for the headline.
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Sets the text to use for the ad's headline.
     *
     * @param title Headline of the ad
     */
    public void setTitle(CharSequence title) {
        // Null becomes an empty string so the view is cleared instead of keeping old text.
        titleView.setText(title == null ? "" : title);
    }

    private TextView bodyView;

    /**
     * Gets the TextView that represents the body text.
     *
     * @return TextView for the body text.
     */
    public TextView getBodyView() {
        return bodyView;
    }

    /**
     * Sets the text to use for the ad's body text.
     *
     * @param body Body text of the ad
     */
    public void setBody(CharSequence body) {
        // bodyView is null for image styles, making this a no-op there; empty or null text hides
        // the view so it takes no space.
        if (bodyView != null) {
            bodyView.setVisibility(TextUtils.isEmpty(body) ? GONE : VISIBLE);
            bodyView.setText(body == null ? "" : body);
        }
    }

    public void setAdType(CharSequence adType) {
        adTypeView.setText(adType);
    }

    private TextView callToActionView;

    /**
     * Gets the TextView that represents the call to action asset.
     *
     * @return TextView for the call to action text.
     */
    public TextView getCallToActionView() {
        return callToActionView;
    }

    /**
     * Sets the text to display on the ad's call to action button.
     *
     * @param callToAction Call to action text
     */
    public void setCallToAction(CharSequence callToAction) {
        // These four styles never show call-to-action text, so the call is ignored.
        if (style == Style.IMAGE || style == Style.BANNER_MARKED ||
                style == Style.IMAGE_SIMPLE || style == Style.BANNER_INCENTIVE) {
            // Do nothing
        } else {
            if (callToActionView != null) {
                callToActionView
                        .setText(callToAction == null ? "" : callToAction);
                // A view set GONE during binding stays GONE; otherwise empty text makes it
                // INVISIBLE, keeping its space, and non-empty text makes it VISIBLE.
                if (callToActionView.getVisibility() != GONE) {
                    callToActionView
                            .setVisibility(TextUtils.isEmpty(callToAction) ? INVISIBLE : VISIBLE);
                }
            }
        }
    }

    private ImageView iconView;

    /**
     * Gets the ImageView that's rendered as the ad's icon.
     *
     * @return ImageView that contains the ad's icon.
     */
    public ImageView getIconView() {
        return iconView;
    }

    private View iconBackground;

    /**
     * Sets the drawable to use for the ad's icon.
     *
     * @param icon Icon drawable
     */
    public void setIcon(Drawable icon) {
        // Image styles have no bound icon view, so they return before touching iconView; a null
        // drawable keeps the current icon.
        if (icon == null || style.isImageStyle()) {
            return;
        }
        iconView.setImageDrawable(icon);
        // The backing view turns transparent once a real icon is shown.
        iconBackground.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Sets the url to use for the ad's icon.
     *
     * @param iconURL Icon's url
     */
    public void setIconURL(String iconURL) {
        // Same early returns as setIcon, for an empty URL or an image style.
        if (TextUtils.isEmpty(iconURL) || style.isImageStyle()) {
            return;
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true);
        // The corner radius comes from a dimension resource, truncated to whole pixels.
        builder.displayer(new RoundedBitmapDisplayer((int) getResources().getDimension(R.dimen.jf)));
        ImageLoader.getInstance().displayImage(iconURL, iconView, builder.build(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The background is cleared only after a successful load, so a failed load
                        // leaves it as it was.
                        iconBackground.setBackgroundColor(Color.TRANSPARENT);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    private ImageView coverView;
    private View coverBackground;

    /**
     * Gets the ImageView that's rendered as the ad's cover.
     *
     * @return ImageView that contains the ad's cover.
     */
    public ImageView getCoverView() {
        return coverView;
    }

    /**
     * Sets the drawable to use for the ad's cover image.
     *
     * @param coverDrawable Cover drawable.
     */
    public void setCover(Drawable coverDrawable) {
        // A null drawable falls back to the style's placeholder if it has one; without one the
        // current image is kept.
        if (coverDrawable == null) {
            int resourceId = getCoverPlaceholderId();
            if (resourceId != -1) {
                coverDrawable = getResources().getDrawable(resourceId);
            }
        }
        if (coverDrawable != null) {
            coverView.setImageDrawable(coverDrawable);
        }
    }

    /**
     * Sets the bitmap to use for the ad's cover image.
     *
     * @param coverBitmap Cover bitmap.
     */
    public void setCover(Bitmap coverBitmap) {
        if (coverBitmap == null) {
            // Routes null through the Drawable overload to reuse its placeholder fallback.
            setCover((Drawable) null);
        } else {
            coverView.setImageBitmap(coverBitmap);
        }
    }

    /**
     * Loads and sets the URL to use for the ad's cover image.
     *
     * @param coverURL URL of the cover image.
     */
    public void setCoverURL(String coverURL) {
        loadCover(coverURL, null);
    }

    /**
     * Loads and sets the URL to use for the ad's cover image.
     *
     * @param coverURL URL of the cover image.
     * @param listener Cover image loading listener.
     */
    public void loadCover(String coverURL, ImageLoadingListener listener) {
        // A radius of 0 means no rounded displayer is installed.
        loadCoverWithRadius(coverURL, 0, listener);
    }

    /**
     * Loads and sets the URL to use for the ad's cover image.
     *
     * @param coverURL     URL of the cover image.
     * @param cornerRadius Corner radius of the rectangle.
     * @param listener     Cover image loading listener.
     */
    public void loadCoverWithRadius(String coverURL, final int cornerRadius,
                                    final ImageLoadingListener listener) {
        // When the style has a placeholder, the loader shows it for an empty URI, on failure and
        // while loading.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true);
        int resourceId = getCoverPlaceholderId();
        if (resourceId != -1) {
            builder.showImageForEmptyUri(resourceId).showImageOnFail(resourceId).showImageOnLoading(resourceId);
        }
        // The loader rounds corners only for styles other than BANNER_BLURRED_IMAGE; that style
        // rounds inside CoverLoadListener with the same radius.
        if (cornerRadius != 0 && style != Style.BANNER_BLURRED_IMAGE) {
            coverBackground.setBackgroundColor(Color.TRANSPARENT);
            builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
        }
        // Three paths: BANNER_BLURRED_IMAGE loads a bitmap at a 640x360 target size for
        // CoverLoadListener, BANNER_EXTENDED_3 loads one for BlurredCoverListener with a radius
        // from a dimension resource instead of cornerRadius, and every other style lets the loader
        // display straight into coverView and call the caller's listener itself.
        if (style == Style.BANNER_BLURRED_IMAGE) {
            ImageSize imageSize = new ImageSize(640, 360);
            ImageLoader.getInstance().loadImage(coverURL, imageSize, builder.build(),
                    new CoverLoadListener(listener, cornerRadius));
        } else if (style == Style.BANNER_EXTENDED_3) {
            int radius = (int) getResources().getDimension(R.dimen.gp);
            ImageLoader.getInstance().loadImage(coverURL, builder.build(),
                    new BlurredCoverListener(listener, radius));
        } else {
            ImageLoader.getInstance().displayImage(coverURL, coverView, builder.build(), listener);
        }
    }

    /**
     * -1 means no placeholder; only IMAGE and IMAGE_EXTENDED have one.
     */
    private int getCoverPlaceholderId() {
        if (style.isImageStyle() && style != Style.IMAGE_SIMPLE) {
            return R.drawable.km;
        }
        return -1;
    }

    private ImageView adChoicesView;

    /**
     * Gets the ImageView that's rendered as the ad's AdChoices logo.
     *
     * @return ImageView for the AdChoices logo.
     */
    public ImageView getAdChoicesView() {
        return adChoicesView;
    }

    /**
     * Sets the Drawable to use as the ad's AdChoices logo.
     *
     * @param adChoices AdChoices drawable.
     */
    public void setAdChoices(Drawable adChoices) {
        // A null drawable keeps the current AdChoices image.
        if (adChoices != null) {
            adChoicesView.setImageDrawable(adChoices);
        }
    }

    private ImageView logoView;

    /**
     * Sets the click link
     *
     * @param link Link of product to be redirected to.
     */
    public void setLink(final String link) {
        // An empty or null link keeps the existing click listener, such as the one set by create.
        if (!TextUtils.isEmpty(link)) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parses the link as a URI and starts whatever activity handles ACTION_VIEW
                    // for it, from the view's own context.
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW", Uri.parse(link));
                    getContext().startActivity(viewIntent);
                }
            });
        }
    }

    /**
     * Serves BANNER_BLURRED_IMAGE: it forwards every callback to the optional delegate, but on
     * success first shows the image with rounded corners, then swaps in a blurred copy, and only
     * then reports completion.
     */
    private class CoverLoadListener implements ImageLoadingListener {
        private ImageLoadingListener delegate;
        private int cornerRadius;

        CoverLoadListener(ImageLoadingListener theDelegate, int theCornerRadius) {
            delegate = theDelegate;
            cornerRadius = theCornerRadius;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (delegate != null) {
                delegate.onLoadingStarted(imageUri, view);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (delegate != null) {
                delegate.onLoadingFailed(imageUri, view, failReason);
            }
        }

        @Override
        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
            // Blur and set image asynchronously. Return shadow image first.
            if (loadedImage != null) {
                coverBackground.setBackgroundColor(Color.TRANSPARENT);
                // The unblurred bitmap goes up at once as a rounded drawable so the cover is not
                // empty while the blur runs in the background.
                RoundedBitmapDisplayer.RoundedDrawable shadowDrawable =
                        new RoundedBitmapDisplayer.RoundedDrawable(loadedImage, cornerRadius, 0);
                coverView.setImageDrawable(shadowDrawable);

                // Both blur outcomes report onLoadingComplete with the original loaded bitmap, not
                // the blurred one; on failure the unblurred rounded image simply stays.
                BlurTask task = new BlurTask(getContext(), coverView, new BlurTask.BlurCallback() {
                    @Override
                    public void onBlurred(Bitmap bitmap) {
                        RoundedBitmapDisplayer.RoundedDrawable shadowDrawable =
                                new RoundedBitmapDisplayer.RoundedDrawable(bitmap, cornerRadius, 0);
                        coverView.setImageDrawable(shadowDrawable);
                        if (delegate != null) {
                            delegate.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    }

                    @Override
                    public void onBlurFailed() {
                        if (delegate != null) {
                            delegate.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    }
                });

                // The shared thread pool lets several covers blur in parallel instead of queueing
                // on AsyncTask's serial default executor; the two 3 values are passed to BlurTask
                // as given.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        loadedImage, 3, 3);
            } else {
                // A null bitmap skips the blur but still reports completion, with null.
                if (delegate != null) {
                    delegate.onLoadingComplete(imageUri, view, loadedImage);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (delegate != null) {
                delegate.onLoadingCancelled(imageUri, view);
            }
        }
    }

    /**
     * Serves BANNER_EXTENDED_3: it rounds the loaded bitmap at its own size with
     * BitmapUtils.createRoundedBitmap, shows it, then forwards completion with the original
     * bitmap; no blur step runs here.
     */
    private class BlurredCoverListener implements ImageLoadingListener {
        private ImageLoadingListener delegate;
        private int cornerRadius;

        BlurredCoverListener(ImageLoadingListener theDelegate,
                             int theCornerRadius) {
            delegate = theDelegate;
            cornerRadius = theCornerRadius;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (delegate != null) {
                delegate.onLoadingStarted(imageUri, view);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (delegate != null) {
                delegate.onLoadingFailed(imageUri, view, failReason);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                coverBackground.setBackgroundColor(Color.TRANSPARENT);
                // cornerRadius here is the dimension-resource radius passed in by
                // loadCoverWithRadius, not the caller's cornerRadius.
                Bitmap bitmap =
                        BitmapUtils.createRoundedBitmap(
                                getContext(), loadedImage, cornerRadius, loadedImage.getWidth(), loadedImage.getHeight(), true,
                                true, false, false);
                coverView.setImageBitmap(bitmap);
                if (delegate != null) {
                    delegate.onLoadingComplete(imageUri, view, loadedImage);
                }
            } else {
                if (delegate != null) {
                    delegate.onLoadingComplete(imageUri, view, loadedImage);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (delegate != null) {
                delegate.onLoadingCancelled(imageUri, view);
            }
        }
    }
}
