/*
 * Hosts the collage editor screen. It lays out the bars, works out a canvas size from the window
 * size, and creates a CollageEditor renderer that posts messages back through mHandler. The
 * background, classic-gap, free-template and text panels are overlay widgets whose callbacks pass
 * each change to the renderer. Saving runs the renderer's saveResult on a worker thread and posts
 * the Uri back to mHandler. The progress dialog's success callback then logs analytics events and
 * opens ResultPageActivity. Request code 0 is the image picker, 1 is template selection and 2 is
 * the result page.
 */
package cn.garrilix.motu.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.ExifUtils;
import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.IntentLauncher;
import cn.garrilix.lib.Sentinel;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.collage.model.CollageTemplate;
import cn.garrilix.motu.collage.render.CollageEditor;
import cn.garrilix.motu.collage.render.JigsawTextView;
import cn.garrilix.motu.collage.ui.widget.BackgroundEditorWidget;
import cn.garrilix.motu.collage.ui.widget.ClassicGapEditorWidget;
import cn.garrilix.motu.collage.ui.widget.FreeTemplateEditorWidget;
import cn.garrilix.motu.collage.ui.widget.TextEditorWidget;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.imagepicker.ImagePickerConfig;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.model.ProductInformationFactory;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photonow.ResultPageActivity;
import cn.garrilix.motu.photowonder.BaseWonderActivity;
import cn.garrilix.motu.photowonder.ImageSaveController;
import cn.garrilix.motu.photowonder.MotuProgressDialog;

import com.baidu.photowonder.R;

/**
 * 拼图编辑页面
 *
 */
public class CollageEditorActivity extends BaseWonderActivity implements View.OnClickListener,
                                                                         BackgroundEditorWidget.BgEditorCallback, ClassicGapEditorWidget.GapEditorCallback,
                                                                         FreeTemplateEditorWidget.FreeTemplateCallback, TextEditorWidget.TextEditorCallback,
                                                                         ImageSaveController.BitmapResultListener {

    /**
     * Key under which the serializable ProductInformation travels in intents: onCreate and
     * onActivityResult read it, and prepareResult writes it.
     */
    public static final String EXTRA_MATERIAL_MODEL     = "material_model";

    /**
     * The labels from here through the corner prefix are event ids and value prefixes passed to
     * UmengCount.onEvent. A prefixed label gets a value appended, e.g. JIGSAW_PIC_NUMBER + 4 for
     * four pictures.
     */
    public static final String JIGSAW_CLICK_SIMPLE      = "拼图简约模板保存";
    public static final String JIGSAW_CLICK_CLASSIC     = "拼图经典模板保存";
    public static final String JIGSAW_CLICK_FREE        = "拼图自由模板保存";
    public static final String JIGSAW_CLICK_JOINT       = "拼图拼接模板保存";
    public static final String JIGSAW_CLICK_START       = "拼图编辑页面点击";
    public static final String JIGSAW_FREE_TEMPLATE_ID  = "自由拼图模板ID：";
    public static final String JIGSAW_TEMPLATE_ID       = "模板ID";
    public static final String JIGSAW_PIC_NUMBER        = "图片张数";
    public static final String JIGSAW_BACKGROUND_COLOR  = "背景颜色";
    public static final String JIGSAW_BACKGROUND_TEXTURE= "背景纹理";
    public static final String JIGSAW_SWITCH_TEMPLATE   = "切换模板";
    public static final String JIGSAW_TEMPLATE_EDGE     = "边距：";
    public static final String JIGSAW_TEMPLATE_GAP      = "间距：";
    public static final String JIGSAW_TEMPLATE_CORNER   = "圆角：";

    /**
     * Pixels taken off both canvas width and canvas height in computeCanvasSize, on top of the
     * dimension resources.
     */
    private static final int WIDGET_DELTA               = 72; //控件边距
    /**
     * Message sent by SaveResultThread, with the saved Uri (possibly null) as obj.
     */
    private static final int MSG_STEP_COMPLETE          = 3;
    /**
     * Public so code holding mHandler can request a redraw; the handler ignores it while the text
     * editor is visible.
     */
    public static final int MSG_UPDATE_GLSURFACE_VIEW   = 5;

    /**
     * Set on the first global layout after showTextEditor and never reset, so later keyboard
     * checks compare against that first height.
     */
    int mWindowHeight = 0; //保存原始窗口的高度

    /**
     * Built once in initRenderer; most callbacks below use it without a null check, so they rely
     * on initRenderer having created it.
     */
    private CollageEditor mRenderer;
    /**
     * Current template; replaced when template selection returns on request 1, which also drives
     * which bottom buttons are visible.
     */
    private ProductInformation mProductInfo;
    /**
     * Count of selected pictures, read once from the ImagePickerConfig singleton; sent to template
     * selection and the free-template editor, and logged on save.
     */
    private int mPicNum;
    private int mCanvasWidth, mCanvasHeight;
    /**
     * Upper bound for the popup's left margin (window width minus a dimension), used by
     * showPopup's clamp.
     */
    private int mMaxPopupLeft;

    private RelativeLayout.LayoutParams mPopupParams;
    private TopBarLayout mTopBar;
    private InputMethodManager mInputMethodManager;
    private View mRootView;
    private MotuProgressDialog mProgressDialog;

    /**
     * Uri produced by the last background save; read by the progress dialog's onSuccess listener.
     */
    private Uri mResultUri;
    /**
     * Uri last handed to reportAndShowResult; reused when saving again while mNeedConfirm is
     * false.
     */
    private Uri mPendingUri;

    /* Popup */
    private RelativeLayout mPopupLayout;
    private TextView mLeftTextView;
    private TextView mRightTextView;
    private TextView mPickTextView;

    /**
     * Created on the thread that builds the activity, so messages are handled there. Any Exception
     * or OutOfMemoryError raised while handling any message type ends in showSaveError, which
     * finishes the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_STEP_COMPLETE: {
                        // Stored before showSuccess, because the dialog's onSuccess callback reads
                        // mResultUri to show the result page.
                        mResultUri = (Uri) msg.obj;
                        if (mProgressDialog != null) {
                            mProgressDialog.showSuccess(R.string.k7, 0);
                        }
                    }
                    break;

                    case MSG_UPDATE_GLSURFACE_VIEW:
                        // Redraws are skipped while the text editor overlay is visible.
                        if (mTextEditor.getVisibility() != View.VISIBLE) {
                            mRenderer.refresh();
                        }
                        break;

                    default:
                        // Any other what value is treated as a renderer message, and only arg1 is
                        // passed on.
                        mRenderer.handleRenderMessage(msg.arg1);
                        break;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                showSaveError();
            } catch (Exception e) {
                e.printStackTrace();
                showSaveError();
            }
        }
    };

    /**
     * Gives the handler to other components so they can post render or refresh messages.
     */
    public Handler getHandler() {
        return mHandler;
    }
    /**
     * Shared failure path: shows the save-error toast and closes the editor, also used for
     * failures unrelated to saving.
     */
    public void showSaveError() {
        ToastUtils.showLongRes(R.string.iu);
        finish();
    }

    /**
     * Renders off the main thread and returns the result only via mHandler, so all UI work stays
     * on the handler's thread. It sends the message even when the renderer is null and the Uri
     * stays null.
     */
    class SaveResultThread extends Thread {
        @Override
        public void run() {
            Uri uri = null;
            if (mRenderer != null) {
                uri = mRenderer.saveResult();
            }
            Message msg = new Message();
            msg.what = MSG_STEP_COMPLETE;
            msg.obj = uri;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen window with a 32-bit RGBA surface format.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root view is kept so showTextEditor can measure the visible frame when the keyboard
        // opens.
        mRootView = inflater.inflate(R.layout.a0, null, true);
        setContentView(mRootView);

        // Must be non-null: initProductViews and initRenderer read mProductType directly.
        mProductInfo = (ProductInformation) getIntent().getSerializableExtra(EXTRA_MATERIAL_MODEL);

        initViews();
    }
    
    /**
     * init all the views and set the listeners
     */
    private void initViews() {
        // Order matters: the canvas size needs the inflated bar views, and initRenderer comes last
        // because for JIGSAW_BG it needs the free-template editor it binds. The classic-gap editor
        // is not bound here; it is bound lazily.
        mPicNum = ImagePickerConfig.getInstance().getSelectedCount();

        initTopBar();
        initBottomBar();
        initBgEditor();
        initTextEditor();
        initProductViews();
        computeCanvasSize();
        initRenderer();
    }

    private void initTopBar() {
        mTopBar = (TopBarLayout)findViewById(R.id.ed);
        mTopBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {

            @Override
            public void onBackClick() {
                // Top-bar back sets the result and finishes at once, without onBackPressed closing
                // open panels first.
                prepareResult();
                finish();
            }
        });

        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A text label inflated into the top bar's right slot; tapping it starts saveWork.
        View right = vi.inflate(R.layout.g0, null);
        if (right != null) {
            ((TextView)right.findViewById(R.id.h7)).setText(R.string.k6);
            mTopBar.setRightView(right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveWork();
                }
            });
        }
    }

    private void initBottomBar() {
        mPopupLayout = (RelativeLayout)findViewById(R.id.eq);

        mLeftTextView = (TextView)findViewById(R.id.es);
        mRightTextView = (TextView)findViewById(R.id.et);
        mPickTextView = (TextView)findViewById(R.id.er);

        // The pick, left and right popup buttons share onClick, which tells them apart by view id.
        mLeftTextView.setOnClickListener(this);
        mRightTextView.setOnClickListener(this);
        mPickTextView.setOnClickListener(this);

        // Example: a 1080 px window and a 300 px dimension give a maximum left margin of 780.
        mMaxPopupLeft = DisplayUtil.getWindowWidth(this) - getResources().getDimensionPixelSize(R.dimen.jv);
        // One LayoutParams instance, mutated and reapplied by every showPopup call.
        mPopupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initBgEditor() {
        mBgEditor = (BackgroundEditorWidget)findViewById(R.id.en);
        mBgEditor.setBgEditorCallback(this);
    }

    private void initClassicGapEditor() {
        mClassicGapEditor = (ClassicGapEditorWidget)findViewById(R.id.eo);
        mClassicGapEditor.setCallback(this);
    }

    private void initFreeTemplateEditor() {
        // The null check lets this run repeatedly, from initRenderer and again after switching to
        // a JIGSAW_BG template, binding only once.
        if (mFreeTemplateEditor == null) {
            mFreeTemplateEditor = (FreeTemplateEditorWidget)findViewById(R.id.ep);
            mFreeTemplateEditor.setCallback(this);
            mFreeTemplateEditor.setPicNum(mPicNum);
        }
    }

    private void initTextEditor() {
        mTextEditor = (TextEditorWidget)findViewById(R.id.eu);
        mTextEditor.setOnClickListener(this);
        mTextEditor.setCallback(this);
    }
    
    /**
     * select color in background editor
     * 
     * @param index
     */
    public void selectBgColor(int index) {
        // Does nothing until the background editor has been bound by initBgEditor.
        if (mBgEditor != null) {
            mBgEditor.setColorSelect(index);
        }
    }

    /**
     * select pattern in background editor
     * 
     * @param index
     */
    public void selectBgPattern(int index) {
        if (mBgEditor != null) {
            mBgEditor.setPatternSelect(index);
        }
    }

    private void computeCanvasSize() {
        // Compute canvas size
        int horizontalEdge = getResources().getDimensionPixelSize(R.dimen.hq);
        int bottomEdge = getResources().getDimensionPixelSize(R.dimen.hp);
        int buttonBarHeight = getResources().getDimensionPixelSize(R.dimen.ho);
        // Reads the declared layout heights of the top bar and view ef, so those must be fixed
        // pixel sizes. Example: width 1080, edge 30 gives 1080-60-72 = 948; height 1920, bottom
        // 20, bar 100, top bar 96, ef 150 gives 1920-20-100-96-150-72 = 1482.
        mCanvasWidth = (DisplayUtil.getWindowWidth(this) - horizontalEdge * 2) - WIDGET_DELTA;
        mCanvasHeight = DisplayUtil.getWindowHeight(this) - bottomEdge - buttonBarHeight
                        - findViewById(R.id.ed).getLayoutParams().height
                        - findViewById(R.id.ef).getLayoutParams().height - WIDGET_DELTA;
    }

    private void initProductViews() {
        findViewById(R.id.ei).setOnClickListener(this);
        findViewById(R.id.ej).setOnClickListener(this);
        findViewById(R.id.em).setOnClickListener(this);
        findViewById(R.id.el).setOnClickListener(this);

        // The gap-editor button shows only for classic templates and the free-template button only
        // for JIGSAW_BG; onActivityResult repeats this after a template switch.
        if (mProductInfo.mProductType == ProductType.JIGSAW_CLASSIC) {
            findViewById(R.id.em).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.em).setVisibility(View.GONE);
        }
        if (mProductInfo.mProductType == ProductType.JIGSAW_BG) {
            findViewById(R.id.el).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.el).setVisibility(View.GONE);
        }
        mTemplatePreview = (ImageView) findViewById(R.id.ek);
    }

    private void initRenderer() {
        // The renderer is never rebuilt; later template switches go through setTemplate or
        // setFreeTemplate instead.
        if (mRenderer == null) {
            if (mProductInfo.mProductType == ProductType.JIGSAW_BG) {
                // Running out of memory while binding the free-template editor leaves no renderer,
                // so the activity finishes and returns before constructing one.
                try {
                    initFreeTemplateEditor();
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                    ToastUtils.showLongRes(R.string.is);
                    finish();
                    return;
                }
                // Free templates start from the editor's current template; every other type uses
                // the constructor taking a boolean, passed false.
                mRenderer = new CollageEditor(this, mProductInfo, getCurrentTemplate(), mHandler);
            } else {
                mRenderer = new CollageEditor(this, mProductInfo, false, mHandler);
            }
        }
    }

    /**
     * @param centerX
     *            The x-axis position of the center
     */
    public void showPopup(int centerX, int topMargin) {

        // Centres the popup on centerX, then clamps it into [0, mMaxPopupLeft]. Width 300 and
        // centerX 100 give -50, so 0; centerX 1000 gives 850, clamped to 780. getWidth is 0 before
        // the popup's first layout, so left is then centerX.
        int left = centerX - mPopupLayout.getWidth() / 2;
        if (left > mMaxPopupLeft) {
            left = mMaxPopupLeft;
        } else if (left < 0) {
            left = 0;
        }
        mPopupParams.leftMargin = left;
        mPopupParams.topMargin = topMargin;
        mPopupLayout.setLayoutParams(mPopupParams);
        mPopupLayout.setVisibility(View.VISIBLE);
        mPopupLayout.invalidate();
    }

    public void hidePopup() {
        // Hiding also clears the renderer's selection, so popup and selection disappear together.
        mPopupLayout.setVisibility(View.GONE);
        if (mRenderer != null) {
            mRenderer.clearSelection();
        }
    }

    private void prepareResult() {
        // A result is set only for a CollageTemplate. It carries a new ProductInformation built
        // from the template content, with id, timestamps and flags copied, and mIsFree forced to
        // true.
        Intent data = new Intent(this, CollageEditorActivity.class);
        if (mProductInfo instanceof CollageTemplate) {
            CollageTemplate template = (CollageTemplate) mProductInfo;
            ProductInformation info = ProductInformationFactory.createForType(template.mProductType, template.getTemplateContent());
            info.mProductType = template.mProductType;
            info.setProductId(template.getProductId());
            info.mLastModified = template.mLastModified;
            info.mIsFree = true;
            info.setDownload(template.isDownload());
            info.setAssetType(template.isAssetType());
            data.putExtra(CollageEditorActivity.EXTRA_MATERIAL_MODEL, info);
            setResult(RESULT_OK, data);
        }

    }

    @Override
    public void onResult(int state, Bitmap bmp) {
    }

    @Override
    public void onClick(View v) {
        // While UiLockManager is locked, every click routed here is ignored.
        if (UiLockManager.isLocked()) {
            return;
        }
        switch (v.getId()) {
            // Pick replaces the selected image through the picker; left and right pass Sentinel
            // FIRST or THIRD to the renderer.
            case R.id.er:
                openImagePicker();
                break;
            case R.id.es:
                applySentinel(Sentinel.FIRST);
                break;
            case R.id.et:
                applySentinel(Sentinel.THIRD);
                break;

            // Each bottom-bar action hides the popup and clears the selection before opening its
            // panel or screen.
            case R.id.ei:
                hidePopup();
                UmengCount.onEvent(this, JIGSAW_CLICK_START, JIGSAW_SWITCH_TEMPLATE);
                openTemplateSelect();
                break;

            case R.id.ej:
                hidePopup();
                mBgEditor.setVisibility(View.VISIBLE);
                break;

            case R.id.em:
                hidePopup();
                // The classic-gap editor is bound on first use.
                if (mClassicGapEditor == null) {
                    initClassicGapEditor();
                }
                mClassicGapEditor.setVisibility(View.VISIBLE);
                break;

            case R.id.el:
                hidePopup();
                // Button el is visible only for JIGSAW_BG, the only case where
                // initFreeTemplateEditor has bound this widget.
                mFreeTemplateEditor.setVisibility(View.VISIBLE);
                break;

            default:
                break;

        }
    }

    /**
     * Depends on mFreeTemplateEditor being bound, which happens only for JIGSAW_BG templates.
     */
    public ProductInformation getCurrentTemplate() {
        return mFreeTemplateEditor.getCurrentTemplate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 /* REQUEST_TEMPLATE */) {
            if (resultCode == RESULT_OK) {
                // The template from the selector replaces the current one, and the background
                // indices are reset to -1 so later analytics report no background. setTemplate is
                // called with true on the existing renderer.
                mProductInfo = (ProductInformation) data.getSerializableExtra(EXTRA_MATERIAL_MODEL);

                if (mProductInfo.mProductType == ProductType.JIGSAW_CLASSIC) {
                    findViewById(R.id.em).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.em).setVisibility(View.GONE);
                }
                if (mProductInfo.mProductType == ProductType.JIGSAW_BG) {
                    findViewById(R.id.el).setVisibility(View.VISIBLE);
                    try {
                        initFreeTemplateEditor();// 初始化自由模板 view.
                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                        ToastUtils.showLongRes(R.string.is);
                        finish();
                        return;
                    }
                } else {
                    findViewById(R.id.el).setVisibility(View.GONE);
                }
                // set background to default.
                mBgColorIndex = -1;
                mPatternIndex = -1;
                mRenderer.setTemplate(mProductInfo, true);
            }
        } else if (requestCode == 0 /* PICK_IMAGES */) {
            if (resultCode == RESULT_OK) {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri newUri = data.getData();
                        if (newUri != null) {
                            // 检验图片
                            if (!ExifUtils.isImageValid(this, newUri)) {
                                ToastUtils.showLongRes(R.string.j3);
                            } else {
                                mRenderer.replaceImage(newUri);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        ToastUtils.showLongRes(R.string.is);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showLongRes(R.string.j3);
                    }
                }
            }
        }
        // Runs for every request code and result code, including cancelled picks and returns from
        // the result page.
        if (shouldShowTip()) {
            ToastUtils.showShortRes(R.string.dd);
        }
    }

    @Override
    public void onBackPressed() {
        // 如果当前处在背景编辑状态，按返回键退出背景编辑状态
        if (mBgEditor != null && mBgEditor.getVisibility() == View.VISIBLE) {
            hideBgEditor();
        } else if (mTextEditor != null && mTextEditor.getVisibility() == View.VISIBLE) {
            hideTextEditor();
        } else if (mClassicGapEditor != null && mClassicGapEditor.getVisibility() == View.VISIBLE) {
            hideClassicGapEditor();
        } else if (mFreeTemplateEditor != null && mFreeTemplateEditor.getVisibility() == View.VISIBLE) {
            mFreeTemplateEditor.setVisibility(View.INVISIBLE);
        } else {
            prepareResult();
            super.onBackPressed();
        }
    }

    /**
     * INVISIBLE rather than GONE, and only when currently visible; a panel that was never bound is
     * skipped.
     */
    public void hideBgEditor() {
        if (mBgEditor != null) {
            if (mBgEditor.getVisibility() == View.VISIBLE) {
                mBgEditor.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideClassicGapEditor() {
        if (mClassicGapEditor != null) {
            if (mClassicGapEditor.getVisibility() == View.VISIBLE) {
                mClassicGapEditor.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideFreeTemplateEditor() {
        if (mFreeTemplateEditor != null) {
            if (mFreeTemplateEditor.getVisibility() == View.VISIBLE) {
                mFreeTemplateEditor.setVisibility(View.INVISIBLE);
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------
    // -----------------------------------Background Editor Callback -------------------------
    // -----------------------------------------------------------------------------------------------------

    // -1 means no background color
    @Override
    public void onBgColorSelected(int index) {
        // Kept for the background-colour event logged in reportAndShowResult.
        mBgColorIndex = index;
        mRenderer.setBackgroundColor(mBgColorIndex);
    }

    // 选中某个自由模板
    @Override
    public void onFreeTemplateSelected(ProductInformation product, int colorIndex) {
        // Picking a free template clears both background selections, so the next save logs -1 for
        // both.
        mBgColorIndex = -1;
        mPatternIndex = -1;
        mRenderer.setFreeTemplate(product, true);
    }

    // 关闭自由模板编辑面板.
    @Override
    public void onFreeTemplateEditorClose() {
        hideFreeTemplateEditor();
    }

    // -1 means no background pattern
    @Override
    public void onBgPatternSelected(Bitmap bmp, int index) {
        // The index is kept for analytics; only the bitmap goes to the renderer.
        mPatternIndex = index;
        mRenderer.setBackgroundPattern(bmp);
    }

    @Override
    public void onBgEditorClose() {
        hideBgEditor();
    }

    // --------------------------------------
    // Helper methods
    // --------------------------------------

    private void openTemplateSelect() {
        // Opens template selection on request code 1 with the picture count, the type path, and a
        // flag saying it came from editing.
        Intent i = new Intent(this, CollageTemplateSelectActivity.class);
        i.putExtra("support_num", mPicNum);
        i.putExtra("type", mProductInfo.mProductType.getPath());
        i.putExtra("is_from_edit", true);
        startActivityForResult(i, 1);
    }

    private void applySentinel(Sentinel type) {
        if (mRenderer != null) {
            mRenderer.setSentinel(type);
        }
    }

    /**
     * Open the image picker
     */
    private void openImagePicker() {
        Intent intent = new Intent();
        // Picker extras ask for pick mode without clearing its status and for a direct return; the
        // result arrives on request code 0.
        intent.putExtra("is_pick_mode", true);
        intent.putExtra("clear_status", false);
        intent.putExtra("ImagePicker.ReturnDirectly", true);
        intent.setClass(this, ImagePickerActivity.class);
        IntentLauncher.startActivityForResultSafely(this, intent, 0);
    }

    /**
     * True makes saveWork render again; showResultPage sets it false so a repeated save reuses
     * mPendingUri. Only the text callbacks set it back to true.
     */
    private boolean mNeedConfirm = true; // 标示是否需要确认修改,默认进入页面即需要确认
    /**
     * Blocks a second save while one is running; set in saveWork and cleared only in
     * reportAndShowResult.
     */
    private volatile boolean mSaving = false; // 是否正在保存结果.
    /**
     * -1 means no colour or pattern chosen; both values are logged on save.
     */
    private int mBgColorIndex = -1; // 背景颜色索引
    private int mPatternIndex = -1; // 背景纹理索引.

    public int getPatternIndex() {
        return mPatternIndex;
    }

    public void setNeedConfirm(boolean needConfirm) {
        mNeedConfirm = needConfirm;
    }

    public boolean isNeedConfirm() {
        return mNeedConfirm;
    }

    /**
     * Flow when confirming: progress dialog and worker thread, then MSG_STEP_COMPLETE stores
     * mResultUri and calls showSuccess, whose onSuccess calls reportAndShowResult. Otherwise it
     * reports the previous Uri directly.
     */
    private void saveWork() {
        hideBgEditor();
        hideClassicGapEditor();
        hideFreeTemplateEditor();
        if (!mSaving) {
            mSaving = true;
            if (mRenderer != null) {
                hidePopup();
            }
            if (isNeedConfirm()) {
                showProgressDialog();
                SaveResultThread saveThread = new SaveResultThread();
                saveThread.start(); // 回调线程
            } else {
                reportAndShowResult(mPendingUri);
            }
        }
    }

    /**
     * Only a CollageTemplate can ask for the tip; its needShowTip decides.
     */
    private boolean shouldShowTip() {
        if (mProductInfo instanceof CollageTemplate) {
            CollageTemplate template = (CollageTemplate) mProductInfo;
            return template.needShowTip(this);
        }
        return false;
    }

    // -----------------------------------------------------------------------------------------------------
    // -----------------------------------jigsaw Text Editor-------------------------
    // -----------------------------------------------------------------------------------------------------

    BackgroundEditorWidget mBgEditor;
    /**
     * Panel widgets. Background and text are bound in initViews, classic gap lazily, and free
     * template only for JIGSAW_BG, hence the null checks around them.
     */
    ClassicGapEditorWidget mClassicGapEditor;
    FreeTemplateEditorWidget mFreeTemplateEditor;
    TextEditorWidget mTextEditor;

    /**
     * Fills the text editor from the tapped text view's text and font, colour and size choices,
     * focuses the input, then watches layout to measure the keyboard.
     */
    public void showTextEditor(JigsawTextView jigsawTextView) {
        if (mTextEditor != null) {
            mTextEditor.setVisibility(View.VISIBLE);
            mTextEditor.setPreStr(jigsawTextView.getText().toString());
            mTextEditor.setDefaultFontId(jigsawTextView.getCurrentFontId());
            mTextEditor.setDefaultColorIndex(jigsawTextView.getCurrentColorIndex());
            mTextEditor.setDefaultSizeIndex(jigsawTextView.getCurrentSizeIndex());
            mTextEditor.getEditText().requestFocus();
        }

        // Fetched lazily here; setSoftInputVisible uses it, so it needs this method to have run
        // first.
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        // The first callback records the visible height. The first later callback with a different
        // height removes the listener and uses the difference as the list height, e.g. 1920 to
        // 1100 gives 820. Each call adds a new listener.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取当前窗口实际的可视区域
                Rect r = new Rect();
                mRootView.getWindowVisibleDisplayFrame(r);
                int windowHeight = r.height();
                if (mWindowHeight == 0) {
                    // 记录初始窗口的高度
                    mWindowHeight = windowHeight;
                } else if (mWindowHeight != windowHeight) {
                    // High可能变化，说明键盘弹出或者隐藏
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int weight = mWindowHeight - windowHeight;
                    mTextEditor.setListHeight(weight);
                    mTextEditor.invalidate();
                }
            }
        });
        // Calls toggleSoftInput, which toggles the keyboard rather than forcing it open.
        setSoftInputVisible(true);
    }

    public void hideTextEditor() {
        if (mTextEditor != null) {
            mTextEditor.setVisibility(View.INVISIBLE);
            
        }
        // Also clears the renderer's editing target; needs mRenderer to be non-null.
        mRenderer.setEditingTextView(null);
    }

    @Override
    public void onTextEditorClose() {
        hideTextEditor();
    }

    @Override
    public void onTextInserted(String text) {
        // Every text change marks the work as changed, so the next save renders again instead of
        // reusing the old Uri.
        setNeedConfirm(true);
        mRenderer.insertText(text);
    }

    @Override
    public void onTextEdited(String text) {
        setNeedConfirm(true);
        mRenderer.updateText(text);
    }

    @Override
    public void onFontChanged(int fontId) {
        setNeedConfirm(true);
        mRenderer.setTextFont(fontId);
    }

    @Override
    public void onColorChanged(int colorId) {
        setNeedConfirm(true);
        mRenderer.setTextColor(colorId);
    }

    @Override
    public void setSoftInputVisible(boolean visible) {
        // Showing toggles the keyboard; hiding uses the edit text's window token.
        if (visible) {
            mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            mInputMethodManager.hideSoftInputFromWindow(mTextEditor.getEditText().getWindowToken(), 0);
        }
    }

    /**
     * Canvas size from computeCanvasSize, exposed for callers that size the collage.
     */
    public int getCanvasWidth() {
        return mCanvasWidth;
    }

    public int getCanvasHeight() {
        return mCanvasHeight;
    }

    public void showResultPage(Uri uri) {
        if (uri != null) {
            // Passes the Uri as a string plus origin extras and opens the result page on request
            // code 2.
            Intent intent = new Intent(this, ResultPageActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("share_uri", uri.toString());
            mBundle.putBoolean("isotherprogamme", false);
            mBundle.putInt("activity_enter", 2); // From jigsaw activity.
            intent.putExtras(mBundle);
            intent.setType("image/jpg");
            startActivityForResult(intent, 2);
            // After the result page opens, saving again without edits reuses this Uri instead of
            // rendering.
            setNeedConfirm(false);
        } else {
            // A null Uri only shows a toast; mNeedConfirm stays unchanged, so the next save
            // renders again.
            ToastUtils.showLongRes(R.string.iu);
            return;
        }
    }

    // -----------------------------------------------------------------------------------------------------
    // -----------------------------------classic Gap Editor-------------------------
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void onGapChanged(int delta) {
        // The gap editor sends deltas, not absolute values; the renderer applies them.
        mRenderer.changeEdge(delta);
    }

    @Override
    public void onSpacingChanged(int delta) {
        mRenderer.changeSpacing(delta);
    }

    @Override
    public void onCornerChanged(int delta) {
        mRenderer.changeCorner(delta);
    }

    @Override
    public void onClassicGapEditorClose() {
        hideClassicGapEditor();
    }

    public void resetClassicGapEditor() {
        // Binds the editor first if the template is classic and it is not yet bound, so reset also
        // works before the panel was ever opened.
        if (mClassicGapEditor == null && mProductInfo.mProductType == ProductType.JIGSAW_CLASSIC) {
            initClassicGapEditor();
        }

        if (mClassicGapEditor != null) {
            mClassicGapEditor.reset();
        }
    }

    public boolean isRendererReady() {
        // Throws if the renderer was never created, e.g. after initRenderer returned early.
        return mRenderer.isReady();
    }

    // -----------------------------------------------------------------------------------------------------
    // -----------------------------------save result-------------------------
    // -----------------------------------------------------------------------------------------------------

    private void showProgressDialog() {
        // A new dialog is made only if none exists or the old one is hidden. It cannot be
        // cancelled, so saving continues until the handler reports success.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = MotuProgressDialog.create(this, R.string.lp, 0);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setListener(new MotuProgressDialog.ProgressListener() {

                @Override
                public void onSuccess() {
                    // The reference is cleared first, so a later save creates a new dialog.
                    mProgressDialog = null;
                    reportAndShowResult(mResultUri);
                }

                @Override
                public void onError() {
                }

                @Override
                public void onCancel() {
                    mProgressDialog = null;
                }
            });
        }
    }

    /**
     * The event id defaults to the simple label and is chosen by product type; mSaving is cleared
     * here so the user can save again.
     */
    private void reportAndShowResult(Uri resultUri) {
        mPendingUri = resultUri;
        mSaving = false;
        String id = JIGSAW_CLICK_SIMPLE;
        if (mProductInfo.mProductType == ProductType.JIGSAW_CLASSIC) {
            id = JIGSAW_CLICK_CLASSIC;
            //统计边距，间距，圆角
            String str = mRenderer.getGapInfo();
            UmengCount.onEvent(this, JIGSAW_CLICK_CLASSIC, JIGSAW_TEMPLATE_EDGE + str.substring(0, 1));
            UmengCount.onEvent(this, JIGSAW_CLICK_CLASSIC, JIGSAW_TEMPLATE_GAP + str.substring(1, 2));
            UmengCount.onEvent(this, JIGSAW_CLICK_CLASSIC, JIGSAW_TEMPLATE_CORNER + str.substring(2, 3));
        } else if (mProductInfo.mProductType == ProductType.JIGSAW_JOINT) {
            id = JIGSAW_CLICK_JOINT;
        } else if (mProductInfo.mProductType == ProductType.JIGSAW_BG) {
            id = JIGSAW_CLICK_FREE;
        }
        if (mProductInfo.mProductType == ProductType.JIGSAW_BG) {
            // Free templates also log the editor's current template id; this assumes that editor
            // is bound.
            UmengCount.onEvent(this, id, JIGSAW_FREE_TEMPLATE_ID + getCurrentTemplate().getProductId());
        }
        UmengCount.onEvent(this, id, JIGSAW_TEMPLATE_ID + mProductInfo.getProductId());
        UmengCount.onEvent(this, id, JIGSAW_PIC_NUMBER + mPicNum);
        UmengCount.onEvent(this, id, JIGSAW_BACKGROUND_COLOR + mBgColorIndex);
        UmengCount.onEvent(this, id, JIGSAW_BACKGROUND_TEXTURE + mPatternIndex);

        // Passes on the possibly null Uri; showResultPage handles null with a toast.
        showResultPage(mPendingUri);
    }
    
    private ImageView mTemplatePreview = null;
}
