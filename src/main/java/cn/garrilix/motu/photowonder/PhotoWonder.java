/*
 * Hosts the photo editing screen. onCreate builds an ImageSaveController whose target size is
 * either a fallback 640x480 (after a recorded crash) or the sizes from AppSettings, and asks it to
 * load the image named by the launching intent, passing mHandler, which forwards message 1 to the
 * controller; the controller reports to onResult through the listener set here. onResult fills the
 * EditLayoutController's photo session, builds the layout and applies any material type or effect
 * preselected in the intent. Key presses and child screens feed back into the same controller:
 * onActivityResult dispatches by request code to image pickers, the result page, bubble text
 * editing, the material store and a share-to-unlock flow. That flow runs in order: showShareUnlock
 * stores the brush, request 12 yields a share channel, ShareTask saves the image and opens the
 * share screen for request 100, and the reply unlocks the brush.
 */
package cn.garrilix.motu.photowonder;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.ImageSaver;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.AppStatus;
import cn.garrilix.lib.channel.ChannelHelper;
import cn.garrilix.motu.advertisement.activity.IncentiveAdvertisementActivity;
import cn.garrilix.motu.advertisement.banner.AdMediator;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.download.NetworkUtils;
import cn.garrilix.motu.effectlib.BitmapFilterCache;
import cn.garrilix.motu.effectlib.EffectEntry;
import cn.garrilix.motu.effectlib.EffectManager;
import cn.garrilix.motu.image.cache.AsyncTask;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.material.activity.MaterialSecondaryActivity;
import cn.garrilix.motu.material.activity.sort.DecorationSortActivity;
import cn.garrilix.motu.material.model.DrawBrush;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photonow.CardItemType;
import cn.garrilix.motu.photonow.ResultPageActivity;
import cn.garrilix.motu.share.ShareTarget;
import cn.garrilix.motu.share.ShareTargetFactory;
import cn.garrilix.motu.share.activity.MaterialShareActivity;

import com.baidu.photowonder.R;

import java.util.ArrayList;

public class PhotoWonder extends BaseWonderFragmentActivity implements ImageSaveController.BitmapResultListener{

    /**
     * Passed to initLayout when the image arrives; this class only reads it, so it stays -1 unless
     * assigned from outside.
     */
    public static int sourceFlag = -1;
    /**
     * These three static flags are read from the launching intent in onCreate and cleared in
     * onDestroy, so they describe the most recently created instance; fromCamera is also consulted
     * when the result page returns.
     */
    public static boolean isFromGallery = false;
    public static boolean fromCamera = false;
    public static boolean fromPwCamera = false;

    /**
     * Material type path and id, first taken from the "type" and "id" extras, then replaced by
     * replies to requests 6 and 11; a non-null type wins over effectClass in onResult.
     */
    private String productType;
    private int mProductId;

    /**
     * Owns the panels, photo session, screen control and usage tracker; it is created in onCreate
     * before loading starts, because onResult and every key handler dereference it.
     */
    private EditLayoutController mLayoutController;

    /**
     *  使用数组的ID来标示选中了哪个效果类
     */
    public int effectClass = 0;

    /**
     *  标识是否是其他应用来调用
     */
    private boolean isOtherProgramme = true;

    /**
     * Loads and scales the source bitmap; its context and callback are cleared in onDestroy so a
     * late result cannot reach a destroyed activity.
     */
    private ImageSaveController imageProcessor;
    public ImageUriCallback uriCallback;

    /**
     * Message 1 carries a request code in arg1 and a Bitmap in obj. If the cast or the notify
     * throws, the result is sent again with a null bitmap, so the listener still sees a failure
     * and onResult finishes the activity.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage (Message msg) {
            switch(msg.what) {
                case 1:
                    try {
                        imageProcessor.notifyResult(msg.arg1, (Bitmap)msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        imageProcessor.notifyResult(msg.arg1, null);
                    }
            }
        }
    };

    /**
     * Effect id 0 means no preselected effect, matching the default read in onCreate.
     */
    public static void launch(final Activity parentActivity, Uri uri, boolean isFromCamera) {
        launchWithEffect(parentActivity, uri, isFromCamera, 0);
    }

    /**
     * The effect id is only put when nonzero, so onCreate's default of 0 covers the missing case;
     * the screen is started for result with request code 0.
     */
    public static void launchWithEffect(final Activity parentActivity, Uri uri, boolean isFromCamera, int effectClassId) {
        Intent intent = new Intent(parentActivity, PhotoWonder.class);
        intent.putExtra("isotherprogamme", false);
        intent.putExtra("fromcamera", isFromCamera);
        if(effectClassId != 0)
            intent.putExtra("EFFECT_CLASS_NAME", effectClassId);
        intent.setData(uri);
        copyActivityEnter(parentActivity, intent);
        parentActivity.startActivityForResult(intent, 0);
    }

    /**
     * Unlike launchWithEffect, this starts the editor without waiting for a result; type and id
     * are applied by onResult once the image loads.
     */
    public static void launchForType(final Activity parentActivity, Uri uri, boolean isFromCamera
                                    ,String type, int id, String extra) {
        Intent intent = new Intent(parentActivity, PhotoWonder.class);
        intent.putExtra("isotherprogamme", false);
        intent.putExtra("fromcamera", isFromCamera);
        intent.putExtra("type", type);
        intent.putExtra("id", id);

        intent.setData(uri);
        copyActivityEnter(parentActivity, intent);
        parentActivity.startActivity(intent);
    }

    /**
     * Carries the parent's activity_enter value into the new intent so openResultPage can pick the
     * card set. A parent with no intent yields 3; a parent intent without the extra yields 0.
     */
    private static void copyActivityEnter(Activity activity, Intent intent) {
        if(activity == null || intent == null)
            return;

        Intent parentIntent = activity.getIntent();
        int parentEnter = 0;
        if(parentIntent == null)
            parentEnter = 3;
        else
            parentEnter = parentIntent.getIntExtra("activity_enter", 0);
        intent.putExtra("activity_enter", parentEnter);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup runs inside one try block; any exception finishes the activity rather than
        // leaving it half built.
        super.onCreate(savedInstanceState);

        try
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // The SETTING preferences hold the CRASH flag checked below.
            final SharedPreferences pref = getSharedPreferences("SETTING", Context.MODE_PRIVATE);
            AppSettings.setMotuPickEnabled(false);

            mLayoutController = new EditLayoutController();
            // A missing extra defaults to true, so only the static launchers mark the editor as
            // opened from inside the app; the value is passed on to the result page.
            isOtherProgramme = getIntent().getBooleanExtra("isotherprogamme", true);

            getWindow().setFormat(PixelFormat.RGBA_8888);

            isFromGallery = getIntent().getBooleanExtra("IsFromGallery", false);
            fromCamera = getIntent().getBooleanExtra("fromcamera", false);
            fromPwCamera = getIntent().getBooleanExtra("pwcamera", false);
            productType = getIntent().getStringExtra("type");
            mProductId = getIntent().getIntExtra("id", 0);
            effectClass = getIntent().getIntExtra("EFFECT_CLASS_NAME", 0);

            // CRASH equal to 1 marks a recorded crash; the flag is reset immediately and the
            // smaller 640x480 target is used, so this fallback applies to one launch only.
            CrashHandler.setContext(this);
            int crash=pref.getInt("CRASH", 0);

            if (crash == 1)
            {
                pref.edit().putInt("CRASH", 0).commit();
                imageProcessor = new ImageSaveController(640, 480);
            }else {
                // Without a recorded crash, orientation is locked to whatever it is now, so
                // loading is not interrupted by rotation; onResult later forces portrait.
                Configuration config = getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // Element 0 and element 1 of the configured sizes become the controller's two size
                // arguments, in the same order as 640, 480 above.
                final int[] size = AppSettings.getImageSizes();
                imageProcessor = new ImageSaveController(size[0], size[1]);
            }

            // Context and result callback must be set before loadFromActivityIntent, otherwise a
            // finished load would have nowhere to report.
            imageProcessor.setContext(this);
            imageProcessor.setResultCallback(this);
            imageProcessor.loadFromActivityIntent(mHandler);

            AdMediatorFactory.preloadSaveShareAds(this);
            initAds();

            // Listens for the local unlock broadcast for as long as the activity lives; it is
            // unregistered in onDestroy.
            unlockReceiver = new UnlockReceiver();
            IntentFilter intentFilter = new IntentFilter("com.baidu.photowonder.unlocked_effects");
            LocalBroadcastManager.getInstance(this).registerReceiver(unlockReceiver,
                    intentFilter);
        }catch(Exception e)
        {
            e.printStackTrace();
            finish();
        }
        Logger2.i("PhotoWonder", "PhotoWonder Activity onCreate~~~");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so brightness is raised again after returning from another screen.
        boostBrightness();
        Logger2.i("PhotoWonder", "PhotoWonder Activity onStart~~~");
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        Logger2.i("PhotoWonder", "PhotoWonder Activity onRestoreInstanceState~~~");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger2.i("PhotoWonder", "PhotoWonder Activity onStop()~~~");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger2.i("PhotoWonder", "PhotoWonder Activity onPostCreate~~~");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger2.i("PhotoWonder", "PhotoWonder Activity onRestart~~~");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When AppStatus reports the app inactive, the editor closes on resume instead of showing.
        if (!AppStatus.isActive(this)) {
            finish();
        }
        Logger2.i("PhotoWonder", "PhotoWonder Activity onResume~~~");
        UmengCount.trackPageView(this, "进入美化");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger2.i("PhotoWonder", "PhotoWonder Activity onPostResume()~~~");
    }

    @Override
    protected void onDestroy() {
        // Detaching the context and callback keeps pending image results from touching this
        // instance; the static source flags are reset so the next editor starts from false.
        super.onDestroy();
        // 解除 Activity 与结果回调的联系
        if(imageProcessor != null){
            imageProcessor.setContext(null);
            imageProcessor.setResultCallback((ImageSaveController.BitmapResultListener)null);
        }
        isFromGallery = false;
        fromCamera = false;
        fromPwCamera = false;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(unlockReceiver);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger2.e("PhotoWonder", "!!!!!!!!!!!!!!!ORIENTATION_LANDSCAPE!!!!!!!!!!!!!!!!!!!!");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger2.e("PhotoWonder", "!!!!!!!!!!!!!!!ORIENTATION_PORTRAIT!!!!!!!!!!!!!!!!!!!!");
        }
    }

    /**
     * Ad builds flagged by AppConfig.isGooglePlayAndMc skip all placements; otherwise nine
     * beautify banners are attached.
     */
    private void initAds() {
        if (!AppConfig.isGooglePlayAndMc()) {
            showAd(AdPlacement.BEAUTIFY_ENTRY_BANNER);
            showAd(AdPlacement.BEAUTIFY_LIPSTICK_BANNER);
            showAd(AdPlacement.BEAUTIFY_BRUSH_BANNER);
            showAd(AdPlacement.BEAUTIFY_COOLEYE_BANNER);
            showAd(AdPlacement.BEAUTIFY_EYELASH_BANNER);
            showAd(AdPlacement.BEAUTIFY_EYELINE_BANNER);
            showAd(AdPlacement.BEAUTIFY_FOUNDATION_BANNER);
            showAd(AdPlacement.BEAUTIFY_HAIR_BANNER);
            showAd(AdPlacement.BEAUTIFY_EYESHADOW_BANNER);
        }
    }

    /**
     * A null mediator means no ad is configured for that placement, and nothing is attached.
     */
    private void showAd(AdPlacement adPlacement) {
        AdMediator mediator = AdMediatorFactory.getAdMediator(this, adPlacement);
        if (null != mediator) {
            mediator.attachActivity(this);
        }
    }

    /**
     * The returned value becomes onKeyUp's result. Checks run in priority order: an effect that
     * disables back blocks it; with every panel hidden, panels are shown again; an active effect
     * is cancelled through the top bar's left button; otherwise the layout controller handles it.
     * Any exception ends editing through finishEditing.
     */
    public boolean handleBackPress() {
        try
        {
            // effect screens have backkey handling, special case
            if(mLayoutController.getScreenControl().mEffect != null
                    && mLayoutController.getScreenControl().mEffect.disableBackKey())
                return false;

            // no panels visible, toggle them back
            if(!mLayoutController.isAnyPanelVisible()) {
                mLayoutController.swapVisibilities();

                return false;
            }

            if(mLayoutController.isEffectActive()) {
                mLayoutController.getEditTopBar().getLeftView().callOnClick();
                return false;
            }

            if(mLayoutController.handleBackPressed())
                return true;

        } catch (Exception e) {
            e.printStackTrace();
            mLayoutController.finishEditing();
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // true marks the key as consumed; search is swallowed and only unlisted keys go to the
        // superclass.
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = handleBackPress();
        } else if(keyCode == KeyEvent.KEYCODE_SEARCH) {

        } else if(keyCode == KeyEvent.KEYCODE_MENU) {
            try
            {
                // Menu toggles the panels; the long toast is shown only when the toggle has just
                // hidden all of them.
                mLayoutController.swapVisibilities();
                if(!mLayoutController.isAnyPanelVisible()){
                    ToastUtils.showLongRes(R.string.je);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                mLayoutController.finishEditing();
            }

        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Request 4 hands the picked image URI to the current effect, which acts as the
        // ImageUriCallback.
        if(reqCode == 4){
            if(resultCode == Activity.RESULT_OK){
                Uri imgUri = data.getData();

                uriCallback = (ImageUriCallback) EffectManager.currentEffect;
                if(uriCallback !=null)
                    uriCallback.onUriReceived(imgUri);
            }

        }
        else if(reqCode == 5){
            if(resultCode == Activity.RESULT_OK){
                // Request 5 falls back to LibUtil.getUriFromIntent when the reply carries no data
                // URI; running out of memory while the effect loads it triggers a collection and a
                // short toast instead of a crash.
                Uri  imgUri = data != null ? data.getData() : null;

                if(imgUri == null)
                    imgUri = LibUtil.getUriFromIntent(data);

                uriCallback = (ImageUriCallback) EffectManager.currentEffect;
                try{
                    if(uriCallback!=null) {
                        uriCallback.onUriReceived(imgUri);
                    }
                }catch(NullPointerException e){
                    e.printStackTrace();
                }catch(OutOfMemoryError e){
                    e.printStackTrace();
                    System.gc();
                    ToastUtils.showShortRes(R.string.ir);
                }
            }
        } // 来自用户确认是否退出应用程序
        else if(reqCode == 1){
            if(resultCode == Activity.RESULT_OK){
                Logger2.w("PhotoWonder","back_dialog_result_ok");
                finish();
            }
        }
        else if(reqCode == 2) {
            if(resultCode == Activity.RESULT_OK){
                Uri imgUri = data.getData();
                Intent intent = new Intent(this,PhotoWonder.class);
                Logger2.e("PhotoWonder",imgUri.toString());
                intent.putExtra("ImageUri", imgUri);
                startActivity(intent);
            }
        } // 结果页返回
        else  if(reqCode == 6) {
            if (data != null) {
                if (data.getBooleanExtra("exit", false)) {
                    boolean bSaved = data.getBooleanExtra("net_album_save_succeeded", false);
                    if (bSaved) {
                        mLayoutController.getPhotoSession().setPending(true, (Uri) data.getParcelableExtra("save_url"));
                    }

                    boolean isnext = data.getBooleanExtra("next", false);
                    if (isnext) {
                        if (fromCamera) {
                            WelcomeActivity.requestNext();
                        } else {
                            WelcomeActivity.requestNext();
                        }
                    }
                    finish();
                } else {
                    productType = data.getStringExtra("type");
                    mProductId = data.getIntExtra("id", 0);
                    if (productType != null) {
                        mLayoutController.applyMaterialType(productType, mProductId);
                    }
                }
            }
        }
        else if (reqCode==9)
        // 来自编辑气泡
        {
            if(resultCode==Activity.RESULT_OK){
                String text=data.getStringExtra("text_bubble_pre_str");
                mLayoutController.getScreenControl().updateEditingText(text);
            }else {
                mLayoutController.getScreenControl().clearEditingState();
            }
        }

        else if (reqCode==11)
        {
            if (resultCode == Activity.RESULT_OK && data !=null) {
                productType = data.getStringExtra("type");
                mProductId = data.getIntExtra("id", 0);
                if (productType != null) {
                    mLayoutController.updateEffectView(productType, mProductId);
                }
            }
        }

        // 分享进入解锁
        else if(reqCode==12) {
            if (resultCode == Activity.RESULT_OK) {
                int shareChannel = data.getIntExtra(
                        "cn.garrilix.motu.share.activity.material_share_channel", -1);// 分享平台
                if (shareChannel != -1) {
                    UmengCount.onEvent(this, "分享素材解锁",
                            drawBrush.appendTypePath("点击分享按钮"));
                    shareHandler = ShareTargetFactory.create(
                            shareChannel, this);
                    new ShareTask().execute(new RelativeLayout[]{});
                }
            }
        } // 分享页面返回
        else if(reqCode == 100) {
            if (shareHandler != null) {
                shareHandler.onActivityResult(this, reqCode, resultCode, data);
            }
            if (drawBrush != null) {
                switch (101) {
                    case 101:
                        UmengCount.onEvent(this, "分享素材解锁",
                                drawBrush.appendTypePath("分享素材成功"));
                        drawBrush.setLocked(false);

                        // 刷新数据
                        mLayoutController.updateEffectView(drawBrush.getBrushProductType().getPath()
                                , drawBrush.getProductId());
                        break;
                    default:
                        UmengCount.onEvent(this, "分享素材解锁",
                                drawBrush.appendTypePath("分享素材失败"));
                        break;
                }
            }
        }
    }

    /**
     * Only an explicit brightness between 0 and 0.8 is raised: 0.5 becomes 0.8, while 0.9 and a
     * negative value, which leaves brightness to the system, are left unchanged.
     */
    private void boostBrightness() {
        WindowManager.LayoutParams param = getWindow().getAttributes();
        float f = param.screenBrightness;
        if(f < 0.8f && f > 0.0f) {
            param.screenBrightness = 0.8f;
        }
        getWindow().setAttributes(param);
    }

    /**
     * A negative code or null bitmap is a failure: -5 reports a crash, collects garbage and shows
     * the same toast as out-of-memory in request 5, others show an open-error toast, and both
     * finish. Positive codes with a bitmap are ignored; only 0 builds the editor.
     */
    @Override
    public void onResult(int rst, Bitmap bmp) {
        if(rst < 0 || bmp == null){
            try{
                if(rst == -5){
                    CrashHandler.reportCrash( mLayoutController.getScreenControl());
                    System.gc();
                    ToastUtils.showShortRes(R.string.ir);
                }
                else{
                    Logger2.e("PhotoWonder", "open error!!!~~~" + " rst:" + rst);
                    ToastUtils.showShortRes(R.string.iu);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            finish();
            return;
        }

        if(rst != 0) {
            return;
        }

        try {
            // Steps run in order: orientation is fixed to portrait, the session gets the bitmap
            // and is marked pending, the layout is built, then the screen control is initialised
            // with the controller and bitmap.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mLayoutController.getPhotoSession().setOriginalBitmap(bmp);
            mLayoutController.getPhotoSession().setPending(true, null);
            mLayoutController.initLayout(this, sourceFlag);
            mLayoutController.getScreenControl().init(mLayoutController, bmp);

            if (productType != null) {
                mLayoutController.applyMaterialType(productType, mProductId);
            } else if (effectClass != 0) {
                Resources res = getResources();
                TypedArray array = null;

                // effectClass is a resource id of a typed array that describes one effect;
                // EffectEntry reads it and the effect opens with the menu list hidden.
                array = res.obtainTypedArray(effectClass);

                EffectEntry entry = new EffectEntry(array);
                mLayoutController.applyEffectItem(entry);

                mLayoutController.hideMenuList();
            }

            // Filters are prefetched for the loaded bitmap after the layout exists.
            BitmapFilterCache.getInstance().prefetchFilter(this, bmp);
        } catch(OutOfMemoryError err) {
            err.printStackTrace();
            CrashHandler.reportCrash(mLayoutController.getScreenControl());
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * share_uri prefers the saved image and falls back to the original URI. activity_enter 5 adds
     * frommoremotu. Save-share sources keep their enter value; any other enter gets the card list
     * from buildResultCards and enter 1. Started with request 6, whose reply is handled in
     * onActivityResult.
     */
    public void openResultPage(Uri shareUri) {
        Intent intent = new Intent(this, ResultPageActivity.class);
        Bundle bundle = new Bundle();

        bundle.putBoolean("fromCG", getIntent().getBooleanExtra("fromCG", false));
        bundle.putBoolean("fromcamera", getIntent().getBooleanExtra("fromcamera", false));

        Uri uri2 = ImageSaveController.getImageUriFromIntent(getIntent());
        if(uri2 != null)
            bundle.putString("mOriginalPath", uri2.toString());
        if(getIntent().getIntExtra("activity_enter", -1) == 5) {
            bundle.putBoolean("frommoremotu", true);
        }
        if(shareUri != null)
            bundle.putString("share_uri", shareUri.toString());
        else if(uri2 != null)
            bundle.putString("share_uri", uri2.toString());

        int activityEnter = getIntent().getIntExtra("activity_enter", 0);
        if(ResultPageActivity.isSaveShareSource(activityEnter)) {
            bundle.putInt("activity_enter", activityEnter);
        } else {
            intent.putExtra("card_type_list", buildResultCards());
            bundle.putInt("activity_enter", 1);
        }

        intent.putExtras(bundle);
        intent.putExtra("isotherprogamme", isOtherProgramme);
        startActivityForResult(intent, 6);
    }

    /**
     * Card order is fixed: ONCE_MORE and SHARE, then one card per editing tool not used in this
     * session, then NEWS and banners. Using only mosaic gives ONCE_MORE, SHARE, DECORATION,
     * BUBBLE, FILTER, NEWS, banners.
     */
    private ArrayList<CardItemType> buildResultCards() {
        ArrayList<CardItemType> cardItems = new ArrayList<CardItemType>();
        cardItems.add(CardItemType.ONCE_MORE);
        cardItems.add(CardItemType.SHARE);

        // 编辑类素材
        if(!mLayoutController.getUsageTracker().hasUsedDecoration())
            cardItems.add(CardItemType.DECORATION);
        if(!mLayoutController.getUsageTracker().hasUsedBubble())
            cardItems.add(CardItemType.BUBBLE);
        if(!mLayoutController.getUsageTracker().hasUsedMosaic())
            cardItems.add(CardItemType.MOSAIC);
        if(!mLayoutController.getUsageTracker().hasUsedFilter())
            cardItems.add(CardItemType.FILTER);

        cardItems.add(CardItemType.NEWS);
        CardItemType.addBannerItems(cardItems);

        return cardItems;
    }

    /**
     * The store opens for the given type's path with request 11, so a chosen material refreshes
     * the effect view on return.
     */
    public void openMaterialSecondary(ProductType productType) {
        Intent intent = new Intent(this, MaterialSecondaryActivity.class);
        intent.putExtra("is_from_edit", true);
        intent.putExtra("type", productType.getPath());
        startActivityForResult(intent, 11);

        UmengCount.onEvent(this, "素材中心-进入商店", "来源场景" + productType.getPath());
    }

    /**
     * Set by showShareUnlock and read by requests 12 and 100 and by ShareTask, so that flow needs
     * this method called first.
     */
    private DrawBrush drawBrush;

    public void showShareUnlock(DrawBrush drawBrush) {
        this.drawBrush = drawBrush;
        UmengCount.onEvent(this, "分享素材解锁",
                this.drawBrush.appendTypePath("显示解锁界面"));
        Intent i = new Intent(this, MaterialShareActivity.class);
        i.putExtra("com.baidu.photowonder.image_id", drawBrush.getShareImageResourceId());
        startActivityForResult(i, 12);
    }

    /**
     * With background data disabled only a toast is shown; otherwise the incentive ad screen opens
     * for the given placement with request 13.
     */
    public void showIncentiveAd(String actionStatic) {
        if (!NetworkUtils.isBackgroundDataEnabled(this)) {
            ToastUtils.showShortRes(R.string.g7);
        } else {
            UmengCount.onEvent(this, "激励广告解锁", "显示解锁界面_" + actionStatic);
            Intent i = new Intent(this, IncentiveAdvertisementActivity.class);
            i.putExtra("cn.garrilix.motu.advertisement.activity.placement.index", actionStatic);
            startActivityForResult(i, 13);
        }
    }

    /**
     * Uses request 11, so a sort result refreshes the effect view like a store result.
     */
    public void openDecorationSort() {
        Intent galleryIntent=new Intent(this,DecorationSortActivity.class);
        startActivityForResult(galleryIntent, 11);
    }

    /**
     * Created for the share channel returned by request 12; ShareTask reads its share id and
     * request 100 forwards its reply to it.
     */
    private ShareTarget shareHandler;
    /**
     * onPreExecute shows a dialog that cannot be cancelled, doInBackground saves the brush's share
     * image, and onPostExecute opens the share screen and dismisses the dialog.
     */
    private class ShareTask extends AsyncTask {
        private Dialog shareDialog;

        @Override
        protected Object doInBackground(Object[] datas) {
            return this.saveShareImage((RelativeLayout[]) datas);
        }

        @Override
        protected void onPostExecute(Object data) {
            this.onShareImageSaved((Uri) data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shareDialog = new Dialog(PhotoWonder.this, R.style.dp);
            shareDialog.setCancelable(false);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.setContentView(R.layout.a7);
            shareDialog.show();
        }

        /**
         * A resource id of -1 or an undecodable image yields no bitmap and a null URI; any
         * exception also returns null, so the share screen still opens, just without an image.
         */
        protected Uri saveShareImage(RelativeLayout... layouts) {
            Uri savedImage = null;
            try {
                int resId = drawBrush.getShareImageResourceId();
                Bitmap bmp = null;
                if (resId != -1) {
                    bmp = BitmapFactory.decodeResource(getResources(), resId);
                }
                if (bmp != null) {
                    savedImage = ImageSaver.save(PhotoWonder.this,
                            bmp, LibUtil.getTempDirectory(), "material_share",
                            1, 100);
                }
            } catch (Exception ex) {
                savedImage = null;
                ex.printStackTrace();
            }
            return savedImage;
        }

        /**
         * ShareURI is added only when the image was saved; a title is added only when the brush
         * has a title resource with non-empty text. The share screen is opened through an
         * ACTION_VIEW deep link with request 100.
         */
        protected void onShareImageSaved(Uri imageToShare) {
            super.onPostExecute(imageToShare);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("motulite://motu.baidu.com/send_share"));

            Bundle bundle = new Bundle();
            if (imageToShare != null) {
                bundle.putString("ShareURI", imageToShare.toString());
            }

            bundle.putInt("ShareType", 4);

            int resId = drawBrush.getTitleResId();
            if(resId != -1) {
                String shareTitle = getResources().getString(resId);
                if(!TextUtils.isEmpty(shareTitle)) {
                    bundle.putString("shareTitle", shareTitle);
                }
            }
            // The three placeholders are filled in order with the install channel, device language
            // and the brush's product type path.
            String shareUrl = "http://share.example/dist/unlock/index.html?" +
                    "channel=%s&lang=%s&type=%s";
            String channel = ChannelHelper.getChannel(PhotoWonder.this);
            String lang = DeviceUtils.getLanguage(PhotoWonder.this);
            String typePath = drawBrush.getBrushProductType().getPath();
            shareUrl = String.format(shareUrl, channel, lang,
                    typePath);
            bundle.putString("shareUrl", shareUrl);
            bundle.putBoolean("full_screen", true);
            bundle.putInt("ShareID", shareHandler.getShareId());

            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            shareDialog.dismiss();
        }
    }

    private UnlockReceiver unlockReceiver;
    /**
     * On the unlock broadcast a toast is shown and, if the layout controller exists, the menu list
     * is refreshed so newly unlocked effects appear.
     */
    private class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.baidu.photowonder.unlocked_effects")) {
                ToastUtils.showShortRes(R.string.g9);
                if (mLayoutController != null)
                    mLayoutController.refreshMenuList();
            }
        }
    }
    /**
     * Receives image URIs that the current effect asked for with requests 4 and 5.
     */
    public interface ImageUriCallback {
        void onUriReceived(Uri imgUri);
    }


}
