/*
 * Holds one recommended item or ad and opens it when the user taps it. Instances come from one of
 * two JSON formats or from a local page target with an icon resource. open() dispatches on
 * openType to a browser, a download confirmation dialog, an in-app web page activity, the Play
 * Store, or an in-app page intent built from toPage. getUrl chooses between the page URL and the
 * store URL. isAvailable lets callers filter out items that cannot be used on this device or
 * build. The static buildCacheKey derives storage keys from an AdPlacement and an index.
 */
package cn.garrilix.motu.advertisement.config;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.IntentLauncher;
import cn.garrilix.lib.PageRouter;
import cn.garrilix.lib.donwload.DownloadHelper;
import cn.garrilix.lib.logging.PackageUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.motu.dialog.MotuAlertDialog;
import cn.garrilix.motu.photowonder.RecommandSPActivity;

import com.baidu.photowonder.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendItem {
    /**
     * Separate String instance equal to ""; compare text with equals or TextUtils.isEmpty, not by
     * identity.
     */
    protected static final String EMPTY = new String();
    protected String name;
    protected String description;
    protected String packageName;
    protected String pageTitle;
    protected String pageUrl;
    protected String storeUrl;
    protected String icon1;
    protected String icon2;
    protected int iconResId;
    protected AdOpenType openType;
    protected boolean share;
    private String mEncryptedString;
    private boolean backEnabled;
    private String pageType;
    private int toPage;
    private int materialId;
    /**
     * One slot per IconType, indexed by its value (NORMAL 0, PRESSED 1); only setIcon writes to
     * it.
     */
    private String mIconUrls[];
    private String campaignId;
    private Bitmap bitmaps[] = new Bitmap[IconType.values().length];
    private Drawable[] drawables = new Drawable[IconType.values().length];
    /**
     * When true, the download dialog's confirm button skips starting a download but still fires
     * the callback.
     */
    private boolean downloaded; // 是否已经下载
    /**
     * Sent to the web page activity as an extra; defaults to true for every constructor.
     */
    private boolean sendBackHome = true;

    private OpenCallback openCallback;

    /**
     * Empty item whose open() does nothing because its URL is empty and its type is None; both
     * icon slots receive the empty icon strings.
     */
    public RecommendItem() {
        this.name = EMPTY;
        this.description = EMPTY;
        this.packageName = EMPTY;
        this.pageTitle = EMPTY;
        this.pageUrl = EMPTY;
        this.storeUrl = EMPTY;
        this.icon1 = EMPTY;
        this.icon2 = EMPTY;
        this.mIconUrls = new String[IconType.values().length];
        this.openType = AdOpenType.None;
        this.share = false;

        setIcon(IconType.NORMAL, getIcon1());
        setIcon(IconType.PRESSED, getIcon2());
    }

    /**
     * Format with required keys: a missing name, packageName, pageTitle, pageUrl, storeUrl, icon1
     * or icon2 throws JSONException to the caller. The optional keys become "" when absent.
     */
    public RecommendItem(JSONObject json) throws JSONException {
        this.mIconUrls = new String[IconType.values().length];
        this.name = json.getString("name");
        this.description = json.optString("desc");
        this.packageName = json.getString("packageName");
        this.mEncryptedString = json.optString("encrypted_string");
        this.pageTitle = json.getString("pageTitle");
        this.pageUrl = json.getString("pageUrl");
        this.storeUrl = json.getString("storeUrl");
        this.icon1 = json.getString("icon1");
        this.icon2 = json.getString("icon2");
        // An absent open_type parses as "" and gives None.
        this.openType = parseOpenType(json.optString("open_type"));
        String isShare = json.optString("is_share");
        // Only the exact text "1" enables sharing; "true" or "0" leave it off.
        this.share = (isShare != null && isShare.equals("1")) ? true : false;
    }

    /**
     * Errors are caught and printed, so a bad object yields a partial item: fields assigned before
     * the failing key keep their values and the rest stay null, including openType. A null json
     * leaves every reference field null. name, description and storeUrl are never set by this
     * constructor.
     */
    public RecommendItem(JSONObject json, boolean isMcrMaterial) {
        this.mIconUrls = new String[IconType.values().length];
        if (json != null) {
            try {
                this.pageTitle = json.getString("title");
                this.icon1 = json.getString("img");
                // jump_type 1 marks an item that opens a URL. Any other value makes an in-app
                // Function item, where to_page is required and the remaining keys fall back to ""
                // or 0.
                if (json.getInt("jump_type") == 1) {
                    this.openType = this.parseOpenType(json.getString("open_type"));
                    this.pageUrl = json.getString("open_url");
                } else {
                    this.openType = AdOpenType.Function;
                    this.toPage = json.getInt("to_page");
                    this.pageType = json.optString("page_type");
                    this.materialId = json.optInt("material_id");
                    this.campaignId = json.optString("campaign_id");
                }
                this.mEncryptedString = json.optString("encrypted_string");
                this.packageName = json.optString("app_sign");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Local in-app entry drawn from a resource icon; its string fields stay null, which open()
     * tolerates because Function items skip the URL check.
     */
    public RecommendItem(int toPage, String pageType, int materialId, int iconResId) {
        this.mIconUrls = new String[IconType.values().length];
        this.openType = AdOpenType.Function;
        this.toPage = toPage;
        this.pageType = pageType;
        this.materialId = materialId;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getIcon2() {
        return icon2;
    }

    public AdOpenType getOpenType() {
        return openType;
    }

    public void setOpenType(AdOpenType openType) {
        this.openType = openType;
    }

    /**
     * 设置url
     */
    public void setUrl(String url) {
        // Writing both fields makes getUrl return this URL whatever the build flavor.
        this.pageUrl = url;
        this.storeUrl = url;
    }

    /**
     * 设置icon资源
     */
    public void setIcon(IconType iconType, String path) {
        this.mIconUrls[iconType.getValue()] = path;
    }

    public String getIcon1() {
        return icon1;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getEncryptedString() {
        return mEncryptedString;
    }

    /**
     * 是否可以返回
     */
    public void setCanGoBack(boolean enable) {
        this.backEnabled = enable;
    }

    /**
     * 是否可以返回
     */
    public boolean canGoBack() {
        return backEnabled;
    }

    public void setSendBackHome(boolean value) {
        this.sendBackHome = value;
    }

    public boolean isSendBackHome() {
        return this.sendBackHome;
    }

    /**
     * 是否可以分享
     */
    public void setShare(boolean value) {
        this.share = value;
    }

    public boolean isShare() {
        return share;
    }

    /**
     * Maps the codes "1" to "5" to ExternalBrowser, Download, WebView, OpenGooglePlay and Function
     * in that order; any other text gives None.
     */
    protected AdOpenType parseOpenType(String value) {
        if (value.equals("1")) {
            return AdOpenType.ExternalBrowser;
        } else if (value.equals("2")) {
            return AdOpenType.Download;
        } else if (value.equals("3")) {
            return AdOpenType.WebView;
        } else if (value.equals("4")) {
            return AdOpenType.OpenGooglePlay;
        } else if (value.equals("5")) {
            return AdOpenType.Function;
        }
        return AdOpenType.None;
    }

    /**
     * On Google Play builds a non-empty store URL wins. For example, IS_GOOGLE_PLAY with storeUrl
     * "" still returns pageUrl.
     */
    public String getUrl() {
        String url = pageUrl;
        if (AppConfig.IS_GOOGLE_PLAY && !TextUtils.isEmpty(storeUrl)) {
            url = storeUrl;
        }

        return url;
    }

    public void open(Context context) {
        // Function items carry no URL, so they are exempt from the empty-URL guard. A None item
        // passes the guard but matches no branch and does nothing.
        if (TextUtils.isEmpty(getUrl()) && openType != AdOpenType.Function) {
            return;
        }
        if (openType == AdOpenType.ExternalBrowser) {
            openInBrowser(context);
        } else if (openType == AdOpenType.Download) {
            showDownloadDialog(context);
        } else if (openType == AdOpenType.WebView) {
            openWebView(context);
        } else if (openType == AdOpenType.OpenGooglePlay) {
            openInGooglePlay(context);
        } else if (openType == AdOpenType.Function) {
            Intent intent = buildFunctionIntent();
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * 创建功能型的intent
     */
    private Intent buildFunctionIntent() {
        // A toPage of 0 means there is no target, so the intent is null and open() starts nothing.
        // The intent has only a data URI from PageRouter plus extras, so the system resolves the
        // handler.
        Intent intent = null;
        if (0 != toPage) {
            intent = new Intent();
            Uri mUri = Uri.parse(PageRouter.getPageUrl(toPage, null));
            intent.setData(mUri);
            intent.putExtra("type", pageType);
            // The material id is forwarded only for page 25. For example, toPage 25 with
            // materialId 7 adds "jump"="7", while toPage 25 with materialId 0 adds nothing.
            if (0 != materialId && toPage == 25) {
                intent.putExtra("jump", String.valueOf(materialId));
            }
        }
        return intent;
    }

    /**
     * 是否可用
     */
    public boolean isAvailable(Context context) {
        // Function items depend on PageRouter.isMcPage. Download items are hidden when the package
        // is already installed, on Google Play builds, or when there is no encrypted string to
        // hand to DownloadHelper. Every other type counts as available.
        boolean available = true;

        if (openType == AdOpenType.Function) {
            available = PageRouter.isMcPage(toPage);
        } else if (openType == AdOpenType.Download) {
            if (PackageUtils.isPackageInstalled(context, this.getPackageName())
                    || AppConfig.IS_GOOGLE_PLAY || TextUtils.isEmpty(mEncryptedString)) {
                available = false;
            }
        }
        return available;
    }

    /**
     * 在google play中打开
     */
    public void openInGooglePlay(Context context) {
        if (getUrl() != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl()));
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
            boolean startActivity = false;
            // Searches the resolved handlers for the Play Store package. The first match is
            // launched explicitly in a new task and stops the search.
            for (ResolveInfo info : resolveInfo) {
                if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    ActivityInfo activity = info.activityInfo;
                    ComponentName name = new ComponentName(
                            activity.applicationInfo.packageName, activity.name);
                    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(name);
                    context.startActivity(intent);
                    startActivity = true;
                    break;
                }
            }
            // Without a Play Store handler the same URL goes out as a plain VIEW intent, and a
            // missing handler is only logged.
            if (!startActivity) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl()));
                    context.startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * 在浏览器中打开url
     */
    public void openInBrowser(Context context) {
        if (!TextUtils.isEmpty(getUrl())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl()));
            // Launches through IntentLauncher.startActivitySafely and passes a string resource id,
            // instead of calling startActivity directly.
            IntentLauncher.startActivitySafely(context, intent, R.string.er);
        }
    }

    /**
     * 打开webview
     */
    public void openWebView(Context context) {
        if (context != null) {
            // The extra keys mix the "recommend" and "recommand" spellings; keep them exactly as
            // written, since the receiving activity reads them by these names.
            Intent intent = new Intent(context, RecommandSPActivity.class);
            intent.putExtra("sp_recommend_title", getPageTitle());
            intent.putExtra("sp_recommend_description", getDescription());
            intent.putExtra("sp_recommand_url", getUrl());
            intent.putExtra("sp_recommand_back_home", isSendBackHome());
            intent.putExtra("sp_recommend_type", 2);
            intent.putExtra("sp_recommend_enable_url_back", canGoBack());
            intent.putExtra("sp_recommend_share", isShare());
            context.startActivity(intent);
        }
    }

    /**
     * 显示下载对话框
     */
    public void showDownloadDialog(final Context context) {
        MotuAlertDialog dialog = new MotuAlertDialog(context);
        // Overwritten by the later setTitle call.
        dialog.setTitle(context.getResources().getString(R.string.io));
        String message = getDescription();
        String title;
        // With a description, the dialog shows the item's name and description. Without one, it
        // shows a resource title and a resource message formatted with the page title.
        if (!TextUtils.isEmpty(message)) {
            title = getName();
        } else {
            title = context.getResources().getString(R.string.io);
            message = context.getResources().getString(R.string.e_, getPageTitle());
        }
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(context.getResources().getString(R.string.hn),
                new MotuAlertDialog.ButtonClickListener() {

                    @Override
                    public void onClick() {
                        // Uses the same build-flavor rule as getUrl but has no fallback: on a
                        // Google Play build an empty storeUrl skips the download instead of using
                        // pageUrl.
                        String downloadUrl = AppConfig.IS_GOOGLE_PLAY ? getStoreUrl() : getPageUrl();
                        if (!TextUtils.isEmpty(downloadUrl) && !downloaded) {
                            DownloadHelper.downloadOrResume(context.getApplicationContext(), downloadUrl, getPageTitle(), mEncryptedString);
                        }
                        // Fires after any confirm tap, whether or not a download started;
                        // cancelling never calls it.
                        if (openCallback != null) {
                            openCallback.onOpened();
                        }
                    }
                });
        dialog.setNegativeButton(context.getResources().getString(R.string.cz), null);
        dialog.show();
    }

    /**
     * 构建缓存的key
     */
    public static String buildCacheKey(AdPlacement placement, int index) {
        // The key is prefix + cache path + index, with no separator. Placements that share a path
        // collide: INCENTIVE_AD_1 and INCENTIVE_AD_2 at index 0 give the same key.
        return LibUtil.CACHE_PREFIX + placement.getCachePath() + index;
    }

    public void setOpenCallback(OpenCallback openCallback) {
        this.openCallback = openCallback;
    }

    /**
     * Invoked only from the confirm button of the download dialog.
     */
    public interface OpenCallback {
        void onOpened();

    }

    public enum IconType {
        NORMAL(0), // 普通图标
        PRESSED(1); // 选中图标

        private int value;

        IconType(int value) {
            this.value = value;
        }

        /**
         * Private, but still reachable from RecommendItem because it is the enclosing class.
         */
        private int getValue() {
            return this.value;
        }
    }

    public enum AdOpenType {
        /**
         * The names follow the codes "1" to "5" handled by parseOpenType; None makes open() a
         * no-op.
         */
        None, ExternalBrowser, Download, WebView, OpenGooglePlay, Function
    }
}
