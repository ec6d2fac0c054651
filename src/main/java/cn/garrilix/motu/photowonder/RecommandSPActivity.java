/*
 * Hosts a WebView screen whose behaviour depends on the integer extra "sp_recommend_type". Type 2
 * loads a URL with JavaScript and an optional share button. Type 3 loads a URL only when a network
 * is available and offers a button that calls the page's clear() function. Any other value shows
 * the error view with a share button that saves a screenshot of that view. onCreate copies intent
 * extras into fields that goBack, exit and the share paths read later, and sharing ends by handing
 * a saved image URI plus page URL, title and description to ResultPageActivity.
 */
package cn.garrilix.motu.photowonder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.NetworkUtils;
import cn.garrilix.lib.PageRouter;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.lib.logging.ImageSaver;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.image.cache.AsyncTask;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.photonow.CardItemType;
import cn.garrilix.motu.photonow.ResultPageActivity;

import com.baidu.photowonder.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class RecommandSPActivity extends BaseWonderActivity implements OnClickListener {
    private WebView webView;
    /**
     * Assigned only in the type 3 branch; type 2 installs an anonymous client instead.
     */
    private WebViewClient webViewClient;
    private View noNetworkView;
    private View errorView;
    /**
     * Created lazily by ensureLoadingDialog and shared by every share path, so each path must
     * dismiss it on success and on failure.
     */
    private Dialog loadingDialog;
    private ImageView bgImage;
    private TopBarLayout topBar;
    private View backButton;
    private View closeButton;
    /**
     * Any non-null value, even an empty string, makes showCampaignBadge reveal the badge view.
     */
    private String campaignId;

    /**
     * js通信桥接，通过addJavascriptInterface将此对象注入webview
     */
    private WebAppInterface jsBridge;

    /** 点退出按钮后是否跳转回首页 */
    private boolean backToHome = false;

    /**
     * 是否允许返回键回退网页历史；为false时返回键直接退出此界面
     */
    private boolean enableUrlBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup runs inside the try below: an OutOfMemoryError shows a toast and finishes, and
        // any other exception just finishes. A missing extras bundle therefore ends the activity
        // through a NullPointerException.
        super.onCreate(savedInstanceState);

        try {
            // Needed only to inflate the custom left side of the top bar.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setContentView(R.layout.ez);

            topBar = (TopBarLayout) findViewById(R.id.qy);
            initTopBarButtons(inflater);
            // Created here so the share handlers can show the dialog without further setup.
            ensureLoadingDialog();

            bgImage = (ImageView) findViewById(R.id.qx);
            errorView = findViewById(R.id.qw);

            noNetworkView = findViewById(R.id.qu);
            // Bundle.getInt returns 0 for a missing key, which falls into the default branch
            // below.
            int sp_recommend_type = getIntent().getExtras().getInt("sp_recommend_type");

            // Only types 2 and 3 load web content, so only they show the no-network view when
            // offline.
            if (sp_recommend_type == 2
                    || sp_recommend_type == 3) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    noNetworkView.setVisibility(View.GONE);
                } else {
                    noNetworkView.setVisibility(View.VISIBLE);
                }
            }

            webView = (WebView) findViewById(R.id.qs);
            webView.setWebChromeClient(new WebChromeClient());
            // The bridge is built here but is attached to the WebView only by configureJsBridge.
            jsBridge = new WebAppInterface(RecommandSPActivity.this, webView);

            boolean isShare = getIntent().getBooleanExtra("sp_recommend_share", false);
            Logger2.info("RecommandSPActivity", "isShare = " + isShare);

            backToHome = getIntent().getBooleanExtra("sp_recommand_back_home", false);
            // Defaults to true, so the back key steps through web history unless the caller
            // disables it.
            enableUrlBack = getIntent().getBooleanExtra("sp_recommend_enable_url_back", true);
            campaignId = getIntent().getStringExtra("sp_recommend_campaign_id");
            // Must run after campaignId is read, because it only checks that field.
            showCampaignBadge();

            switch (sp_recommend_type) {
                case 2:
                    // Hardware acceleration is requested only above API level 10, the same guard
                    // used for WebView pause and resume.
                    if (Build.VERSION.SDK_INT > 10) {
                        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    }
                    topBar.setTitle(getIntent().getStringExtra("sp_recommend_title"));

                    // The button and its listener are created in every case, but the button is
                    // placed in the bar only when isShare is true.
                    View deviateShareBtn = topBar.createTextButton(R.string.l9);
                    if (isShare) {
                        topBar.setRightView(deviateShareBtn);
                    }
                    final String url = getIntent().getStringExtra("sp_recommand_url");
                    // Applied before the first load, so the initial page gets or loses the bridge
                    // according to its own URL.
                    configureJsBridge(url);

                    deviateShareBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger2.e("RecommandSPActivity", "分享按钮点击");
                            // Taps made while UiLockManager reports a lock are ignored.
                            if (!UiLockManager.isLocked()) {
                                // 内置webview－分享按钮
                                UmengCount.onEvent(getApplicationContext(), "内置webview", "分享按钮点击");

                                // The screenshot is taken from this enclosing layout rather than
                                // from the WebView alone.
                                RelativeLayout rl = (RelativeLayout) findViewById(R.id.qr);
                                ShareScreenshotTask task = new ShareScreenshotTask();
                                task.execute(new RelativeLayout[]{rl});
                            }
                        }
                    });
                    bgImage.setImageDrawable(null);
                    errorView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.setInitialScale(100);

                    WebSettings settings = webView.getSettings();
                    settings.setBuiltInZoomControls(false);
                    settings.setJavaScriptEnabled(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setUseWideViewPort(true);
                    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    // LOAD_NO_CACHE makes the WebView fetch pages from the network instead of its
                    // cache.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Logger2.warn("RecommandSPActivity", "shouldOverrideUrlLoading： " + url);
                            configureJsBridge(url);
                            view.loadUrl(url);
                            return true;
                        }
                    });
                    webView.setDownloadListener(new DownloadListener() {
                        @Override
                        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                                    long contentLength) {
                            // Downloads are not handled in the app: the URL is handed to whichever
                            // activity accepts an ACTION_VIEW intent.
                            Uri uri = Uri.parse(url);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                        }
                    });
                    // Only strings starting with "http" (which includes https) are loaded; any
                    // other value leaves the WebView blank.
                    if (url != null && url.startsWith("http")) {
                        webView.loadUrl(url);
                    }
                    break;
                case 3:
                    if (Build.VERSION.SDK_INT > 10) {
                        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    }
                    topBar.setTitle(R.string.nm);

                    // When offline, the else branch shows the error view and the clear button is
                    // never added.
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        View clearData = topBar.createTextButton(R.string.nl);
                        topBar.setRightView(clearData);
                        clearData.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = getIntent().getExtras();
                                int sp_recommend_type = bundle.getInt("sp_recommend_type");
                                if (sp_recommend_type == 3) {
                                    // Runs the page's own clear() function through a javascript:
                                    // URL.
                                    webView.loadUrl("javascript:clear()");
                                }
                            }
                        });
                        bgImage.setImageDrawable(null);
                        errorView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.setInitialScale(100);
                        WebSettings settings1 = webView.getSettings();
                        settings1.setBuiltInZoomControls(false);
                        settings1.setJavaScriptEnabled(true);
                        // Loads links in place without touching the bridge. On a load error it
                        // hides the WebView, shows the error view and toasts the error
                        // description.
                        webViewClient = new WebViewClient() {

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                view.loadUrl(url);
                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                Logger2.warn("RecommandSPActivity", "onPageFinished " + url);
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                                Logger2.warn("RecommandSPActivity", "onPageFinished " + url);
                            }

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description,
                                                        String failingUrl) {
                                super.onReceivedError(view, errorCode, description, failingUrl);
                                Logger2.e("RecommandSPActivity", "onReceivedError failingUrl = " + failingUrl);
                                Logger2.e("RecommandSPActivity", "onReceivedError description = " + description);
                                Logger2.e("RecommandSPActivity", "onReceivedError errorCode = " + errorCode);

                                errorView.setVisibility(View.VISIBLE);
                                webView.setVisibility(View.GONE);
                                ToastUtils.showShort(description);
                            }
                        };

                        webView.setWebViewClient(webViewClient);
                        // 获得焦点，输入框可以进行输入
                        webView.requestFocus();
                        String url1 = getIntent().getStringExtra("sp_recommand_url");
                        // Same "http" prefix rule as type 2.
                        if (url1 != null && url1.startsWith("http")) {
                            webView.loadUrl(url1);
                        }
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);

                    }

                    break;
                default:
                    // The title extra set two lines below replaces this resource title.
                    topBar.setTitle(R.string.mj);
                    String title = getIntent().getStringExtra("sp_recommend_title");
                    topBar.setTitle(title);

                    final View shareBtn = topBar.createTextButton(R.string.l9);
                    if (isShare) {
                        topBar.setRightView(shareBtn);
                    }

                    // Unlike the type 2 task, this handler captures and saves the error view
                    // synchronously inside the click callback.
                    shareBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger2.e("RecommandSPActivity", "分享按钮点击");

                            ensureLoadingDialog();

                            loadingDialog.show();

                            Uri uri = null;

                            if (errorView != null) {
                                Bitmap bm = BitmapUtils.getViewBitmap(errorView);
                                try {
                                    uri = ImageSaver.saveBitmap(RecommandSPActivity.this, bm, LibUtil
                                            .getTempDirectory(), "ad_screenshot", 1, 75);
                                } catch (OtherException ex) {
                                    ex.printStackTrace();
                                } catch (SDCardFullException ex) {
                                    ex.printStackTrace();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // A failed save leaves uri null, so the dialog is dismissed and
                            // nothing is shared.
                            if (uri == null) {
                                Logger2.e("RecommandSPActivity", "uri == null");
                                loadingDialog.dismiss();
                                return;
                            }

                            // Sends the same three extras as the type 2 path, but without share
                            // URL, title, description or card list.
                            Intent intent = new Intent(RecommandSPActivity.this, ResultPageActivity.class);
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("share_uri", uri.toString());
                            bundle1.putBoolean("isotherprogamme", false);
                            bundle1.putInt("activity_enter", 5);
                            intent.putExtras(bundle1);
                            startActivity(intent);
                            loadingDialog.dismiss();

                        }
                    });

                    // The default type never loads a page; only the error view is shown.
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);

                    break;
            }

            // Reached only when setup finished without throwing.
            PageRouter.trackViewIntent(this, getIntent());
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            ToastUtils.showLongRes(R.string.is);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * jsBridge仅供运营页面使用，只对固定前缀的url开放；同时移除系统注入的接口。
     */
    @SuppressLint("NewApi")
    protected void configureJsBridge(String url) {

        // Adds the bridge under the name "PhotoWonder" only for URLs with the fixed prefix. A null
        // URL or any other URL removes it, so a page reached later cannot keep a bridge added for
        // an earlier one.
        if (url != null && url.startsWith("http://ops.example/pages/")) {
            webView.addJavascriptInterface(jsBridge, "PhotoWonder");
        } else {
            webView.removeJavascriptInterface("PhotoWonder");
        }

        // These three interface names are removed on every call, whatever the URL.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

    }

    private void initTopBarButtons(LayoutInflater inflater) {
        // Back and close both use this activity as listener, so both route through onClick.
        View leftBarView = inflater.inflate(R.layout.aq, null);
        backButton = leftBarView.findViewById(R.id.h7);
        closeButton = leftBarView.findViewById(R.id.h8);

        topBar.setLeftView(leftBarView);

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // 关闭按钮在网页回退后才显示
        closeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Safe to call repeatedly because it builds the dialog only once. The dialog is not cancelable
     * by back or by outside touches, so only the share code's own dismiss calls close it.
     */
    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.dp);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setContentView(R.layout.a7);
        }
    }

    /**
     * Only checks for null; an empty id still shows the badge.
     */
    private void showCampaignBadge() {
        if (campaignId != null) {
            View badgeView = findViewById(R.id.qt);
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Steps back in web history only when URL back is enabled, the WebView still exists and has
     * history; otherwise it leaves through exit. The first history step also reveals the close
     * button, so the user can leave directly from an earlier page.
     */
    public void goBack() {
        if (enableUrlBack && webView != null && webView.canGoBack()) {
            if (closeButton.getVisibility() != View.VISIBLE) {
                closeButton.setVisibility(View.VISIBLE);
            }
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();

            // Reads the entry before the current one and applies its URL to the bridge before
            // moving. For example, history [A, B] with current index 1 configures for A's URL,
            // then goBack shows A.
            configureJsBridge(webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl());
            webView.goBack();// 返回上一页面
        } else {
            exit();
        }
    }

    @Override
    public void onBackPressed() {
        // Makes the system back key behave like the top bar back button.
        goBack();
    }

    @Override
    public void onResume() {

        super.onResume();
        // webView is null after onDestroy or if setup failed, hence the null check.
        if (webView != null && Build.VERSION.SDK_INT > 10) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null && Build.VERSION.SDK_INT > 10) {
            webView.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only delegates; back handling lives in onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Detaches the WebView from its parent before destroy, then nulls the field so goBack,
            // onResume and onPause skip it.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) (webView.getParent())).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the bridge after the base class handles it.
        jsBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // While UiLockManager reports a lock, both back and close taps are ignored.
        if (UiLockManager.isLocked()) {
            return;
        }
        switch (view.getId()) {
            case R.id.h7:
                goBack();
                break;
            case R.id.h8:
                exit();
                break;
            default:
                break;
        }
    }

    private void exit() {
        // With backToHome set, it starts WelcomeActivity with "from_splash" and
        // FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing WelcomeActivity in
        // the task. This activity finishes in either case.
        if (backToHome) {
            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
            intent.putExtra("from_splash", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * onPreExecute records the page URL and shows the dialog. doInBackground produces the image
     * URI through captureScreenshot, and onPostExecute passes it to onShareUriReady.
     */
    private class ShareScreenshotTask extends AsyncTask {

        /**
         * Snapshot of the WebView URL taken in onPreExecute, so that captureScreenshot reads this
         * field and not the WebView.
         */
        private String currentUrl;

        @Override
        protected Object doInBackground(Object[] params) {
            // The caller passes a RelativeLayout[] to execute, which is what makes this cast hold.
            return captureScreenshot((RelativeLayout[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onShareUriReady((Uri) object);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (webView != null) {
                // 记住webView指向的url，捕获该url对应的屏幕截图
                currentUrl = webView.getUrl();
            }
            ensureLoadingDialog();
            loadingDialog.show();
        }

        protected Uri captureScreenshot(RelativeLayout... params) {
            // An empty argument list yields a null URI, which onShareUriReady reports as a
            // failure.
            if (params.length == 0) {
                return null;
            }

            RelativeLayout ui = params[0];
            Uri uri = null;

            if (webView != null) {
                try {
                    Bitmap bm = null;

                    if (!TextUtils.isEmpty(currentUrl)) {
                        Uri parsedUri = Uri.parse(currentUrl);
                        // getBooleanQueryParameter treats "false" or "0" as false and any other
                        // present value as true. For example, "?motu_tip=1&share_img=x" loads the
                        // image from x instead of taking a screenshot.
                        boolean motuTip = parsedUri.getBooleanQueryParameter("motu_tip", false);
                        if (motuTip) {
                            String pictureUrl = parsedUri.getQueryParameter("share_img");
                            if (!TextUtils.isEmpty(pictureUrl)) {
                                bm = BitmapUtils.loadBitmap(pictureUrl);
                            }
                        }
                    }

                    // Falls back to a view screenshot when there is no tip flag, no share_img, or
                    // the image failed to load.
                    if (bm == null) {
                        Bitmap originalScreenshotBitmap = BitmapUtils.getViewBitmap(ui);
                        Bitmap scaledBitmap = BitmapUtils.scaleBitmap(originalScreenshotBitmap, 1.5f);
                        bm = scaledBitmap;
                        // Recycles the original only when scaling returned a new bitmap; recycling
                        // the same object would free the image about to be saved.
                        if (originalScreenshotBitmap != scaledBitmap) {
                            originalScreenshotBitmap.recycle();
                        }
                    }

                    if (bm != null) {
                        uri = ImageSaver.saveBitmap(RecommandSPActivity.this, bm, LibUtil.getTempDirectory(),
                                "ad_screenshot", 1, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return uri;
        }

        protected void onShareUriReady(Uri uri) {
            super.onPostExecute(uri);

            // A null URI shows a toast and dismisses the dialog without opening the share page.
            if (uri == null) {
                Logger2.e("RecommandSPActivity", "uri == null");
                ToastUtils.showShortRes(R.string.ef);
                loadingDialog.dismiss();
                return;
            }

            Intent intent = new Intent(RecommandSPActivity.this, ResultPageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("share_uri", uri.toString());
            bundle.putBoolean("isotherprogamme", false);
            bundle.putInt("activity_enter", 5);

            // Falls back to the intent URL when the WebView reports none.
            String url = webView.getUrl();
            if (TextUtils.isEmpty(url)) {
                url = getIntent().getStringExtra("sp_recommand_url");
            }

            Uri parsedUri = Uri.parse(url);
            boolean motuTip = parsedUri.getBooleanQueryParameter("motu_tip", false);
            // With motu_tip set, the query is rebuilt without motu_tip, share_img and share_des.
            // For example, "p?a=1&motu_tip=1&share_img=x" becomes "p?a=1". Parameter names come
            // from a set and getQueryParameter returns the first value, so a repeated name keeps
            // only its first value.
            if (motuTip) {
                Uri.Builder builder = parsedUri.buildUpon();
                builder.clearQuery();

                Set<String> allQueryParameterNames = parsedUri.getQueryParameterNames();
                ArrayList<String> ignoredParameterNames = new ArrayList<String>();
                ignoredParameterNames.add("motu_tip");
                ignoredParameterNames.add("share_img");
                ignoredParameterNames.add("share_des");

                for (String parameterName : allQueryParameterNames) {
                    if (!ignoredParameterNames.contains(parameterName)) {
                        builder.appendQueryParameter(parameterName, parsedUri.getQueryParameter(parameterName));
                    }
                }
                url = builder.build().toString();
            }

            // 分享时的URL为页面当前的url
            bundle.putString("share_url", url);

            // Falls back to the title extra when the page has no title yet.
            String title = webView.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = getIntent().getStringExtra("sp_recommend_title");
            }
            bundle.putString("share_url_title", title);

            String description = getIntent().getStringExtra("sp_recommend_description");
            // The share_des value from the URL is used only when there is no description extra and
            // motu_tip was set.
            if (TextUtils.isEmpty(description) && motuTip) {
                // 无定制描述时使用url中的share_des
                description = parsedUri.getQueryParameter("share_des");
            }
            bundle.putString("share_url_description", description);

            // The card list is passed separately from the bundle, as its own intent extra.
            intent.putExtra("card_type_list", buildCardTypeList());
            intent.putExtras(bundle);
            startActivity(intent);
            loadingDialog.dismiss();
        }
    }

    private ArrayList<CardItemType> buildCardTypeList() {
        // Order is SNS_SHARE, SHARE, then whatever addBannerItems appends.
        ArrayList<CardItemType> typeList = new ArrayList<CardItemType>();
        typeList.add(CardItemType.SNS_SHARE);
        typeList.add(CardItemType.SHARE);
        CardItemType.addBannerItems(typeList);
        return typeList;
    }

}
