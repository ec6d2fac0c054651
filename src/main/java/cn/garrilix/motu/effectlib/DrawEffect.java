/*
 * Base for effects where the user paints over the photo on an ink canvas with a chosen brush or an
 * eraser. perform builds the undo/redo bar and the brush menu with its width slider, sends touches
 * on the image to the ink canvas, and starts a background task that gathers downloaded and
 * built-in brushes into the menu's pager. Slider callbacks, brush clicks and pen/eraser switches
 * all write widths into the shared ink canvas. Separate remembered widths are kept for pen and
 * eraser. onOk asks the subclass to draw the canvas result and then releases everything; onCancel
 * only releases.
 */
package cn.garrilix.motu.effectlib;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.view.View;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.adapter.AlphaAnimator;
import cn.garrilix.motu.download.crypto.DesCipher;
import cn.garrilix.motu.image.BrushPagerAdapter;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.image.ImageState;
import cn.garrilix.motu.image.MaskView;
import cn.garrilix.motu.image.PatternState;
import cn.garrilix.motu.image.RangeChecks;
import cn.garrilix.motu.image.ScrawlState;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.MosaicBarLayout;
import cn.garrilix.motu.layout.MosaicBarLayout.DrawType;
import cn.garrilix.motu.layout.MosaicUndoRedoLayout;
import cn.garrilix.motu.material.model.DrawBrush;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.PhotoWonder;

import com.baidu.photowonder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// 带涂抹操作的特效
public abstract class DrawEffect extends BaseEffect implements AlphaAnimator.AlphaUpdateListener, BrushPagerAdapter.BrushClickListener, MosaicBarLayout.OnMosaicTypeChangeListener, MosaicUndoRedoLayout.OnUndoRedoListener {
    // 画笔素材的资源数组
    protected int brushRes = R.array.bh;
    /**
     * Chooses which download folders are scanned and which brush types are kept; only SCRAWL and
     * MOSAIC let any brush through the type filter in scanBrushes.
     */
    protected ProductType mProductType = ProductType.MOSAIC;
    /**
     * Not assigned in this class; addInkCanvas is the hook perform calls before routing touches
     * here. It is dereferenced by the slider callbacks, changeType, undo/redo and chooseBrush, so
     * it must be set before any of them runs.
     */
    protected MaskView inkCanvas;
    protected BrushPagerAdapter mAdapter;
    /**
     * Only used to pick the opening pager page in applyBrushes, as defaultBrushPosition / 12; the
     * default 1 opens page 0.
     */
    protected int defaultBrushPosition = 1;
    /**
     * -1 means none. updateView keeps the previous id when passed -1, and chooseBrush overwrites
     * it with the chosen brush's product id.
     */
    protected int defaultBrushId = -1;
    /**
     * Slider position p maps to width MIN_PEN_WIDTH + p, scaled by PEN_WIDTH_FACTOR and truncated
     * to int; with these defaults p = 50 gives 55.
     */
    protected int INITIAL_PEN_WIDTH = 50;
    protected float PEN_WIDTH_FACTOR = 1.0f;
    protected int MIN_PEN_WIDTH = 5;
    protected String eventNode = "美化涂鸦画笔选择";
    protected MosaicBarLayout mMenuLayout = null;
    protected MosaicUndoRedoLayout mUndoRedoLayout = null;
    /**
     * Remembered pen width, kept apart from mEraserWidth so switching modes restores each mode's
     * own slider position.
     */
    protected int mPenWidth = INITIAL_PEN_WIDTH;
    /**
     * Latest brush load; each prepareDataAsync replaces it and cancels it first if it has not
     * finished.
     */
    private BrushLoadTask mDataPrepareTask;
    /**
     * Material type reported by onOk; only perform(type, id) sets it, while perform() and
     * updateView clear it.
     */
    private String mMaterialTypeReport;
    // 第一次显示涂抹界面时，滑动seekbar时涂抹界面的涂抹点应停留（不随滑动的当前点变化）的中心点
    private TouchPoint centerPoint = new TouchPoint();
    private int mEraserWidth = INITIAL_PEN_WIDTH;
    /**
     * Decides which width field the slider callbacks update; Image by default.
     */
    private DrawType mDrawType = DrawType.Image;

    /**
     * Face detection flag starts on; onOk re-enables face detection on the screen handler while it
     * is set.
     */
    public DrawEffect(EditLayoutController layoutController) {
        super(layoutController);
        mShouldDetectFace = true;
    }

    /*
     * AlphaUpdateListener
     */
    @Override
    public void update(int alpha) {
        // Called while the slider moves. Alpha 30 gives width 35 for the current mode, and the
        // preview circle is drawn at the fixed centerPoint rather than under the finger.
        if (mDrawType == DrawType.Image) {
            mPenWidth = MIN_PEN_WIDTH + alpha;
            inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
        } else if (mDrawType == DrawType.Eraser) {
            mEraserWidth = MIN_PEN_WIDTH + alpha;
            inkCanvas.setPenWidth((int) (mEraserWidth * PEN_WIDTH_FACTOR));
        }
        inkCanvas.previewCenter = centerPoint;
        inkCanvas.showPenPreview = true;
        inkCanvas.isTouching = false;
        inkCanvas.invalidate();
    }

    /*
     * (non-Javadoc)
     * @see cn.garrilix.motu.effectlib.BaseEffect#perform()
     */
    @Override
    public void perform() {
        // Cleared first so a plain perform reports nothing; perform(type, id) sets it again after
        // this returns.
        mMaterialTypeReport = null;
        DesCipher.initKey(getLayoutController().getActivity());
        setNewStateBack();
        // Both widths restart at 55 on every perform, which places the slider at 55 - 5 = 50
        // below.
        mPenWidth = INITIAL_PEN_WIDTH + MIN_PEN_WIDTH;
        mEraserWidth = INITIAL_PEN_WIDTH + MIN_PEN_WIDTH;
        getGroundImage().resetLayout();
        // 创建ink画布
        addInkCanvas();

        // 撤销/恢复布局
        mUndoRedoLayout = new MosaicUndoRedoLayout(getLayoutController().getActivity(), null);
        getLayoutController().addMosaicLayout(mUndoRedoLayout);
        mUndoRedoLayout.setOnUndoRedoListener(this);
        mUndoRedoLayout.setVisibility(View.VISIBLE);
        // Both buttons start disabled because nothing has been painted yet.
        mUndoRedoLayout.setUndoRedoEnabled(false, false);

        // 菜单布局
        mMenuLayout = new MosaicBarLayout(getLayoutController().getActivity(), null);
        addMenuLayout(mMenuLayout);
        mMenuLayout.setOnMosaicTypeChangeListener(this);
        // 设置seekBar
        new AlphaAnimator(mMenuLayout.getDegreeBarLayout(), this, mPenWidth - MIN_PEN_WIDTH);
        mMenuLayout.setVisibility(View.VISIBLE);
        mMenuLayout.refreshLayout();

        // 第一次显示涂抹界面时，设置滑动seekbar时涂抹界面的涂抹点应停留（不随滑动的当前点变化）的中心点
        centerPoint.x = ImageEditor.viewWidth / 2;
        // The preview centre is the middle of the view, raised by the R.dimen.s dimension.
        centerPoint.y = ImageEditor.viewHeight / 2 - getGroundImage().getImageView().getContext().getResources().getDimension(R.dimen.s);

        // From here on, touches on the image go to the ink canvas, so it must already exist.
        getGroundImage().getImageView().setOnTouchListener(inkCanvas);
        // Brushes load last, after mMenuLayout exists, because applyBrushes hands the adapter to
        // it.
        prepareDataAsync();
    }

    @Override
    public void perform(String type, int defaultBrushId) {
        // The id is stored before perform() so the brush load it starts sees it. The report type
        // is set after perform() because perform() clears it.
        this.defaultBrushId = defaultBrushId;
        perform();
        super.perform(type, defaultBrushId);
        mMaterialTypeReport = type;
    }

    @Override
    public void updateView(String type, int defaultBrushId) {
        super.updateView(type, defaultBrushId);
        mMaterialTypeReport = null;
        // -1 leaves the earlier default brush in place.
        if (defaultBrushId != -1) {
            this.defaultBrushId = defaultBrushId;
        }
        prepareDataAsync();
    }

    private void prepareDataAsync() {
        // An unfinished earlier load is cancelled with interruption, so its onPostExecute never
        // runs and only the newest brush list reaches the menu; its onCancelled closes its dialog.
        if (mDataPrepareTask != null && mDataPrepareTask.getStatus() != AsyncTask.Status.FINISHED) {
            mDataPrepareTask.cancel(true);
        }
        mDataPrepareTask = new BrushLoadTask();
        mDataPrepareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Hook run by perform before touches are routed to inkCanvas; empty here.
     */
    protected void addInkCanvas() {
    }

    /**
     * Hook run in applyBrushes after the adapter is built and before the menu receives it; empty
     * here.
     */
    protected void addCheckPoint() {
    }

    /*
     * (non-Javadoc)
     * @see cn.garrilix.motu.effectlib.BaseEffect#onOk()
     */
    @Override
    public boolean onOk() {
        // The canvas is drawn into the result before release tears down the views and the mosaic
        // controller.
        drawInkCanvas();
        release();
        if (mShouldDetectFace) {
            getScreenControl().getHandler().setFaceDetectEnabled(true);
        }
        // Non-null only when the effect was opened through perform(type, id).
        if (mMaterialTypeReport != null) {
            UmengCount.onEvent(getActivity(), "素材中心-各类素材用一用", "完成量" + mMaterialTypeReport);
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see cn.garrilix.motu.effectlib.BaseEffect#onCancel()
     */
    @Override
    public boolean onCancel() {
        release();
        return true;
    }

    /**
     * Shared by onOk and onCancel. It stops any brush load, recycles screen views, releases the
     * mosaic controller, then removes both layouts.
     */
    private void release() {
        if (mDataPrepareTask != null) {
            mDataPrepareTask.cancel(true);
        }
        getScreenControl().recycleViews();
        getLayoutController().getMosaicController().release();
        releaseMenuLayout();
    }

    /**
     * The null checks make repeat calls harmless; the undo/redo listener is unhooked before the
     * layout is dropped.
     */
    protected void releaseMenuLayout() {
        if (mMenuLayout != null) {
            removeMenuLayout(mMenuLayout);
            mMenuLayout = null;
        }
        if (mUndoRedoLayout != null) {
            getLayoutController().removeMosaicLayout(mUndoRedoLayout);
            mUndoRedoLayout.setOnUndoRedoListener(null);
            mUndoRedoLayout = null;
        }
    }

    /*
     * AlphaUpdateListener
     */
    @Override
    public void stopUpdate(int pos, boolean isCircle) {
        // Final slider position. It uses the same width mapping as update, but turns the preview
        // off.
        if (mDrawType == DrawType.Image) {
            mPenWidth = MIN_PEN_WIDTH + pos;
            inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
        } else if (mDrawType == DrawType.Eraser) {
            mEraserWidth = MIN_PEN_WIDTH + pos;
            inkCanvas.setPenWidth((int) (mEraserWidth * PEN_WIDTH_FACTOR));
        }
        inkCanvas.previewCenter = centerPoint;
        inkCanvas.showPenPreview = false;
        inkCanvas.invalidate();
    }


    @Override
    public void changeType(DrawType type) {
        // Switching back to the pen only goes ahead when the canvas currently holds an ImageState.
        if (type == DrawType.Image) {
            mDrawType = DrawType.Image;
            // 笔刷时需要检测
            if (inkCanvas.getmDrawState() instanceof ImageState) {
                inkCanvas.switchToPen();
                // Pattern and scrawl states reapply the adapter's selected brush, which needs
                // mAdapter from a finished brush load. Other states only restore the slider to the
                // saved pen width.
                if ((inkCanvas.getmDrawState() instanceof PatternState) || (inkCanvas.getmDrawState() instanceof ScrawlState)) {
                    // 重新选中当前画笔
                    chooseBrush(mAdapter.getBrush(mAdapter.getSelectedId()));
                } else {
                    // 回到上次的大小
                    mMenuLayout.getDegreeBarLayout().getSeekBar().setProgress(mPenWidth - MIN_PEN_WIDTH);
                }
            }
        } else {
            mDrawType = DrawType.Eraser;
            // The default eraser width of 55 puts the slider at 50; the width is also set on the
            // canvas directly.
            inkCanvas.switchToEraser();
            mMenuLayout.getDegreeBarLayout().getSeekBar().setProgress(mEraserWidth - MIN_PEN_WIDTH);
            inkCanvas.setPenWidth((int) (mEraserWidth * PEN_WIDTH_FACTOR));
        }
    }

    // 撤销
    @Override
    public void undo() {
        // When the controller's skipped flag is set, the canvas's current step is added as a
        // checkpoint before undoing on the canvas.
        if (getLayoutController().getMosaicController().skipped) {
            getLayoutController().getMosaicController().addCheckPoint(inkCanvas.currentStep, true);
        }
        getLayoutController().getMosaicController().undoWithEffect(inkCanvas);
    }

    // 恢复
    @Override
    public void redo() {
        getLayoutController().getMosaicController().redoWithEffect(inkCanvas);
    }

    @Override
    public void clickBrush(DrawBrush brush) {
        // A locked brush opens the share-to-unlock screen and is not applied.
        if (brush.isLocked()) {
            ((PhotoWonder) getActivity()).showShareUnlock(brush);
        } else {
            // Switches the mode field out of eraser so that later slider moves change the pen
            // width.
            if (mDrawType == DrawType.Eraser) {
                mDrawType = DrawType.Image;
            }
            // Reports the product id under eventNode, then lets the subclass save the brush before
            // it is applied.
            UmengCount.onEvent(getActivity(), eventNode, "" + brush.getProductId());
            saveBrush(brush);
            chooseBrush(brush);
        }
    }

    protected void chooseBrush(DrawBrush brush) {
        // Null is ignored. The pen width, not the eraser width, is applied, and the slider is
        // moved to match: width 55 gives progress 50.
        if (brush != null) {
            defaultBrushId = brush.getProductId();
            inkCanvas.setPenBrush(brush);
            mMenuLayout.setCurrentBrush(brush);
            inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
            // 换笔刷时，保持滑动条前后一致
            mMenuLayout.getDegreeBarLayout().getSeekBar().setProgress(mPenWidth - MIN_PEN_WIDTH);
        }
    }

    // 不同的效果去保存不同的笔刷，由子类重写
    protected void saveBrush(DrawBrush brush) {
    }

    /**
     * Subclasses write the painted result here; onOk calls it before release.
     */
    protected abstract void drawInkCanvas();

    /**
     * Shows a progress dialog on the UI thread, scans brushes in the background, then builds the
     * pager adapter back on the UI thread.
     */
    private class BrushLoadTask extends AsyncTask<Object, Integer, ArrayList<DrawBrush>> {
        private ProgressDialog progressDialog;

        @Override
        protected ArrayList<DrawBrush> doInBackground(Object... params) {
            return loadBrushes(params);
        }

        @Override
        protected void onPostExecute(ArrayList<DrawBrush> brushes) {
            applyBrushes(brushes);
        }

        @Override
        protected void onCancelled() {
            // A cancelled load skips onPostExecute, so the dialog is closed here instead.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getLayoutController().getActivity(), null, getLayoutController().getActivity().getString(R.string.iy));
        }

        protected ArrayList<DrawBrush> loadBrushes(Object... params) {
            return scanBrushes();
        }

        protected void applyBrushes(ArrayList<DrawBrush> brushes) {
            super.onPostExecute(brushes);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A new adapter is built on every load, so the menu shows the latest list. The menu is
            // given page defaultBrushPosition / 12, so position 1 gives page 0 and position 25
            // gives page 2.
            mAdapter = new BrushPagerAdapter(getActivity(), mProductType, true);
            mAdapter.setBrushes(brushes);
            mAdapter.setClickListener(DrawEffect.this);
            addCheckPoint();
            // 12 为笔刷适配器每页的数量
            mMenuLayout.setBrushAdapter(mAdapter, defaultBrushPosition / 12);
            mMenuLayout.setBrushListVisible(true);
        }

        // 从本地扫描加载笔刷
        private ArrayList<DrawBrush> scanBrushes() {
            // Downloaded brushes come first, sorted; built-in brushes from the resource array
            // follow in array order. Both sources pass the same type filter for mProductType.
            ArrayList<DrawBrush> brushes = new ArrayList<DrawBrush>();
            String brushesDir;
            DrawBrush brush;
            String info;
            String typeDir = ProductUtils.getTypeDir(mProductType);
            brushesDir = ProductUtils.getImgRootDir(mProductType, true);
            File picRoot = new File(brushesDir);
            // listFiles returns null when the folder is missing or unreadable, which skips the
            // download scan entirely.
            File[] picDirs = picRoot.listFiles();

            // 扫描素材下载目录
            if (picDirs != null) {
                for (File item : picDirs) {
                    if (item == null) {
                        continue;
                    }
                    try {
                        if (item.exists() && item.isDirectory()) {
                            // A download folder counts only if a folder of the same name also
                            // exists under the type directory and it holds a config file.
                            File curr = new File(typeDir + item.getName());
                            if (curr.exists()) {
                                File bConfig = new File(item.getPath() + "/config");
                                if (bConfig != null && bConfig.exists() && bConfig.isFile()) {
                                    info = ProductUtils.readFileToString(bConfig.getPath());
                                    if (info != null) {
                                        brush = new DrawBrush(info);
                                        brush.setContext(getLayoutController().getActivity());
                                        // The folder name becomes the product id; a non-numeric
                                        // name throws, and the loop moves on to the next folder.
                                        brush.setProductId(Integer.parseInt(item.getName()));
                                        brush.mLastModified = item.lastModified();
                                        if (brush.isInitialized()) {
                                            // Scrawl and mosaic each keep only brush types that
                                            // pass their own RangeChecks test; any other product
                                            // type keeps nothing.
                                            if (mProductType.equals(ProductType.SCRAWL) &&
                                                    RangeChecks.isInRange1To6OrCode100(brush.getBrushType())) {
                                                brushes.add(brush);
                                            } else if (mProductType.equals(ProductType.MOSAIC) &&
                                                    RangeChecks.isInRange7To11(brush.getBrushType())) {
                                                brushes.add(brush);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (brushes != null && brushes.size() > 0) {
                    // Sorted by DrawBrush's own ordering before the built-in brushes are appended.
                    Collections.sort(brushes);
                }
            }

            // 再扫描内置资源
            int resId = R.array.bh;
            // Scrawl reads the c6 array and every other type reads bh; each entry names a nested
            // typed array describing one brush.
            if (mProductType.equals(ProductType.SCRAWL)) {
                resId = R.array.c6;
            }
            TypedArray themes = getLayoutController().getActivity().getResources().obtainTypedArray(resId);
            TypedArray typedArray = null;
            for (int i = 0; i < themes.length(); i++) {
                // The previous entry's array is recycled before the next is obtained, so at most
                // one nested array is open at a time.
                if (typedArray != null) {
                    typedArray.recycle();
                    typedArray = null;
                }
                try {
                    typedArray = getLayoutController().getActivity().getResources().obtainTypedArray(themes.getResourceId(i, 0));
                    DrawBrush brush1 = new DrawBrush(getLayoutController().getActivity(), i, typedArray);
                    if (brush1.isInitialized()) {
                        if (mProductType.equals(ProductType.SCRAWL) &&
                                RangeChecks.isInRange1To6OrCode100(brush1.getBrushType())) {
                            brushes.add(brush1);
                        } else if (mProductType.equals(ProductType.MOSAIC) &&
                                RangeChecks.isInRange7To11(brush1.getBrushType())) {
                            brushes.add(brush1);
                        }
                    }
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    // A missing nested array ends the built-in scan; brushes already added are
                    // kept.
                    break;
                }
            }
            if (themes != null) {
                themes.recycle();
            }
            // Recycles the last nested array, which the loop leaves open.
            if (typedArray != null) {
                typedArray.recycle();
            }
            return brushes;
        }
    }
}
