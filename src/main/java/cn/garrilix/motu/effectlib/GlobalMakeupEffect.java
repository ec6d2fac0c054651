/*
 * Runs the interactive makeup editor: a category bar and item gallery add the chosen item as a
 * step in the MakeupManager singleton, and ResultLoadTask renders all steps on a pool thread and
 * shows the bitmap on the ground image. perform starts a background eye-center task, and
 * onStrokeEvent records whether a face was found plus two face points. The busy flag, set in
 * onPreExecute and cleared in onFinish, makes every UI handler ignore input in between. When no
 * face position is known, or the type has no overlay, the adjust panel lets the user drag feature
 * points with undo and redo; otherwise the user paints a mask that applyStrokeMask stores as the
 * step's data. onOk and onCancel first close an open adjust panel and return false, and only on a
 * later call may they leave the effect and release the MakeupManager.
 */
package cn.garrilix.motu.effectlib;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.IntentLauncher;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.TouchEventWrapper;
import cn.garrilix.lib.TouchEventWrapperImpl;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.UiHandler;
import cn.garrilix.lib.view.BottomSelectorView;
import cn.garrilix.motu.adapter.AlphaAnimator;
import cn.garrilix.motu.adapter.EffectItemLoader;
import cn.garrilix.motu.adapter2.EffectListAdapter;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.collage.CollageUtils;
import cn.garrilix.motu.effectlib.MakeupConstants.MakeupType;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.TouchSnapshot;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.image.SelectionOverlayView;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.image.cache.AsyncTask;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.MakeupAdjustLayout;
import cn.garrilix.motu.layout.MakeupPanelLayout;
import cn.garrilix.motu.layout.MosaicUndoRedoLayout;
import cn.garrilix.motu.photowonder.FunctionGuideActivity;
import cn.garrilix.motu.photowonder.MakeupGuideActivity;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.undo.MakeupPointCommand;
import cn.garrilix.motu.undo.UndoHistory;

import com.baidu.photowonder.R;

import java.util.ArrayList;
import java.util.Arrays;

public class GlobalMakeupEffect extends GlobalEffect implements View.OnTouchListener, BottomSelectorView.OnItemSelectedListener, EffectCallback, ZoomViewHolder.ZoomCallback, ImageEditor.PointListener, MosaicUndoRedoLayout.OnUndoRedoListener {
    /**
     * Magnifier shown while the adjust panel is open; onZoom, updateHandle and hideZoomViews act
     * only when the P or Q screen flag is set.
     */
    private ZoomViewHolder maskController = null;

    private MosaicUndoRedoLayout mUndoRedoLayout;
    private MakeupAdjustLayout adjustLayout;
    /**
     * Set when a lipstick type is chosen before any lipstick step exists; cleared in applyMakeup
     * once a face is known, or when the adjust panel closes, and the adapter is refreshed only on
     * those apply paths.
     */
    private boolean lipstickPending;
    private MakeupPanelLayout menuLayout;

    /**
     * One slot per makeup category, so alphas is indexed the same way as MAKEUP_TYPES.
     */
    private final int makeupCount = MakeupConstants.MAKEUP_TYPES.length;
    /**
     * Stays -1 until setMode runs; it then holds 0 to 5 and indexes alphas, the category labels
     * and the guide extra.
     */
    private int makeupIndex = -1;
    private MakeupConstants.MakeupType makeupType = MakeupConstants.MakeupType.LIPSTICK;
    /**
     * Outcome of automatic detection as passed to onStrokeEvent; either this or faceDetected being
     * true means a face position is known.
     */
    private boolean faceFound = false;
    /**
     * Set to true only in finishAdjustMode, when the user confirms a manual placement while no
     * face was known.
     */
    private boolean faceDetected = false;
    private boolean busy = false;
    /**
     * AppSettings tags that record whether the guide for each face state has been shown.
     */
    private String noFaceGuideKey = "noface_guide";
    private String hasFaceGuideKey = "hasface_guide";

    /**
     * Fit scale of the image matrix taken in perform, capped at 3; strokes and the zoom target
     * scale are measured against it.
     */
    private float baseScale = -1;
    /**
     * Latest rendered result on screen; the compare button switches between it and
     * blurSourceBitmap, and ResultLoadTask recycles it when a new result replaces it.
     */
    private Bitmap backupBitmap = null;
    /**
     * Opacity per category in percent, 0 to 100, seeded from each type's default alpha and divided
     * by 100 before it reaches the MakeupManager.
     */
    private int[] alphas = new int[makeupCount];
    /**
     * Blend mode given to lipstick items, changed by the lipstick type selector.
     */
    private int lipstickType = 1;
    /**
     * Two face points, from detection or from the first two aligned points; their distance sets
     * radiusScale in setupAdjustTarget.
     */
    private Point facePointStart = null;
    private Point facePointEnd = null;
    private boolean useSoftEdge = false;
    /**
     * Positions as they were when the adjust panel opened; a cancel writes them back as the
     * feature points.
     */
    private ArrayList<Point> points = null;
    /**
     * Working copy of points, edited in place by replacePoint and read by undo commands for the
     * old positions.
     */
    private ArrayList<Point> originalPoints = null;
    /**
     * Mask of the current step when brush adjusting began, kept so finishAdjustMode(false) can
     * restore it.
     */
    private byte[] savedData = null;
    /**
     * Editable copy of the step mask, one byte per source pixel; applyStrokeMask draws into it.
     */
    private byte[] maskData = null;
    private ImageView loadingView = null;
    private UndoHistory undoManager = null;
    /**
     * Set by onPointChanged so the next replacePoint does not move a control that the drag already
     * placed.
     */
    private boolean ignoreNextMove = false;
    /**
     * Control radius factor from the face-point distance and the category multiplier; passed to
     * every control create and update.
     */
    private float radiusScale = 1f;

    public GlobalMakeupEffect(EditLayoutController layoutController) {
        super(layoutController);
    }

    public void perform() {
        super.perform();

        // Zoom and pan are enabled and the layout reset before the matrix is read, so baseScale is
        // the fit scale and not a leftover zoom.
        getGroundImage().setScalable(true);
        getGroundImage().setTranslatable(true);
        getGroundImage().resetLayout();

        float[] matrixValues = new float[9];
        getGroundImage().getImageMatrix().getValues(matrixValues);
        // Index 0 of the matrix values is the x scale; a fit scale of 4.2 becomes 3.0, while 0.8
        // stays 0.8.
        baseScale = Math.min(matrixValues[0], 3.0F);

        // Each category starts at its type's default opacity; setMode and stopUpdate read and
        // write these slots later.
        for (int i = 0; i < makeupCount; ++i) {
            alphas[i] = MakeupConstants.MAKEUP_TYPES[i].getAlpha();
        }

        menuLayout = new MakeupPanelLayout(getActivity(), null, this);

        addMenuLayout(menuLayout);
        // The original bitmap goes to the MakeupManager before any step is added, because every
        // render builds on it.
        MakeupManager.getInstance().setOriginal(blurSourceBitmap, menuLayout.getContext());
        // The alpha bar and adjust button stay hidden until a step of the current type exists and
        // a face position is known.
        menuLayout.hideAdjustButton();
        menuLayout.showCompareButton();
        menuLayout.hideAlpha();

        // The magnifier must exist before bindListeners and prepareAdjust, which hand it the brush
        // view.
        maskController = new ZoomViewHolder(getLayoutController().getActivity(), getScreenControl());

        bindListeners();

        // Detection runs on the pool thread with baseScale as its argument; faceFound stays false
        // until onStrokeEvent reports a result.
        new EyeCenterTask(this, getLayoutController().getScreenControl()).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, baseScale);
        // Index 0 is lipstick in setMode too, so the first banner matches the default category.
        getScreenControl().getLayoutController().refreshBanner(AdPlacement.BEAUTIFY_LIPSTICK_BANNER);
    }

    private void bindListeners() {
        new AlphaAnimator(menuLayout.getAlphaLayout(), this, 0);
        menuLayout.getCompareButton().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false while busy leaves the touch unconsumed, so no comparison starts
                // during a render.
                if (busy)
                    return false;

                switch (event.getAction()) {
                    // Pressing shows the untouched source and lifting restores the latest render,
                    // each with its own title.
                    case MotionEvent.ACTION_DOWN:
                        getGroundImage().setBitmap(blurSourceBitmap);
                        getLayoutController().setTitleRes(R.string.nc);
                        break;
                    case MotionEvent.ACTION_UP:
                        getGroundImage().setBitmap(backupBitmap);
                        getLayoutController().setTitleRes(R.string.h4);
                        break;
                }
                return true;
            }
        });

        menuLayout.setLipstickTypeChangeListener(new MakeupPanelLayout.TypeChangeListener() {
            @Override
            public void onTypeChanged(int newType) {
                if (busy)
                    return;

                lipstickType = newType;

                // An existing lipstick step only needs its color changed and a rerender; otherwise
                // the default lipstick item is applied with the new blend mode.
                if (MakeupManager.getInstance().indexOfStep(MakeupType.LIPSTICK) >= 0) {
                    MakeupManager.getInstance().setLipstickColor(newType);
                    refreshEffect();
                } else {
                    MakeupEffectItem defaultItem = menuLayout.getLipstickAdapterDefaultItem();
                    // Marks that the adapter still needs a refresh once the lipstick is really
                    // applied.
                    lipstickPending = true;
                    defaultItem.setBlendMode(newType);

                    applyMakeup(defaultItem);
                }
            }
        });
        menuLayout.getMakeupGallery().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (busy)
                    return;

                // Each gallery cell carries its MakeupEffectItem as its view tag.
                MakeupEffectItem item = (MakeupEffectItem) view.getTag();
                // Moves the highlight to the tapped cell before the item is applied.
                if (parent.getAdapter() instanceof EffectListAdapter) {
                    ((EffectListAdapter)parent.getAdapter()).setSelectedIndex(position);
                    ((EffectListAdapter)parent.getAdapter()).notifyDataSetChanged();
                }
                // Lipstick items take the current type, so a gallery pick keeps the mode chosen in
                // the type selector.
                if (item.getMakeupType() == MakeupType.LIPSTICK) {
                    item.setBlendMode(lipstickType);
                }
                applyMakeup(item);
            }
        });
        menuLayout.getLipstickTypeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (busy)
                    return;

                menuLayout.showMainView();
            }
        });
        // Items loaded through the adding callback are applied directly; the callback returns null
        // in every branch.
        menuLayout.setOnAddingListener(new EffectItemLoader.ImageCallback() {
            @Override
            public ImageControl applyBitmap(final Bitmap bitmap, Object param) {
                if (busy)
                    return null;

                if (param instanceof MakeupEffectItem) {
                    applyMakeup((MakeupEffectItem)param);
                }

                return null;
            }
        });
        menuLayout.getAdjustButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (busy)
                    return;

                // Logs a count event keyed by the current category label before opening the adjust
                // panel.
                UmengCount.onEvent(getActivity(), makeupType.getLabel() + "\u4f7f\u7528\u91cf", "\u5fae\u8c03\u70b9\u51fb");
                showAdjustPanel();
            }
        });

        // Makes onPointChanged receive each drag of an adjust control.
        this.getScreenControl().setPointListener(this);
    }

    @Override
    public void update(int value) {
        // Live label update while the alpha bar moves; the value is stored only in stopUpdate.
        menuLayout.getAlphaTextView().setText(value + "%");
    }

    /**
     * Turns the brushed path into the current step's mask and rerenders; it returns early without
     * an image or bitmap, and the mask is stored only if its length matches the source pixel
     * count.
     */
    protected void applyStrokeMask(Path path, AlphaPaint paint) {
        ImageControl imageControl = getGroundImage();
        if (imageControl == null)
            return;

        Bitmap source = imageControl.getBitmap();
        if (source == null)
            return;

        int width = source.getWidth();
        int height = source.getHeight();

        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        // Handle current scale factor
        float[] matrixValues = new float[9];
        getGroundImage().getImageMatrix().getValues(matrixValues);
        // The brush width is on screen, so dividing by zoom relative to baseScale gives image
        // pixels: base 1.0, current 2.0 and width 20 give 10.
        float scaleFactor = matrixValues[0] / baseScale;
        float width1 = paint.getStrokeWidth();
        paint.setStrokeWidth(width1 / scaleFactor);

        // Allocated lazily at width times height; prepareAdjust may already have put a copy of the
        // saved mask here.
        if (maskData == null) {
            maskData = new byte[width * height];
        }
        byte[] mask = MakeupConstants.rasterizePath(width, height, path, paint, useSoftEdge, maskData);
        if (mask != null && mask.length == width * height) {
            maskData = mask;
            // Stored before refreshEffect so the render uses the new mask.
            MakeupManager.getInstance().setStepData(makeupType, maskData);
            refreshEffect();
        }
        // The paint belongs to the brush view, so its screen width is put back for the next
        // stroke.
        paint.setStrokeWidth(width1);
    }

    @Override
    public void stopUpdate(int value, boolean fromUser) {
        // Only user changes are stored; 60 becomes alpha 0.6 for the current type, then a
        // rerender.
        if (fromUser) {
            menuLayout.getAlphaTextView().setText(value + "%");
            alphas[makeupIndex] = value;
            MakeupManager.getInstance().setStepAlpha(makeupType, (float) value / 100f);
            refreshEffect();
        }
    }

    private void refreshEffect() {
        // Each refresh starts a new task that renders every step off the UI thread; onResultLoaded
        // shows the result.
        ResultLoadTask resultLoadTask = new ResultLoadTask();
        resultLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onItemSelected(int newIndex) {
        // Reselecting the current category is accepted with no work; while busy the selection is
        // refused.
        if (makeupIndex == newIndex) {
            return true;
        } else if (busy) {
            // block other operations when loading
            return false;
        }

        UmengCount.onEvent(getActivity(), "\u5f69\u5986\u5927\u7c7b", MakeupConstants.MAKEUP_TYPES[newIndex].getLabel() + "\u70b9\u51fb");
        onMakeupHighlight(newIndex);
        setMode(newIndex);
        return true;
    }

    private void setMode(int index) {
        makeupIndex = index;

        // Category order is lipstick, eyelash, blush, eyeshadow, eyeline, cooleye; lipstick opens
        // its own panel, the others reload the gallery for their type.
        switch (makeupIndex) {
        case 0:
            makeupType = MakeupType.LIPSTICK;
            menuLayout.showLipstickPanel();
            getScreenControl().getLayoutController().refreshBanner(AdPlacement.BEAUTIFY_LIPSTICK_BANNER);
            break;
        case 1:
            makeupType = MakeupType.EYELASH;
            menuLayout.setMakeupType(makeupType);
            getScreenControl().getLayoutController().refreshBanner(AdPlacement.BEAUTIFY_EYELASH_BANNER);
            break;
        case 2:
            makeupType = MakeupType.BLUSH;
            menuLayout.setMakeupType(makeupType);
            getScreenControl().getLayoutController().refreshBanner(AdPlacement.BEAUTIFY_BRUSH_BANNER);
            break;
        case 3:
            makeupType = MakeupType.EYESHADOW;
            menuLayout.setMakeupType(makeupType);
            getScreenControl().getLayoutController().refreshBanner(AdPlacement.BEAUTIFY_EYESHADOW_BANNER);
            break;
        case 4:
            makeupType = MakeupType.EYELINE;
            menuLayout.setMakeupType(makeupType);
            getScreenControl().getLayoutController().refreshBanner(AdPlacement.BEAUTIFY_EYELINE_BANNER);
            break;
        case 5:
            makeupType = MakeupType.COOLEYE;
            menuLayout.setMakeupType(makeupType);
            getScreenControl().getLayoutController().refreshBanner(AdPlacement.BEAUTIFY_COOLEYE_BANNER);
            break;
        }
        // The alpha bar and adjust button need a step of this type and a known face position; the
        // bar starts from the category's stored percent.
        if (MakeupManager.getInstance().indexOfStep(makeupType) != -1 && (faceFound || faceDetected)) {
            menuLayout.showAdjustButton();
            menuLayout.showAlpha();
            menuLayout.getAlphaLayout().getSeekBar().setProgress(alphas[makeupIndex]);
            menuLayout.getAlphaTextView().setText(alphas[makeupIndex] + "%");
        } else {
            menuLayout.hideAdjustButton();
            menuLayout.hideAlpha();
        }
    }

    private void applyMakeup(MakeupEffectItem item) {
        // The category's stored percent becomes the item alpha, e.g. 70 gives 0.7.
        item.setAlpha((float) alphas[makeupIndex] / 100f);

        MakeupManager.getInstance().addStep(item);

        // Renders only with a known face position; otherwise the adjust panel opens so the user
        // places points first.
        if (faceFound || faceDetected) {
            if (lipstickPending) {
                lipstickPending = false;
                menuLayout.refreshAdapter();
            }

            MakeupManager.getInstance().addStep(item);
            refreshEffect();
        } else {
            showAdjustPanel();
        }
    }

    @Override
    public boolean onStrokeEvent(boolean faceFound, Point start, Point end, int pointCount) {
        // Stores the detection outcome and the two points and passes the flag to the
        // MakeupManager; returns false in both cases.
        this.faceFound = faceFound;
        facePointStart = start;
        facePointEnd = end;
        MakeupManager.getInstance().setAll(faceFound);
        if (faceFound) {
            UmengCount.onEvent(getActivity(), "\u5f69\u5986\u4eba\u8138\u8bc6\u522b", "\u6210\u529f");
        } else {
            UmengCount.onEvent(getActivity(), "\u5f69\u5986\u4eba\u8138\u8bc6\u522b", "\u5931\u8d25");
            // After a failed detection the adjust button shows a different label.
            menuLayout.getAdjustButton().setText(R.string.gp);
        }
        return false;
    }

    private void showAdjustPanel() {
        // The title is built from the label of the current category.
        getLayoutController().setTitle(getActivity().getString(R.string.h6, menuLayout.getTextAt(makeupIndex)));
        // P marks an adjust panel opened with a known face, Q one without; onOk, onCancel and the
        // zoom methods test either to tell that the panel is open.
        getScreenControl().setStickerOn(true);
        if (faceFound || faceDetected)
            getScreenControl().setFlagP(true);
        else
            getScreenControl().setFlagQ(true);

        adjustLayout = getAdjustLayout();

        removeMenuLayout(menuLayout);
        addMenuLayout(adjustLayout);

        // Point dragging gets undo and redo; brush painting gets a mask copy and the brush touch
        // handler instead.
        if (isAdjustMode()) {
            initUndoRedo();
            setupAdjustTarget();
        } else {
            prepareAdjust();
        }

        showGuideIfNeeded();
    }

    private void prepareAdjust() {
        // The step's current mask is kept for cancel and copied, so strokes never write into the
        // stored array.
        savedData = MakeupManager.getInstance().getStepData(makeupType);
        if (savedData != null) {
            maskData = Arrays.copyOf(savedData, savedData.length);
        } else {
            maskData = null;
        }
        // The brush overlay and the magnifier share one radius from the dimension resources.
        brushView = getScreenControl().createBottomPanel(true);
        brushView.setRadius(getLayoutController().getActivity().getResources()
                .getDimensionPixelSize(R.dimen.fx));
        maskController.setZoomData(brushView);
        maskController.setFixedSide(true);
        maskController.setRadius(getLayoutController().getActivity().getResources()
                .getDimensionPixelSize(R.dimen.fx));
        // From now on this class handles touches on the image so strokes reach applyStrokeMask.
        getGroundImage().getImageView().setOnTouchListener(this);
    }

    /**
     * Undoes prepareAdjust: removes the brush overlay and gives touch handling back to the screen
     * control.
     */
    private void finishAdjust() {
        if (brushView != null) {
            getScreenControl().removeBottomPanel();
        }
        maskController.setFixedSide(false);
        brushView = null;
        getGroundImage().getImageView().setOnTouchListener(getScreenControl());
    }

    /**
     * Builds the draggable controls for the current category and, after automatic detection, zooms
     * so the feature fills part of the view.
     */
    private void setupAdjustTarget() {
        int startResId = 0;
        int endResId = 0;
        float scale;
        float[] mValues = new float[9];
        getGroundImage().getImageMatrix().getValues(mValues);

        // radiusScale is the face-point distance over 270: points 135 pixels apart give 0.5, and
        // lipstick then multiplies by 0.7 to get 0.35.
        radiusScale = TouchPoint.distance(facePointStart, facePointEnd) / 270.0F; // eye distance

        // With no face position the user places the two face points themselves, starting from
        // facePointStart and facePointEnd at scale 1 with one marker image for both.
        if (!faceFound && !faceDetected) {
            points = new ArrayList<Point>();

            if (faceDetected) { // use current positions
                points = MakeupManager.getInstance().getFeaturePoints(makeupType);
            } else { // first attempt
                points.add(facePointStart);
                points.add(facePointEnd);
            }

            scale = 1f;
            endResId = R.drawable.d;
            startResId = R.drawable.d;
        } else {
            // With a face position the type's stored feature points are edited; each category sets
            // its radius factor, markers and the view share the feature should fill.
            points = MakeupManager.getInstance().getFeaturePoints(makeupType);

            switch (makeupIndex) {
            case 0: // lipstick
                radiusScale *= 0.7F;
                endResId = R.drawable.e;
                startResId = R.drawable.f;
                scale = 0.4F;
                break;
            case 1: // eyelash
            case 3: // eyeshadow
            case 4: // eyeline
                radiusScale *= 0.7F;
                endResId = R.drawable.e;
                startResId = R.drawable.f;
                scale = 0.6F;
                break;
            case 2: // blush
                radiusScale *= 1.5F;
                endResId = R.drawable.c;
                startResId = R.drawable.c;
                scale = 0.3F;
                break;
            case 5: // cooleye
                radiusScale *= 1.5F;
                endResId = R.drawable.c;
                startResId = R.drawable.c;
                scale = 0.5F;
                break;
            default:
                scale = 1;
            }
        }

        // Copies every Point, so replacePoint edits never change points, which still holds the
        // values a cancel restores.
        originalPoints = new ArrayList<Point>();
        for (int i = 0; i < points.size(); ++i) {
            originalPoints.add(new Point(points.get(i)));
        }

        Point midPoint = CollageUtils.getCenter(points);
        // Target zoom factor: view width times scale, in image pixels, over the points' span;
        // width 1080, scale 0.4 and matrix scale 0.5 give 864, and a span of 300 gives 2.88.
        float resultScale = (getGroundImage().getImageView().getWidth() * scale / mValues[0])
                / TouchPoint.getSpan(points);

        // Controls are created at the current matrix before any zoom; concatMatrix below moves
        // them with the image.
        getScreenControl().createControls(points, radiusScale, getGroundImage().getImageMatrix(),
                alphas[makeupIndex], endResId, startResId);

        // Only automatic detection centers and zooms; manual points and faceDetected alone keep
        // the current view.
        if (faceFound) { // translate & scale for automatic detected point
            midPoint = TouchPoint.mapPoint(midPoint, getGroundImage().getImageMatrix());
            Point viewCenter = new Point(getGroundImage().getImageView().getWidth() / 2, getGroundImage()
                    .getImageView().getHeight() / 2);

            Matrix m1 = new Matrix();
            // First moves the feature's screen center to the view center.
            m1.postTranslate(viewCenter.x - midPoint.x, viewCenter.y - midPoint.y);
            float translatedScale = mValues[0] * resultScale;
            // If the zoomed scale would fall below the fit scale, the view is left as is and the
            // guide may show.
            if (translatedScale < baseScale) {
                showGuideIfNeeded();
            } else {
                // A target past the image's limit is clamped, so 2.88 at matrix scale 0.5 with max
                // scale 1.0 becomes 2.0.
                if (!getGroundImage().canScaleTo(translatedScale)) {
                    resultScale = getGroundImage().getMaxScale() / mValues[0];
                }
                m1.postScale(resultScale, resultScale, viewCenter.x, viewCenter.y);
                // The inverse of the old matrix must be taken before concatMatrix. Composed with the
                // new matrix, it moves the controls from old screen positions to new ones, so they
                // stay over the same image points.
                Matrix inv = new Matrix();
                getGroundImage().getImageMatrix().invert(inv);
                getGroundImage().concatMatrix(m1);
                getGroundImage().refreshMatrix();
                inv.postConcat(getGroundImage().getImageMatrix());
                getScreenControl().concatMatrix(inv);
            }
        }
    }

    /**
     * True for point dragging: types without overlay, or no known face; brush painting needs both
     * an overlay type and a known face.
     */
    private boolean isAdjustMode() {
        return !makeupType.isOverlayEnabled() || !(faceFound || faceDetected);
    }

    /**
     * Closes the adjust panel; apply true keeps the edits, false rolls back the mask or the
     * points.
     */
    private void finishAdjustMode(boolean apply) {
        getScreenControl().setStickerOn(false);
        if (faceFound || faceDetected)
            getScreenControl().setFlagP(false);
        else
            getScreenControl().setFlagQ(false);

        getLayoutController().setTitleRes(R.string.h4);

        removeMenuLayout(adjustLayout);
        addMenuLayout(menuLayout);

        // Checked before faceDetected changes below, so the teardown matches the mode that
        // showAdjustPanel set up.
        if (isAdjustMode()) {
            releaseUndoRedo();
        } else {
            finishAdjust();
        }

        if (apply) {
            // A confirmed manual placement marks the face as known and aligns on the edited points
            // in the background.
            if (!faceFound && !faceDetected) { // first attempt
                faceDetected = true;
                FaceAlignTask task = new FaceAlignTask(originalPoints);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Cancel restores the saved mask for brush types or the points from when the panel
            // opened, then rerenders.
            if (faceDetected || faceFound) { // re-update
                if (makeupType.isOverlayEnabled()) {
                    MakeupManager.getInstance().setStepData(makeupType, savedData);
                } else {
                    MakeupManager.getInstance().setFeaturePoints(makeupType, points);
                }
                refreshEffect();
            }
        }

        // The pending lipstick flag always clears here, but the adapter refreshes only on apply.
        if (lipstickPending && makeupIndex == 0) {
            lipstickPending = false;
            if (apply)
                menuLayout.refreshAdapter();
        }

        // Controls are dropped and the layout reset, so a zoom from setupAdjustTarget does not
        // last.
        getScreenControl().clearControlsAndBuild();
        getGroundImage().resetLayout();
    }

    /**
     * A fresh history for each adjust session; both buttons start disabled until a command is
     * pushed.
     */
    private void initUndoRedo() {
        undoManager = UndoHistory.create();
        mUndoRedoLayout = new MosaicUndoRedoLayout(getActivity(), null);
        getLayoutController().addMosaicLayout(mUndoRedoLayout);
        mUndoRedoLayout.setOnUndoRedoListener(this);
        mUndoRedoLayout.setVisibility(View.VISIBLE);
        mUndoRedoLayout.setUndoRedoEnabled(false, false);
    }

    /**
     * Null checks let this run without a prior initUndoRedo; the layout is removed from the screen
     * too.
     */
    private void releaseUndoRedo() {
        if (undoManager != null) {
            undoManager.release();
            undoManager = null;
        }
        if (mUndoRedoLayout != null) {
            getLayoutController().removeMosaicLayout(mUndoRedoLayout);
            mUndoRedoLayout = null;
        }
    }

    @Override
    public void onValueChanged(int value) {
        // no need to implement
    }

    @Override
    public void onPreExecute() {
        // busy blocks every UI handler until onFinish; an animated placeholder covers the image
        // meanwhile.
        busy = true;
        loadingView = getScreenControl().createPlaceholderView(R.anim.s);
        ((AnimationDrawable) loadingView.getDrawable()).start();
        getScreenControl().addOverlayView(loadingView);
    }

    @Override
    public void onFinish() {
        busy = false;
        // The overlay plays a different animation for success and failure.
        int resId = faceFound ? R.drawable.e3 : R.drawable.dx;
        loadingView.setImageResource(resId);
        final AnimationDrawable animation = (AnimationDrawable) loadingView.getDrawable();
        animation.start();
        // After 1300 ms the overlay is removed and the default item selected; without a detected
        // face the adjust panel opens for manual placement.
        loadingView.postDelayed(new Runnable() {
            public void run() {
                animation.stop();
                loadingView.setImageResource(0);
                loadingView.setVisibility(View.GONE);
                getScreenControl().removeOverlayView(loadingView);
                menuLayout.clickDefaultView();
                if (!faceFound)
                    showAdjustPanel();
            }
        }, 1300);
    }

    /**
     * Built once and reused, with the help button wired to the guide; resetState clears the
     * previous session.
     */
    private MakeupAdjustLayout getAdjustLayout() {
        if (adjustLayout == null) {
            adjustLayout = new MakeupAdjustLayout(getActivity());
            adjustLayout.setListener(new MakeupAdjustLayout.OnHelpClickListener() {
                @Override
                public void onHelpClick() {
                    showMakeupGuide();
                }
            });
        }
        adjustLayout.resetState();
        return adjustLayout;
    }

    /**
     * 根据上次的使用情况，判断是否要显示引导页。
     */
    private void showGuideIfNeeded() {
        // Each face state has its own key; the tag is set before the guide starts, so later calls
        // skip it while the tag stays set.
        if (!(faceFound || faceDetected) && !AppSettings.isTagNew(noFaceGuideKey)) {
            AppSettings.setTagNew(noFaceGuideKey, true);
            showMakeupGuide();
        } else if ((faceFound || faceDetected) && !AppSettings.isTagNew(hasFaceGuideKey)) {
            AppSettings.setTagNew(hasFaceGuideKey, true);
            showMakeupGuide();
        }
    }

    /**
     * 显示当前彩妆的引导界面。
     * */
    private void showMakeupGuide() {
        Intent intent = new Intent(getActivity(), MakeupGuideActivity.class);
        // The guide receives the category index and whether a face position is known.
        intent.putExtra("MAKEUP_TYPE", makeupIndex);
        intent.putExtra("hasface", (faceFound || faceDetected));
        IntentLauncher.startActivityOrOpenUrl(getActivity(), intent);
        UmengCount.onEvent(getActivity(), makeupType.getLabel() + "\u4f7f\u7528\u91cf", "\u5e2e\u52a9\u70b9\u51fb");
    }

    /**
     * Records the point's previous position from originalPoints and the new one; without a history
     * nothing is recorded.
     */
    private void addUndoAction(int index, Point curPos) {
        MakeupPointCommand act = new MakeupPointCommand(index, originalPoints.get(index),
                curPos);
        act.setEffect(this);
        if (undoManager != null) {
            undoManager.push(act);
            // Buttons follow the history after every push, undo and redo.
            mUndoRedoLayout.setUndoRedoEnabled(undoManager.canUndo(), undoManager.canRedo());
        }
    }

    @Override
    public void undo() {
        if (undoManager == null)
            return;
        if (undoManager.canUndo()) {
            undoManager.undo();
        }
        mUndoRedoLayout.setUndoRedoEnabled(undoManager.canUndo(), undoManager.canRedo());
    }

    @Override
    public void redo() {
        if (undoManager == null)
            return;
        if (undoManager.canRedo()) {
            undoManager.redo();
        }
        mUndoRedoLayout.setUndoRedoEnabled(undoManager.canUndo(), undoManager.canRedo());
    }

    @Override
    public boolean onOk() {
        if (busy || getScreenControl() == null)
            return false;

        // An open adjust panel is confirmed and the effect stays; returning false keeps the editor
        // open.
        if (getScreenControl().getFlagP() || getScreenControl().getFlagQ()) {
            UmengCount.onEvent(getActivity(), makeupType.getLabel() + "\u4f7f\u7528\u91cf", "\u5fae\u8c03\u786e\u8ba4");
            finishAdjustMode(true);
            return false; // do not exit this effect
        } else if (super.onOk()) {
            getScreenControl().setControlListener(null);

            if(menuLayout !=null) {
                menuLayout.release();
                removeMenuLayout(menuLayout);
            }

            MakeupManager.getInstance().logSteps(getActivity());
            MakeupManager.getInstance().release();

            getScreenControl().getHandler().setSelectable(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onCancel() {
        if (busy || getScreenControl() == null)
            return false;
        // Mirrors onOk, but the panel closes with a rollback and leaving skips logSteps.
        if (getScreenControl().getFlagP() || getScreenControl().getFlagQ()) {
            UmengCount.onEvent(getActivity(), makeupType.getLabel() + "\u4f7f\u7528\u91cf", "\u5fae\u8c03\u53d6\u6d88");
            finishAdjustMode(false);
            return false; // do not exit this effect
        } else if (super.onCancel()) {
            getScreenControl().setControlListener(null);

            if(menuLayout !=null) {
                menuLayout.release();
                removeMenuLayout(menuLayout);
            }

            MakeupManager.getInstance().release();

            getScreenControl().getHandler().setSelectable(true);
            return true;
        }
        return false;
    }

    /* override interface PointListener */
    @Override
    public void onPointChanged(int index, Point newPos) {
        // The drag already put the control at newPos, so the next replacePoint skips moving it;
        // undo and redo calls still move it.
        ignoreNextMove = true;
        addUndoAction(index, newPos);
    }

    /**
     * Applies one point position, called for a drag or by the undo commands.
     */
    public void replacePoint(int index, Point newPos) {
        // Remove then add at the same index keeps list order and size.
        originalPoints.remove(index);
        originalPoints.add(index, newPos);

        if (ignoreNextMove) {
            ignoreNextMove = false;
        } else {
            getScreenControl().updateControlPoint(index, newPos, radiusScale);
        }

        // With a face position the feature points are updated and rendered; otherwise only the eye
        // points are stored for FaceAlignTask.
        if (faceDetected || faceFound) {
            MakeupManager.getInstance().setFeaturePoints(makeupType, originalPoints);
            refreshEffect();
        } else {
            MakeupManager.getInstance().setEyePoints(originalPoints);
        }
    }

    @Override
    public void onZoom(int x, int y, TouchPoint downPointLocal) {
        if (maskController != null) {
            if (getScreenControl().getFlagP() || getScreenControl().getFlagQ()) {
                // The magnifier shows only while the adjust panel is open.
                maskController.showZoomAt(x, y, downPointLocal, getGroundImage().getImageMatrix());
            }
        }
    }

    protected void updateHandle(TouchPoint point) {
        if (point == null || getGroundImage() == null) {
            return;
        }
        // Maps the screen point to image coordinates for the magnifier target.
        TouchPoint imagePoint = point.toImageCoords(getGroundImage().getImageMatrix());

        if (maskController != null) {
            if (getScreenControl().getFlagP() || getScreenControl().getFlagQ()) {

                maskController.showZoomAtWithTarget((int) imagePoint.x, (int) imagePoint.y, getGroundImage()
                        .getImageMatrix(), point);
            }
        }
    }

    @Override
    public void onDuration(long duration) {
        // no need to implement this method
    }

    @Override
    public void hideZoomViews() {
        if (maskController != null) {
            if (getScreenControl().getFlagP() || getScreenControl().getFlagQ()) {
                maskController.hideZoomViews();
            }
        }
    }

    @Override
    protected void setNewStateBack() {
        // no need to implement this method
    }

    @Override
    public void reset() {
        // no need to implement this method

    }

    @Override
    public void onMove(int x, int y, int lastAction) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Let the gesture detector inspect all events.
        final boolean handled = getScreenControl().getGestureDetector().onTouchEvent(event);
        // Only events that the gesture detector did not take are handled as brush strokes.
        if (!handled) {
            touchHelper.setEvent(event);
            pointerCount = touchHelper.getPointerCount();
            int action = touchHelper.getAction();
            // One finger paints: down starts a drag at lastTouch, move shows the brush, up
            // rasterizes the path.
            if (pointerCount == 1) { // single touch
                if (action == MotionEvent.ACTION_DOWN) {
                    if (lastTouch == null) {
                        lastTouch = new TouchPoint(touchHelper.getX(0), touchHelper
                                .getY(0));
                    } else {
                        lastTouch.set(touchHelper.getX(0),
                                touchHelper.getY(0));
                    }
                    dragging = true;
                    multiTouch = false;
                    // skipNextDown lets a down event show the brush without starting a drag.
                    if (skipNextDown) {
                        dragging = false;
                    }
                    TouchPoint point = new TouchPoint(touchHelper.getX(0),
                            touchHelper.getY(0));
                    showHandle(point);
                    updateHandle(point);
                } else {
                    if (prevPointerCount == 0) {
                        TouchPoint point = new TouchPoint(touchHelper.getX(0),
                                touchHelper.getY(0));
                        if (dragging && action == MotionEvent.ACTION_MOVE && point != null) {
                            showHandle(point);
                            updateHandle(point);
                            // Manhattan distance from the drag start, which is never moved: dx 4
                            // and dy 5 give 9, which returns early, while later moves farther out
                            // go through.
                            float moveDist = Math.abs(point.x - lastTouch.x)
                                    + Math.abs(point.y - lastTouch.y);
                            if (moveDist < 10.0F) { // ignore small movement to reduce noise
                                return true;
                            }
                        } else if (action == MotionEvent.ACTION_UP && !multiTouch) {
                            hideHandle();
                            hideZoomViews();
                            // A stroke is applied only on a one-finger lift after no multi-touch,
                            // and only if the brush has a path and paint.
                            if (brushView != null && brushView.groundPath != null && brushView.guidePaint != null) {
                                applyStrokeMask(brushView.groundPath, brushView.guidePaint);
                            }
                            dragging = false;
                        }

                    }
                    if (action == MotionEvent.ACTION_UP) {
                        hideHandle();
                        hideZoomViews();
                    }
                }
            } else { // multi-touch
                // Two fingers hide the brush and pass a two-point snapshot to the screen control;
                // multiTouch keeps the later lift from painting.
                hideHandle();
                hideZoomViews();
                TouchPoint p1 = new TouchPoint(touchHelper.getX(0), touchHelper.getY(0));
                TouchPoint p2 = new TouchPoint( touchHelper.getX(1), touchHelper.getY(1));
                TouchSnapshot shot = new TouchSnapshot(2, p1, p2, touchHelper.getAction() == MotionEvent.ACTION_UP);
                getScreenControl().handleTouchEvent(shot);
                dragging = false;
                multiTouch = true;
            }
        }
        return true;
    }

    /**
     * Brush overlay from createBottomPanel; null outside brush painting, which makes the handle
     * and stroke code do nothing.
     */
    protected SelectionOverlayView brushView = null;
    protected int prevPointerCount = 0;
    protected TouchPoint lastTouch = null; // start point of a drag
    protected boolean dragging = false;
    protected boolean multiTouch = false;

    protected int pointerCount = 0;
    /**
     * When true, a down event shows the brush but starts no drag.
     */
    protected boolean skipNextDown = false;
    protected TouchEventWrapper touchHelper = new TouchEventWrapperImpl();

    private boolean touchEnabled = true;

    /**
     * Hides the brush and clears its path so the next stroke starts empty.
     */
    protected void hideHandle() {
        if (brushView != null) {
            brushView.setVisibility(View.GONE);
            brushView.resetPath();
        }
    }

    /**
     * Moves the brush to the touch and shows it, returning early without a brush, point or ground
     * image.
     */
    protected void showHandle(TouchPoint windowPoint) {
        if (brushView == null || windowPoint == null || getScreenControl() == null
                || getScreenControl().getGroundImage() == null) {
            return;
        }

        brushView.setMidPoint(windowPoint);
        brushView.setVisibility(View.VISIBLE);
    }

    /**
     * Aligns the face on the user's confirmed points in the background; on success it reapplies
     * the current step, on failure it shows a message and leaves through the back press handler.
     */
    private class FaceAlignTask extends AsyncTask {
        private Dialog progressDialog = null;
        private ArrayList points;

        public FaceAlignTask(ArrayList points) {
            this.points = points;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = getLayoutController().createLoadingDialog();
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return alignFaces(params);
        }

        protected Boolean alignFaces(Object[] params) {
            Boolean result = null;
            if (blurSourceBitmap != null) {
                // The int array is split into two halves of count ints; two points give halves of
                // two ints each, read as x and y for the face points.
                int count = points.size();
                int[] pts = TouchPoint.toIntArray(points);

                if (pts != null) {
                    int[] leftEyes = Arrays.copyOf(pts, count);
                    int[] rightEyes = Arrays.copyOfRange(pts, count, count + count);
                    float[] leftPoints = MakeupConstants.toFloatArray(leftEyes);
                    float[] rightPoints = MakeupConstants.toFloatArray(rightEyes);

                    // The face points are replaced by the first pair of each half for later radius
                    // and zoom math.
                    facePointStart = new Point(leftEyes[0], leftEyes[1]);
                    facePointEnd = new Point(rightEyes[0], rightEyes[1]);

                    boolean ret = UiHandler.alignFace(blurSourceBitmap, leftPoints, rightPoints);

                    // The eye points are handed to the MakeupManager whatever the alignment
                    // returns.
                    MakeupManager.getInstance().setEyePoints(points);

                    result = Boolean.valueOf(ret);
                }
            }
            // Null when there is no source bitmap or no point array.
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((Boolean) result);
        }

        protected void onResult(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Success reapplies the current type's stored step, which now renders because
            // faceDetected is true.
            if (result) {
                if (MakeupManager.getInstance().findStep(makeupType) != null)
                    applyMakeup(MakeupManager.getInstance().findStep(makeupType));
            } else {
                // Failure shows a message and leaves the editor through the activity's back
                // handling.
                ToastUtils.showLongRes(R.string.f2);
                ((PhotoWonder)getLayoutController().getActivity()).handleBackPress();
            }
        }
    }

    /**
     * Renders every MakeupManager step off the UI thread behind a loading dialog, then shows the
     * result and syncs the menu controls.
     */
    private class ResultLoadTask extends AsyncTask {
        private Dialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = getLayoutController().createLoadingDialog();
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadResult(params);
        }

        protected Bitmap loadResult(Object[] params) {
            return MakeupManager.getInstance().render();
        }

        @Override
        protected void onPostExecute(Object result) {
            onResultLoaded((Bitmap) result);
        }

        protected void onResultLoaded(Bitmap result) {
            super.onPostExecute(result);
            // A null render only closes the dialog, so the previous result stays on screen.
            if (result == null) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else {
                // The old result is recycled unless it is the source, the new result itself or
                // already recycled.
                if (backupBitmap != null && backupBitmap != blurSourceBitmap
                        && backupBitmap != result && !backupBitmap.isRecycled()) {
                    backupBitmap.recycle();
                    backupBitmap = null;
                }
                backupBitmap = result;
                getGroundImage().setBitmap(backupBitmap);
                getGroundImage().refresh();
                // Follows isEmpty as written: an empty step list shows the compare button, any
                // step hides it.
                if (MakeupManager.getInstance().isEmpty())
                    menuLayout.showCompareButton();
                else
                    menuLayout.hideCompareButton();

                // The alpha bar and adjust button follow whether the current type has a step,
                // restoring the stored percent.
                if (MakeupManager.getInstance().indexOfStep(makeupType) == -1) {
                    menuLayout.hideAlpha();
                    menuLayout.hideAdjustButton();
                } else {
                    menuLayout.showAlpha();
                    menuLayout.getAlphaLayout().getSeekBar().setProgress(alphas[makeupIndex]);
                    menuLayout.getAlphaTextView().setText(alphas[makeupIndex] + "%");
                    menuLayout.showAdjustButton();

                    showAdjustGuide();
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        /**
         * Shown once per key: the tag is set before the guide activity starts.
         */
        private void showAdjustGuide() {
            String guideKey = "adjust_button_guide";
            if (!AppSettings.isTagNew(guideKey)) {
                AppSettings.setTagNew(guideKey, true);
                Intent intent = new Intent(getActivity(), FunctionGuideActivity.class);
                intent.putExtra("layoutResource", R.layout.ck);
                IntentLauncher.startActivityOrOpenUrl(getActivity(), intent);
            }
        }
    }

    /**
     * Called for the newly selected makeup category.
     */
    private void onMakeupHighlight(int position) {
    }
}
