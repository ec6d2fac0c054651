/*
 * Runs the photo-editing screen. initLayout inflates the layout and wires three areas: the main
 * top bar (undo, redo, save), the edit top bar (cancel and OK) and the bottom menu. It also loads
 * the banner ads. A bottom-menu click opens one of four things: a horizontal list of effect
 * entries, a portrait effect menu, a frame effect or the material store. Choosing an effect
 * creates a BaseEffect through EffectManager, switches the bars into effect mode and binds that
 * effect to the OK and Cancel buttons. OK records a checkpoint in the OperationHistory, Cancel
 * reapplies the current one, and both end in exitEffectMode. Saving goes through
 * ImageSaveController, and leaving the screen sets an activity result before releasing the
 * history.
 */
package cn.garrilix.motu.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.ListViewHelper;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.lib.filters.onekey.CustomOneKeyFilter;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.adapter.EffectGridAdapter;
import cn.garrilix.motu.advertisement.banner.AdMediator;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.providers.AdProvider;
import cn.garrilix.motu.dailog.ConfirmDialog;
import cn.garrilix.motu.dailog.ExitConfirmDialogs;
import cn.garrilix.motu.effectlib.AddingNewFrameEffect;
import cn.garrilix.motu.effectlib.BaseEffect;
import cn.garrilix.motu.effectlib.BitmapFilterCache;
import cn.garrilix.motu.effectlib.EffectEntry;
import cn.garrilix.motu.effectlib.EffectManager;
import cn.garrilix.motu.effectlib.GlobalMakeupEffect;
import cn.garrilix.motu.effectlib.OneKeyEffectImpl;
import cn.garrilix.motu.effectlib.OneKeyOriginalEffect;
import cn.garrilix.motu.image.GroundImage;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.material.MaterialActivity;
import cn.garrilix.motu.material.model.ImageFilters;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.ImageSaveController;
import cn.garrilix.motu.photowonder.MotuProgressDialog;
import cn.garrilix.motu.photowonder.OperationHistory;
import cn.garrilix.motu.photowonder.OperationQueue;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.tracking.UsageTracker;

import com.baidu.photowonder.R;
import com.meetme.android.horizontallistview.HorizontalListView;

/**
 * Owns every view of the editing screen plus the three helpers it hands out: the mosaic operation
 * queue, the checkpoint history and the image editor. An Activity must be passed to initLayout
 * before almost any other method is called, because most members dereference activity, rootView or
 * the bars it finds.
 */
public class EditLayoutController {

    /**
     * Parent that receives the views added at run time: the mosaic undo/redo layout at the top and
     * the effect menu at the bottom.
     */
    private RelativeLayout containerLayout;
    /**
     * Set only through addMosaicLayout and cleared by removeMosaicLayout, so at most one mosaic
     * layout is attached at a time.
     */
    private MosaicUndoRedoLayout mosaicLayout;
    private AdapterView adapterView;
    private HorizontalListView menuListView;
    // 编辑顶条
    private TopBarLayout editTopBar;
    // 主顶条
    private TopBarLayout mainTopBar;
    // 底菜单
    private View bottomMenu;

    /**
     * Null until initLayout; applyMaterialType and the save paths check it, but most other methods
     * assume it is set.
     */
    private Activity activity = null;
    /**
     * True between enterEffectMode and exitEffectMode; reported by isEffectActive.
     */
    private boolean effectActive = false;
    
    private ImageButton undoButton;
    private ImageButton redoButton;
    private TextView rightText;
    /**
     * Inflated by setRightButton during initLayout; each apply method rebinds its click listener
     * to the newly created effect.
     */
    private View rightButtonView;
    private TextView leftText;
    /**
     * Same role as rightButtonView, for the cancel side of the edit top bar.
     */
    private View leftButtonView;
    private RelativeLayout adContainer;
    private RelativeLayout bannerView;
    /**
     * The banner's own LayoutParams object, shared with every ad mediator in loadBanner and
     * resized in onAdLoaded.
     */
    private RelativeLayout.LayoutParams bannerLayoutParams;
    /**
     * Public flag that other classes may set; no method shown here reads it.
     */
    public boolean dirty = false;
    private View rootView;
    /**
     * The effect most recently created by one of the apply methods; it stays referenced after OK
     * or Cancel until the next effect replaces it.
     */
    private BaseEffect currentEffect;
    /**
     * When true, canShowAd tells every mediator not to show an ad.
     */
    private boolean adsSuppressed;
    
    /**
     * IDs of the six bottom-menu items, in the order used to attach listeners and to clear
     * selection.
     */
    private final int[] menuButtonIds = { R.id.h1, R.id.h2, R.id.h3,
            R.id.h4, R.id.h5, R.id.h6 };

    // custom view
    private View customView = null;
    private EffectMenuLayout effectMenu = null;
    
    /**
     * Records which effect classes were applied and whether the effect menu was opened.
     */
    private UsageTracker usageTracker = new UsageTracker();

    /**
     * One listener shared by all banner placements; it sizes the shared banner on load and hides
     * it on failure.
     */
    private AdMediator.MediatorListener bannerAdListener = new AdMediator.MediatorListener() {
        @Override
        public boolean canShowAd() {
            return !adsSuppressed;
        }

        @Override
        public void onAdLoaded(AdMediator.AdInfo info) {
            // Ads of type MOTU get a fixed aspect ratio of 72:13 at full screen width. For
            // example, a 1080-pixel-wide screen gives 1080 * 13 / 72 = 195 pixels of height. Any
            // other type uses -2, the platform's WRAP_CONTENT value.
            int screenWidth = DisplayUtil.getScreenWidth();
            int height;
            switch (info.adType) {
                case MOTU:
                    height = screenWidth * 13 / 72;
                    break;
                default:
                    height = -2;
                    break;
            }
            // The params object is shared by all mediators, so this resize also applies to the
            // object that later placements attach.
            bannerLayoutParams.width = screenWidth;
            bannerLayoutParams.height = height;
            info.adView.setLayoutParams(bannerLayoutParams);
            bannerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailed() {
            // bannerView can be null when the layout lacks that id, hence the check here and in
            // initAdBanners.
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
            // Sets the ground image to the size it already has, after the banner has been hidden.
            refreshGroundImage();
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdFinished() {
        }

        @Override
        public void onAdResumed() {
            Logger2.e("photoWonder", "mBannerAdEventListener:onAdResumed");
        }

        @Override
        public void onProviderFailed(AdProvider provider) {
        }
    };

    /**
     * Toggles the six bottom-menu items. Clicking the selected item deselects it and hides the
     * list. Clicking another item clears every selection, marks this item, records the analytics
     * page key and then opens what the item stands for.
     */
    private class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (v.isSelected()) {
                    v.setSelected(false);
                    hideMenuList();
                } else {
                    // deselect other buttons
                    for (int i = 0; i < menuButtonIds.length; ++i) {
                        View button = findBottomItem(menuButtonIds[i]);
                        if (button != null) {
                            button.setSelected(false);
                        }
                    }
                    v.setSelected(true);
                    updateUmengTab(v);
                    // h4 opens the portrait effect menu; -1 is the product index passed when no
                    // product is preselected.
                    if (v.getId() == R.id.h4) {
                        showEffectMenu(ProductType.EFFECT_PORTRAIT, -1);
                    } else if (v.getId() == R.id.h5) {
                        // 相框按钮
                        v.setSelected(false);
                        EffectEntry entry = new EffectEntry(activity
                                .getResources().getString(R.string.hu),
                                AddingNewFrameEffect.class.getSimpleName(),
                                "Frame");
                        applyEffectItem(entry);
                    } else if (v.getId() == R.id.h6) {
                        // 显示商城
                        hideMenuList();
                        // Opening the store clears the item's new badge, and the item is
                        // deselected because the screen is left.
                        findBottomItem(R.id.h6).setNew(false);
                        v.setSelected(false);
                        Intent intent = new Intent(activity,
                                MaterialActivity.class);
                        activity.startActivity(intent);
                    } else {
                        // h1, h2 and h3 fall through to here; any other id gives createMenuAdapter
                        // a null adapter, and nothing is shown.
                        showMenuList(v);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showLongRes(R.string.is);
                finishEditing();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                ToastUtils.showLongRes(R.string.is);
                finishEditing();
            }
        }

        /**
         * Stores the tab name in the static UmengCount.pageKey. OkClickListener reports that key
         * as the effect category, so it must be set before an effect is confirmed.
         */
        private void updateUmengTab(View v) {
            switch (v.getId()) {
                case R.id.h1:
                    UmengCount.pageKey = "编辑";
                    break;
                case R.id.h2:
                    UmengCount.pageKey = "美容";
                    break;
                case R.id.h3:
                    UmengCount.pageKey = "装饰";
                    break;
                case R.id.h4:
                    UmengCount.pageKey = "特效";
                    break;
                case R.id.h5:
                    UmengCount.pageKey = "相框";
                    break;
                case R.id.h6:
                    UmengCount.pageKey = "商城";
                    // Only the store tab sends an event at click time; the others just set the
                    // key.
                    UmengCount.onEvent(activity, "素材中心-进入商店", "特效大类进入商店");
                    break;
            }
        }
    }

    /** Handles clicks on the items of the horizontal menu list. */
    private class EffectItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            boolean handled = false;
            if (view != null) {
                final EffectEntry entry = (EffectEntry) parent
                        .getItemAtPosition(position);
                // handled is set only here, which is why a locked entry skips hiding the list and
                // updating the selection below.
                if (entry.isLocked(activity)) {
                    ((PhotoWonder) getActivity())
                            .showIncentiveAd(entry.getTag());
                    handled = true;
                } else {
                    // If canUseEffect refuses, nothing is applied, but the list is still hidden
                    // and the item still marked selected.
                    if (getScreenControl().canUseEffect(entry.getClassName())) {
                        applyEffectItem(entry);
                    }
                }
            }
            if (!handled) {
                hideMenuList();
                // The cast holds because showMenuList only ever installs EffectGridAdapter
                // instances on this list.
                EffectGridAdapter adapter = (EffectGridAdapter) parent
                        .getAdapter();
                adapter.setSelectedItem(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Bound to the edit bar's cancel view for one effect. The whole teardown runs only when
     * effect.onCancel() returns true, so an effect can veto cancelling.
     */
    private class CancelClickListener implements View.OnClickListener {
        private BaseEffect effect = null;

        public CancelClickListener(BaseEffect e) {
            effect = e;
        }

        public void onClick(View v) {
            if (effect != null && effect.onCancel()) {
                // Puts the current checkpoint back on screen, dropping the effect's preview; this
                // must happen before the bars are restored.
                photoSession.reapplyCurrent();
                getScreenControl().setSkipLayout(false);
                exitEffectMode(effect);
                getScreenControl().bindTouchListener();
                MosaicUndoRedoLayout layout = getMosaicLayout();
                if (layout != null) {
                    // Detaches the undo/redo listener an effect may have installed on the mosaic
                    // layout; the layout itself stays attached.
                    layout.setOnUndoRedoListener(null);
                }
                getScreenControl().getGroundImage().setImageSize(ImageControl.ImageControlSize.NORMAL_SIZE);
                // Makeup effects switch banners while active, so leaving one returns to the entry
                // banner.
                if (effect instanceof GlobalMakeupEffect) {
                    refreshBanner(AdPlacement.BEAUTIFY_ENTRY_BANNER);
                }
            }
        }
    }

    /**
     * Bound to the edit bar's OK view for one effect; as with cancel, effect.onOk() returning
     * false leaves everything untouched.
     */
    private class OkClickListener implements View.OnClickListener {

        private BaseEffect effect;

        OkClickListener(BaseEffect effect) {
            this.effect = effect;
        }

        public void onClick(View view) {
            if (effect == null || !effect.onOk()) {
                return;
            }
            // The exact class is compared, so subclasses of the two one-key effects do not send
            // this extra event.
            if (effect.getClass() == OneKeyEffectImpl.class || effect.getClass() == OneKeyOriginalEffect.class) {
                UmengCount.onEvent(activity, "美化特效使用", UmengCount.getStatTag());
            }
            UmengCount.onEvent(activity, "美化特效", UmengCount.getStatTag());
            UmengCount.onEvent(activity, "美化特效大类", UmengCount.pageKey);
            // Commits the edited ground bitmap as a new checkpoint; the undo/redo buttons are
            // refreshed right after from the new history state.
            photoSession
                    .addCheckPoint(getScreenControl().getGroundBitmap());
            BitmapFilterCache.getInstance().prefetchFilter(activity, getScreenControl().getGroundBitmap());

            setUndoRedoEnabled(photoSession.canUndo(), photoSession.canRedo());
            // The image has changed since any earlier save, so the pending saved URI is dropped;
            // handleBackPressed will now ask before leaving.
            photoSession.setPending(false, null);
            if (PhotoWonder.fromPwCamera) {
                // Resets the save button label, which initMainTopBar set differently for the
                // camera path.
                rightText.setText(
                        activity.getResources().getString(R.string.k6));
            }
            getScreenControl().setSkipLayout(false);
            exitEffectMode(effect);
            getScreenControl().bindTouchListener();
            MosaicUndoRedoLayout layout = getMosaicLayout();
            if (layout != null) {
                layout.setOnUndoRedoListener(null);
            }
            getScreenControl().getGroundImage().setImageSize(ImageControl.ImageControlSize.NORMAL_SIZE);
            if (effect instanceof GlobalMakeupEffect) {
                refreshBanner(AdPlacement.BEAUTIFY_ENTRY_BANNER);
            }
        }
    }

    /**
     * Saves the current image. A save that already matches the current checkpoint is reused
     * instead of written again. The progress dialog's success callback decides whether to return
     * to the caller or open the result page.
     */
    private class SaveClickListener implements View.OnClickListener {


        private MotuProgressDialog progressDialog;

        /**
         * Built once in initMainTopBar. On the camera path the initial state is marked pending
         * with no URI, so back leaves at once and the first save goes through the camera branch in
         * onClick.
         */
        public SaveClickListener() {
            if (PhotoWonder.fromPwCamera) {
                photoSession.setPending(true, null);
            }
        }

        private void handleSavedUri(Uri uri) {
            if (activity != null) {
                PhotoWonder pw = (PhotoWonder) activity;
                // The result page opens only when sourceFlag is -1; other sources get no page
                // here.
                if (PhotoWonder.sourceFlag == -1) {
                    pw.openResultPage(uri);
                }

            }
        }

        private void showSaveProgress() {
            // A new dialog is created only if none is showing, so repeated clicks during a save do
            // not stack dialogs.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = MotuProgressDialog.create(activity, R.string.lp, 0);
                progressDialog.setCancelable(false);
                progressDialog.setListener(new MotuProgressDialog.ProgressListener() {
                    @Override
                    public void onSuccess() {
                        // From the gallery, success ends the activity with the saved URI as its
                        // result; otherwise the result page is opened.
                        if (PhotoWonder.isFromGallery) {

                            ToastUtils.showShort(activity.getString(R.string.k7));
                            finishWithUri(getPhotoSession().getPendingUri());
                        } else {
                            handleSavedUri(getPhotoSession().getPendingUri());
                        }
                        // Each outcome clears the field so the next save creates a fresh dialog.
                        progressDialog = null;
                    }

                    @Override
                    public void onCancel() {
                        progressDialog = null;
                    }

                    @Override
                    public void onError() {
                        progressDialog = null;
                    }
                });
            }
        }

        public void onClick(View v) {
            if (activity != null) {
                // All three conditions must hold to skip saving: the checkpoint has a saved URI,
                // the pending flag refers to the current checkpoint, and a pending URI exists.
                if (getPhotoSession().getCurrentCheckPoint().getSavedUri() != null
                        && photoSession.isPendingAtCurrent()
                        && getPhotoSession().getPendingUri() != null) {
                    handleSavedUri(getPhotoSession().getPendingUri());
                    return;
                }
                showSaveProgress();
                ImageSaveController.ResultListener resultListener = new ImageSaveController.ResultListener() {
                    @Override
                    public void onResult(int result, Uri uri, Object obj) {
                        switch (result) {
                            // Success: closes the dialog unless the activity is going away, then
                            // records the new URI as pending for the current checkpoint so later
                            // back presses and saves reuse it.
                            case 0:
                                if (activity != null && !activity.isFinishing() && progressDialog != null) {
                                    progressDialog.finish();
                                }
                                photoSession.setPending(true, uri);
                                break;

                            // -1, -7 and -8 show the same title with a different message each;
                            // codes without a case change nothing, and the dialog stays as it is.
                            case -1:
                                if (progressDialog != null) {
                                    progressDialog.showError(R.string.k4, R.string.k0);
                                }
                                break;

                            case -7:
                                if (progressDialog != null) {
                                    progressDialog.showError(R.string.k4, R.string.jz);
                                }
                                break;

                            case -8:
                                if (progressDialog != null) {
                                    progressDialog.showError(R.string.k4, R.string.jy);
                                }
                                break;
                        }
                    }
                };

                if (PhotoWonder.fromPwCamera) {
                    // 相机进入编辑
                    UmengCount.onEvent(activity, "特效相机", "拍照编辑页保存");
                    // On the camera path with nothing changed since the last save, saveUri is
                    // called with a null URI and null second argument.
                    if (getPhotoSession().isPendingAtCurrent()) {
                        new ImageSaveController().saveUri(activity, (Uri) null, null, resultListener);
                        return;
                    }
                }
                // The checkpoint is a PNG: it is copied when PNG is the save type; otherwise the
                // current ground bitmap is encoded in the save type.
                if (AppSettings.getSaveType() == 1 && getPhotoSession().getCurrentCheckPoint().getSavedUri() != null) {
                    new ImageSaveController().saveUri(activity, getPhotoSession()
                            .getCurrentCheckPoint().getSavedUri(), null, resultListener);
                } else {
                    // Writes the on-screen ground bitmap, which includes every confirmed effect.
                    Bitmap bm = getScreenControl().getGroundImage().getBitmap();
                    new ImageSaveController().saveBitmap(activity, bm, null, resultListener);
                }
            }

        }

    }

    /**
     * Each of these holds the alternate visibility of one panel for swapVisibilities. They start
     * as INVISIBLE, so the first swap hides every attached panel and saves its old state.
     */
    private int bottomMenuVisibility = View.INVISIBLE;
    private int editTopBarVisibility = View.INVISIBLE;
    private int mainTopBarVisibility = View.INVISIBLE;
    private int adapterViewVisibility = View.INVISIBLE;
    private int menuListVisibility = View.INVISIBLE;
    private int mosaicLayoutVisibility = View.INVISIBLE;
    private int customViewVisibility = View.INVISIBLE;
    private int effectMenuVisibility = View.INVISIBLE;

    /**
     * Receives this controller and later the mosaic undo/redo layout from addMosaicLayout.
     */
    private OperationQueue mosaicController = new OperationQueue(this);
    /**
     * The checkpoint history behind undo, redo, cancel and the saved or pending URI.
     */
    private OperationHistory photoSession = new OperationHistory(this);
    private ImageEditor screenController = new ImageEditor();

    /**
     * Order matters here. activity must be set before the bars are built, since setLeftButton and
     * setRightButton use it. The main top bar must exist before setUndoRedoEnabled. The menu list
     * must be found before initBottomItems, which may open the h2 list. effectState is not read.
     */
    public void initLayout(Activity a, int effectState) {
        activity = a;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, then installed as the whole content view of the activity.
        rootView = inflater.inflate(R.layout.cj, null);
        activity.setContentView(rootView);
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.n2);
        adapterView = (AdapterView) rootView.findViewById(R.id.n5);
        menuListView = (HorizontalListView) rootView.findViewById(R.id.n3);
        initEditTopBar(inflater);
        initMainTopBar(inflater);
        bottomMenu = rootView.findViewById(R.id.n4);
        bottomMenu.setVisibility(View.VISIBLE);
        initBottomItems();
        // The history is fresh, so undo and redo start disabled.
        setUndoRedoEnabled(false, false);
        effectActive = false;
        initAdBanners();
        rootView.invalidate();

    }

    /**
     * Opens a material chosen elsewhere, for example in the store. Image-filter types go to the
     * effect menu with the given product index. Types mapped to an entry array start that effect
     * directly with the product name and index. Any other type is ignored.
     */
    public void applyMaterialType(String productName, int index) {
        if (activity == null) {
            return;
        }

        ProductType type = ProductUtils.getTypeByName(productName);
        int arrayId = 0;
        switch (type) {
            case TEXT:
            case HOT:
            case ACCESSORY:
            case STICKER:
                arrayId = R.array.a9;
                break;
            case FRAME_HV:
            case FRAME_N:
                arrayId = R.array.ba;
                break;
            case BUBBLE:
                arrayId = R.array.aa;
                break;
            case SCRAWL:
                arrayId = R.array.ah;
                break;
            case MOSAIC:
                arrayId = R.array.ae;
                break;
            default:
                break;
        }
        // Checked before arrayId because image-filter types have no entry array and would
        // otherwise return at the next test.
        if (type.isImageFilter()) {
            showEffectMenu(type, index);
            return;
        }
        if (arrayId == 0) {
            return;
        }
        TypedArray array = activity
                .getResources().obtainTypedArray(arrayId);
        if (array != null) {
            // The entry is read from the typed array before it is recycled; the array must not be
            // used after recycle.
            EffectEntry entry = new EffectEntry(array);
            if (array != null) {
                array.recycle();
            }
            applyEffectItemWithParams(entry, productName, index);
            hideMenuList();
        }
    }

    /**
     * Forwards a product change to the running effect. A non-filter effect updates its own view. A
     * filter effect needs the effect menu and an image-filter product type; otherwise nothing
     * happens.
     */
    public void updateEffectView(String productName, int index) {
        if (currentEffect == null) {
            return;
        }
        if (!currentEffect.isImageFilter()) {
            currentEffect.updateView(productName, index);
            return;
        }
        if (effectMenu == null) {
            return;
        }
        ProductType type = ProductUtils.getTypeByName(productName);
        if (type.isImageFilter()) {
            effectMenu.updateProduct(type, index);
        }
    }

    /**
     * Finds the banner views. When AppConfig.isGooglePlayAndMc() is true, the banner is hidden and
     * no ad is loaded. Otherwise every beautify placement is initialised against the same
     * container, params and listener, and the entry placement is shown.
     */
    private void initAdBanners() {
        bannerView = (RelativeLayout) rootView.findViewById(R.id.fu);
        adContainer = (RelativeLayout) rootView.findViewById(R.id.fv);
        if(AppConfig.isGooglePlayAndMc()) {
            bannerView.setVisibility(View.GONE);
        }else{
            if (bannerView != null) {
                bannerLayoutParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
                loadBanner(AdPlacement.BEAUTIFY_ENTRY_BANNER);
                loadBanner(AdPlacement.BEAUTIFY_LIPSTICK_BANNER);
                loadBanner(AdPlacement.BEAUTIFY_BRUSH_BANNER);
                loadBanner(AdPlacement.BEAUTIFY_COOLEYE_BANNER);
                loadBanner(AdPlacement.BEAUTIFY_EYELASH_BANNER);
                loadBanner(AdPlacement.BEAUTIFY_EYELINE_BANNER);
                loadBanner(AdPlacement.BEAUTIFY_FOUNDATION_BANNER);
                loadBanner(AdPlacement.BEAUTIFY_HAIR_BANNER);
                loadBanner(AdPlacement.BEAUTIFY_EYESHADOW_BANNER);
                //display the entry banner by default
                refreshBanner(AdPlacement.BEAUTIFY_ENTRY_BANNER);
            }
        }
    }

    /**
     * A placement for which the factory returns no mediator is skipped.
     */
    private void loadBanner(AdPlacement placement) {
        AdMediator adMediator = AdMediatorFactory.getAdMediator(activity, placement);
        if (adMediator != null) {
            adMediator.init(adContainer, bannerLayoutParams, bannerAdListener);
        }
    }

    /**
     * Disables the lifecycle of all nine beautify placements and then re-enables and shows only
     * the requested one, so exactly one placement is active afterward. It calls getAdMediator
     * again for each placement rather than keeping references.
     */
    public void refreshBanner(AdPlacement placement) {
        AdMediatorFactory.getAdMediator(activity, AdPlacement.BEAUTIFY_ENTRY_BANNER).setLifecycleDisabled(true);
        AdMediatorFactory.getAdMediator(activity, AdPlacement.BEAUTIFY_LIPSTICK_BANNER).setLifecycleDisabled(true);
        AdMediatorFactory.getAdMediator(activity, AdPlacement.BEAUTIFY_BRUSH_BANNER).setLifecycleDisabled(true);
        AdMediatorFactory.getAdMediator(activity, AdPlacement.BEAUTIFY_COOLEYE_BANNER).setLifecycleDisabled(true);
        AdMediatorFactory.getAdMediator(activity, AdPlacement.BEAUTIFY_EYELASH_BANNER).setLifecycleDisabled(true);
        AdMediatorFactory.getAdMediator(activity, AdPlacement.BEAUTIFY_EYELINE_BANNER).setLifecycleDisabled(true);
        AdMediatorFactory.getAdMediator(activity, AdPlacement.BEAUTIFY_FOUNDATION_BANNER).setLifecycleDisabled(true);
        AdMediatorFactory.getAdMediator(activity, AdPlacement.BEAUTIFY_HAIR_BANNER).setLifecycleDisabled(true);
        AdMediatorFactory.getAdMediator(activity, AdPlacement.BEAUTIFY_EYESHADOW_BANNER).setLifecycleDisabled(true);


        AdMediatorFactory.getAdMediator(activity, placement).setLifecycleDisabled(false);
        AdMediatorFactory.getAdMediator(activity, placement).showAd(true);
    }

    private void refreshGroundImage() {
        GroundImage groundImage = getScreenControl()
                .getGroundImage();
        if (groundImage != null) {
            groundImage.setImageSize(groundImage.getImageSize());
        }
    }

    /**
     * Both edit-bar buttons are inflated here while currentEffect is still null, so they get no
     * listener until an apply method binds one.
     */
    private void initEditTopBar(LayoutInflater inflater) {
        editTopBar = (TopBarLayout) rootView.findViewById(R.id.mz);
        editTopBar.setVisibility(View.INVISIBLE);
        setLeftButton(R.layout.fy);
        setRightButton(R.layout.g1);
    }

    private void initMainTopBar(LayoutInflater inflater) {
        mainTopBar = (TopBarLayout) rootView.findViewById(R.id.mw);
        mainTopBar.setVisibility(View.VISIBLE);
        mainTopBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {

            @Override
            public void onBackClick() {
                handleBackPressed();
            }
        });
        Intent intent = activity.getIntent();
        // Only when the launching intent has the pwcamera extra does the main bar get a left view
        // with its own label.
        if (intent.getBooleanExtra("pwcamera", false)) {
            View v = inflater.inflate(R.layout.fx, null);
            leftText = (TextView) v.findViewById(R.id.h7);
            mainTopBar.setLeftView(v);
            leftText.setText(R.string.m8);
        }
        undoButton = ((ImageButton) mainTopBar.findViewById(R.id.mx));

        redoButton = ((ImageButton) mainTopBar.findViewById(R.id.my));

        // Undo and redo move within the history, refresh the button states from the new position,
        // and ask the image editor's handler to refresh the display.
        undoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoSession.undo();
                setUndoRedoEnabled(photoSession.canUndo(),
                        photoSession.canRedo());

                getScreenControl().getHandler().setNeedsRefresh(true);

            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoSession.redo();
                setUndoRedoEnabled(photoSession.canUndo(),
                        photoSession.canRedo());
                getScreenControl().getHandler().setNeedsRefresh(true);
            }
        });

        View v = inflater.inflate(R.layout.g0, null);
        rightText = (TextView) v.findViewById(R.id.h7);
        mainTopBar.setRightView(v);
        rightText.setText(R.string.k6);
        // The label is overwritten in order, so the last matching condition wins. If sourceFlag is
        // not -1, the text is ef even when the camera or gallery flags are also set.
        if (PhotoWonder.isFromGallery) {

            rightText.setText(R.string.nq);
        }
        if (PhotoWonder.fromPwCamera) {
            rightText.setText(R.string.ct);
        }
        if (PhotoWonder.sourceFlag != -1) {
            rightText.setText(R.string.ef);

        }
        v.setOnClickListener(new SaveClickListener());
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Boxed Boolean parameters are unboxed when passed to setEnabled; a null argument, or a call
     * before the buttons exist, throws and is only logged.
     */
    private void setUndoRedoEnabled(Boolean undo, Boolean redo) {
        try {
            undoButton.setEnabled(undo);
            redoButton.setEnabled(redo);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps each attached panel's current visibility with its stored one, so two calls in a row
     * restore the screen. For example, a VISIBLE bottom menu becomes INVISIBLE on the first call,
     * with VISIBLE stored, and becomes VISIBLE again on the second.
     */
    public void swapVisibilities() {
        if (bottomMenu != null) {
            int oldVisible = bottomMenu.getVisibility();
            bottomMenu.setVisibility(bottomMenuVisibility);
            bottomMenuVisibility = oldVisible;
        }
        if (editTopBar != null) {
            int oldVisible = editTopBar.getVisibility();
            editTopBar.setVisibility(editTopBarVisibility);
            editTopBarVisibility = oldVisible;
        }
        if (mainTopBar != null) {
            int oldVisible = mainTopBar.getVisibility();
            mainTopBar.setVisibility(mainTopBarVisibility);
            mainTopBarVisibility = oldVisible;
        }
        if (adapterView != null) {
            int oldVisible = adapterView.getVisibility();
            adapterView.setVisibility(adapterViewVisibility);
            adapterViewVisibility = oldVisible;
        }
        if (menuListView != null) {
            int oldVisible = menuListView.getVisibility();
            menuListView.setVisibility(menuListVisibility);
            menuListVisibility = oldVisible;
        }
        if (mosaicLayout != null) {
            int oldVisible = mosaicLayout.getVisibility();
            mosaicLayout.setVisibility(mosaicLayoutVisibility);
            mosaicLayoutVisibility = oldVisible;
        }
        if (customView != null) {
            int oldVisible = customView.getVisibility();
            customView.setVisibility(customViewVisibility);
            customViewVisibility = oldVisible;
        }
        if (effectMenu != null) {
            int oldVisible = effectMenu.getVisibility();
            effectMenu.setVisibility(effectMenuVisibility);
            effectMenuVisibility = oldVisible;
        }
    }

    /**
     * Reports true as soon as one of the checked panels is VISIBLE; the mosaic layout is not
     * consulted.
     */
    public boolean isAnyPanelVisible() {
        // return true if any of the panels is visible
        if (bottomMenu != null && bottomMenu.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (editTopBar != null && editTopBar.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (mainTopBar != null && mainTopBar.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (adapterView != null && adapterView.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (menuListView != null
                && menuListView.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (customView != null && customView.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (effectMenu != null && effectMenu.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public void hideMenuList() {
        // Stops any running list animation first, so the hidden state sticks.
        menuListView.clearAnimation();
        menuListView.setVisibility(View.INVISIBLE);
    }

    /**
     * Deselects whichever bottom item is selected and hides the list for it. It looks the items up
     * by id under the bottom menu, which must already exist.
     */
    public void clearMenuSelection() {
        View bottomMenu = getBottomMenu();
        for (int i = 0; i < menuButtonIds.length; ++i) {
            View menuView = bottomMenu.findViewById(menuButtonIds[i]);
            if (menuView.isSelected()) {
                menuView.setSelected(false);
                hideMenuList();
            }
        }
    }

    /**
     * Replaces the main bar and bottom menu with the edit bar and its title. The main bar and
     * bottom menu use GONE while the list uses INVISIBLE. exitEffectMode reverses this.
     */
    public void enterEffectMode(BaseEffect appliedEffect, String title) {
        if (mainTopBar != null) {
            mainTopBar.setVisibility(View.GONE);
        }
        if (menuListView != null) {
            menuListView.setVisibility(View.INVISIBLE);
        }
        if (bottomMenu != null) {
            bottomMenu.setVisibility(View.GONE);
        }
        if (editTopBar != null) {
            editTopBar.setVisibility(View.VISIBLE);
            setTitle(title);
        }
        // Frame effects also stop the list animation through hideMenuList.
        if (appliedEffect instanceof AddingNewFrameEffect) {
            hideMenuList();
        }
        effectActive = true;
    }

    /**
     * Ignored when the container is missing or a mosaic layout is already attached. Otherwise the
     * layout is pinned top-centre and handed to the mosaic operation queue.
     */
    public void addMosaicLayout(MosaicUndoRedoLayout layout) {
        if (containerLayout == null || mosaicLayout != null) {
            return;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        containerLayout.addView(layout, lp);
        mosaicLayout = layout;
        mosaicController.setUndoRedoLayout(layout);
    }

    /**
     * Clears the field only when a layout was actually removed, which lets addMosaicLayout accept
     * a new one.
     */
    public void removeMosaicLayout(MosaicUndoRedoLayout layout) {
        if (layout != null && containerLayout != null) {
            containerLayout.removeView(layout);
            mosaicLayout = null;
        }
    }

    public ImageEditor getScreenControl() {
        return screenController;
    }

    public OperationQueue getMosaicController() {
        return mosaicController;
    }

    public OperationHistory getPhotoSession() {
        return photoSession;
    }

    public MosaicUndoRedoLayout getMosaicLayout() {
        return mosaicLayout;
    }

    public AdapterView getAdapterView() {
        return adapterView;
    }

    public AdapterView<ListAdapter> getMenuListView() {
        return menuListView;
    }

    /**
     * Looks the bar up again from the root view if the field was never set, for example when
     * called before initEditTopBar.
     */
    public TopBarLayout getEditTopBar() {
        if (editTopBar == null && rootView != null) {
            editTopBar = (TopBarLayout) rootView.findViewById(R.id.mz);
        }
        return editTopBar;
    }

    /**
     * Inflates a new cancel view and puts it on the edit bar, binding it to currentEffect when one
     * exists. Inflation failures are logged and leave the previous view in place.
     */
    public void setLeftButton(int id) {

        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            leftButtonView = inflater.inflate(id, null);
            if (currentEffect != null) {
                leftButtonView.setOnClickListener(new CancelClickListener(currentEffect));
            }
            editTopBar.setLeftView(leftButtonView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Like setLeftButton for the OK side, but without the try block, so an inflation error reaches
     * the caller.
     */
    public void setRightButton(int id) {


        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rightButtonView = inflater.inflate(id, null);
        if (currentEffect != null) {
            rightButtonView.setOnClickListener(new OkClickListener(currentEffect));
        }
        editTopBar.setRightView(rightButtonView);
    }

    public ViewGroup getContainerLayout() {
        return containerLayout;
    }

    public TopBarLayout getMainTopBar() {
        return mainTopBar;
    }

    public View getBottomMenu() {
        return bottomMenu;
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setTitle(String title) {
        editTopBar.setTitle(title);
    }
    public void setTitleRes(int resId){
        editTopBar.setTitle(activity.getString(resId));
    }

    public CharSequence getTitle() {
        return editTopBar.getTitle();
    }

    public boolean isEffectActive() {
        return effectActive;
    }

    /**
     * Returns a non-cancelable dialog that is not yet shown; the caller shows and dismisses it.
     */
    public Dialog createLoadingDialog() {
        Dialog dialog = new Dialog(activity, R.style.gk);
        dialog.setContentView(R.layout.eu);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * With unsaved changes, it shows an exit confirmation and returns true so the caller does not
     * leave. Otherwise it finishes at once: RESULT_CANCELED when sourceFlag is not -1, or
     * RESULT_OK carrying the pending URI. Any exception still finishes the activity.
     */
    public boolean handleBackPressed() {
        boolean stop = false;
        try {
            if (!photoSession.isPendingAtCurrent()) {
                ExitConfirmDialogs.create(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onClicked() {
                        finishEditing();
                    }
                }).show(activity.getFragmentManager(), "");
                stop = true;
            } else {
                if (PhotoWonder.sourceFlag != -1) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    finishEditing();
                } else {
                    Intent data = new Intent();
                    data.setData(photoSession.getPendingUri());
                    activity.setResult(Activity.RESULT_OK, data);
                    finishEditing();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            finishEditing();
        }
        return stop;
    }

    /**
     * Returns the URI to the caller as a decoded string under the ReturnUrl extra; resources are
     * released even if building the result fails.
     */
    public void finishWithUri(Uri uri) {
        try {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("ReturnUrl", Uri.decode(uri.toString()));
            data.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseResources();
    }

    /**
     * If finish() throws, releaseResources is skipped because both calls share one try block.
     */
    public void finishEditing() {
        try {
            activity.finish();
            releaseResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the history's checkpoints and then requests a garbage collection; errors are only
     * logged.
     */
    public void releaseResources() {
        try {
            photoSession.release();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the reference; the view is neither added nor removed, but swapVisibilities and
     * hideAllPanels act on it while it is set.
     */
    public void setCustomView(View view) {
        customView = view;
    }

    public void clearCustomView() {
        customView = null;
    }

    public View getCustomView() {
        return customView;
    }

    public EffectMenuLayout getEffectMenu() {
        return effectMenu;
    }

    /**
     * Assumes every id resolves to a BottomItemLayout under the bottom menu.
     */
    private BottomItemLayout findBottomItem(int resId) {
        return (BottomItemLayout) bottomMenu.findViewById(resId);
    }

    /**
     * Same flow as applyEffectItem, but the effect is built from an ImageFilters description. When
     * the resulting one-key effect wraps a CustomOneKeyFilter, that filter receives the filters
     * before performEffect runs.
     */
    public void applyImageFilters(ImageFilters filters) {
        currentEffect = EffectManager.getInstance(null).createEffect(filters.getClassName(),
                filters.mDescription, EditLayoutController.this);
        enterEffectMode(currentEffect, filters.mProductName);
        rightButtonView.setOnClickListener(new OkClickListener(currentEffect));
        leftButtonView.setOnClickListener(new CancelClickListener(currentEffect));
        getScreenControl().mEffect = currentEffect;
        if(currentEffect instanceof OneKeyEffectImpl) {
            OneKeyFilter filter = ((OneKeyEffectImpl)currentEffect).getFilter();
            if( filter instanceof CustomOneKeyFilter) {
                ((CustomOneKeyFilter)filter).setFilters(filters);
            }
        }
        usageTracker.trackEffect(filters.getClassName());
        EffectManager.getInstance(null).performEffect(currentEffect, getScreenControl());
    }

    /**
     * Creates the effect, switches to effect mode, binds OK and Cancel to this effect and makes it
     * the image editor's current effect. All of this happens before performEffect starts it, so
     * the buttons never act on an older effect.
     */
    public void applyEffectItem(EffectEntry entry) {
        currentEffect = EffectManager.getInstance(null).createEffect(entry.getClassName(),
                entry.getTag(), EditLayoutController.this);
        enterEffectMode(currentEffect, entry.getTitle());
        rightButtonView.setOnClickListener(new OkClickListener(currentEffect));
        leftButtonView.setOnClickListener(new CancelClickListener(currentEffect));
        usageTracker.trackEffect(entry.getClassName());
        getScreenControl().mEffect = currentEffect;
        EffectManager.getInstance(null).performEffect(currentEffect, getScreenControl());
    }

    /**
     * Like applyEffectItem, but starts the effect with the product name and index from
     * applyMaterialType.
     */
    private void applyEffectItemWithParams(EffectEntry entry, String productName, int index) {
        currentEffect = EffectManager.getInstance(null).createEffect(entry.getClassName(),
                entry.getTag(), EditLayoutController.this);
        enterEffectMode(currentEffect, entry.getTitle());
        rightButtonView.setOnClickListener(new OkClickListener(currentEffect));
        leftButtonView.setOnClickListener(new CancelClickListener(currentEffect));
        usageTracker.trackEffect(entry.getClassName());
        getScreenControl().mEffect = currentEffect;
        EffectManager.getInstance(null).performEffectWithArgs(currentEffect, getScreenControl(),
                productName, index);
    }

    /**
     * One shared listener serves all six items. Store support decides which of the two items stays
     * visible: h5 is hidden when the store is supported, h6 otherwise. When sourceFlag is not -1,
     * a click on h2 is simulated so its list is open when the screen appears.
     */
    private void initBottomItems() {
        final EditLayoutController.MenuClickListener listener = new MenuClickListener();
        for (int i = 0; i < menuButtonIds.length; ++i) {
            findBottomItem(menuButtonIds[i]).setListener(listener);
        }

        if (DeviceUtils.isStoreSupported(activity)) {
            findBottomItem(R.id.h5).setVisibility(View.GONE);
            if (!AppSettings.hasOwnedAccessoryProducts()) {
                findBottomItem(R.id.h6).setNew(true);
            }
        } else {
            findBottomItem(R.id.h6).setVisibility(View.GONE);
        }
        if (PhotoWonder.sourceFlag != -1) {
            try {
                listener.onClick(findBottomItem(R.id.h2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call builds a new effect menu for the given type and product index, and hides the
     * bottom menu and the list. If the container is missing, the menu is not added and effectMenu
     * keeps its old value.
     */
    private void showEffectMenu(ProductType type, int productIndex) {
        findBottomItem(R.id.h4).setNew(false);
        AppSettings.clearEffectNewDownloadShown(ProductType.ALL);
        bottomMenu.setVisibility(View.GONE);
        EffectMenuLayout menu = new EffectMenuLayout(activity, null, getScreenControl(),
                type, productIndex);
        if (addEffectMenu(menu)) {
            effectMenu = menu;
        }
        usageTracker.setEffectMenuUsed(true);
        hideMenuList();
    }

    private boolean addEffectMenu(View menu) {
        if (containerLayout == null) {
            return false;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        containerLayout.addView(menu, lp);
        return true;
    }


    /**
     * Only h1, h2 and h3 have entry lists. h3 uses a different array when the store is supported.
     * Any other id returns null.
     */
    private EffectGridAdapter createMenuAdapter(View menuButton) {
        EffectGridAdapter adapter = null;
        switch (menuButton.getId()) {
            case R.id.h1:
                adapter = new EffectGridAdapter(activity, R.array.p, getScreenControl());
                break;
            case R.id.h2:
                adapter = new EffectGridAdapter(activity, R.array.l, getScreenControl());
                break;
            case R.id.h3:
                if (DeviceUtils.isStoreSupported(activity)) {
                    adapter = new EffectGridAdapter(activity, R.array.o, getScreenControl());
                } else {
                    adapter = new EffectGridAdapter(activity, R.array.n, getScreenControl());
                }
                break;
        }
        return adapter;
    }

    public void showMenuList(View menuButton) {
        EffectGridAdapter adapter = createMenuAdapter(menuButton);
        if (adapter != null) {
            // Prepares the list with the button's context before the new adapter is installed, and
            // attaches a fresh item listener each time.
            ListViewHelper.prepare(menuButton.getContext(), menuListView);
            menuListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            menuListView.setVisibility(View.VISIBLE);
            EffectItemClickListener itemListener = new EffectItemClickListener();
            menuListView.setOnItemClickListener(itemListener);
        }

    }

    /**
     * The cast assumes the list's adapter was installed by showMenuList; the refresh runs only
     * while the list is visible.
     */
    public void refreshMenuList() {
        if (menuListView != null && menuListView.getVisibility() == View.VISIBLE) {
            HorizontalListView listView = menuListView;
            EffectGridAdapter adapter = (EffectGridAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the effect menu if there is one, hides every panel and brings back the main bar and
     * bottom menu. The list reappears only when three things hold: no effect menu was removed, the
     * effect is not a frame effect and the activity's effectClass is 0. effectClass is then reset
     * to 0 and the shared EffectManager.currentEffect is cleared.
     */
    private void exitEffectMode(BaseEffect appliedEffect) {
        boolean menuRemoved = false;
        if (effectMenu != null) {
            menuRemoved = true;
            if (containerLayout != null) {
                containerLayout.removeView(effectMenu);
                effectMenu = null;
            }
        }
        hideAllPanels();
        mainTopBar.setVisibility(View.VISIBLE);
        bottomMenu.setVisibility(View.VISIBLE);
        if (!menuRemoved && !(appliedEffect instanceof AddingNewFrameEffect)
                && ((PhotoWonder) activity).effectClass == 0) {
            menuListView.setVisibility(View.VISIBLE);
        }
        if (((PhotoWonder) activity).effectClass != 0) {
            ((PhotoWonder) activity).effectClass = 0;
        }
        EffectManager.currentEffect = null;
        effectActive = false;
    }

    /**
     * The menu list is hidden only inside the adapterView check, so it stays as it is when
     * adapterView is null.
     */
    private void hideAllPanels() {
        if (editTopBar != null) {
            editTopBar.setVisibility(View.INVISIBLE);
        }
        if (mosaicLayout != null) {
            mosaicLayout.setVisibility(View.INVISIBLE);
        }
        if (adapterView != null) {
            adapterView.setVisibility(View.INVISIBLE);
            menuListView.setVisibility(View.INVISIBLE);
        }
        if (customView != null) {
            customView.setVisibility(View.INVISIBLE);
        }
        if (effectMenu != null) {
            effectMenu.setVisibility(View.INVISIBLE);
        }
    }

    public UsageTracker getUsageTracker() {
        return usageTracker;
    }
    public android.view.View getToolListLayout() { return menuListView; }
}
