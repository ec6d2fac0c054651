/*
 * Each constructor binds touch listeners to the tagged canvas and queues a build message;
 * buildLayout then empties the canvas and stacks the views in order: background, photos, dividers,
 * texts. bitmaps and itemViews are parallel arrays indexed by cell, and the renderer's per-cell
 * arrays share that index. CollageTouchListener drives selection, dragging and swapping through
 * the public touch methods. Every user edit calls setNeedConfirm(true). saveResult draws the same
 * state offscreen, scaled from canvas size to OUTPUT_WIDTH.
 */
package cn.garrilix.motu.collage.render;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.Sentinel;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.motu.collage.CollageEditorActivity;
import cn.garrilix.motu.collage.model.CollageTemplate;
import cn.garrilix.motu.collage.model.template.CollageImage;
import cn.garrilix.motu.collage.model.template.TextElement;
import cn.garrilix.motu.collage.model.template.WatermarkElement;
import cn.garrilix.motu.collage.ui.widget.BackgroundEditorWidget;
import cn.garrilix.motu.download.crypto.EncryptedBitmapLoader;
import cn.garrilix.motu.image.AlphaPaint;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.imagepicker.ImagePickerConfig;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.ImageSaveController;

import com.baidu.photowonder.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼图编辑控制器：把选中的照片放进模板的格子，处理拖动、缩放、交换、替换，背景、间距与文字，
 * 并把结果画成一张图保存。
 * <p>
 * The layout is built from the activity's handler (handleRenderMessage), after the activity holds
 * this editor, because the renderers ask the activity whether the editor is in free mode.
 * In free mode (a JIGSAW_BG background with a free template) the photos float over the background
 * and can be moved anywhere; otherwise each photo is kept inside its cell and can be swapped.
 */
public class CollageEditor {
    /** Step passed back through handleRenderMessage: (re)build the layout. */
    public static final int STEP_BUILD_LAYOUT = 1;

    /** Tag of the canvas in the editor's layout (a0), which holds the collage's views. */
    public static final String CANVAS_TAG = "collage_canvas";
    /** Width of the saved image in pixels. */
    private static final int OUTPUT_WIDTH = 1020;
    /** Longest side photos are decoded to. */
    private static final int MAX_PHOTO_SIZE = 1024;
    /** Levels of the classic gap editor: 0..MAX_LEVEL, one digit each in getGapInfo. */
    private static final int MAX_LEVEL = 9;
    /**
     * Pixels per edge level passed to applyStyles; e.g. level 3 gives 18.
     */
    private static final int EDGE_UNIT = 6;
    /**
     * Pixels per spacing level; e.g. level 3 gives 9.
     */
    private static final int SPACING_UNIT = 3;
    /**
     * Pixels per corner-radius level; e.g. level 3 gives 24.
     */
    private static final int CORNER_UNIT = 8;
    /**
     * Alpha out of 255 for a dragged photo; swapItems restores 255.
     */
    private static final int DRAG_ALPHA = 128;
    /**
     * Text size for inserted text, in template units. It is also half the height of the new text's
     * rect.
     */
    private static final int DEFAULT_TEXT_SIZE = 60;

    private final CollageEditorActivity activity;
    private final Handler handler;
    private final CollageRenderer collageRenderer;
    private final CollageTouchListener touchListener;
    private final RelativeLayout canvasLayout;

    private ProductInformation product;
    private ProductInformation freeTemplate;
    private boolean freeMode;

    private CollageRenderer2 renderer;
    /**
     * Canvas pixels per template unit, set in buildLayout.
     */
    private float templateScale = 1.0f;
    private ImageView backgroundView;
    /**
     * These arrays start empty rather than null, so loops over them are safe before the first
     * build.
     */
    private CollageItemView[] itemViews = new CollageItemView[0];
    private Bitmap[] bitmaps = new Bitmap[0];
    private final ArrayList<ImageView> dividerViews = new ArrayList<ImageView>();
    /**
     * Every text view on the canvas; drawTexts renders each one when saving.
     */
    private final ArrayList<JigsawTextView> textViews = new ArrayList<JigsawTextView>();
    private JigsawTextView editingTextView;

    /**
     * Index of the selected cell, or -1.
     */
    private int selected = -1;
    /**
     * Background precedence: a pattern beats customColor, which beats the template's default.
     */
    private boolean customColor = false;
    private int backgroundColor = 0xFFFFFFFF;
    private Bitmap backgroundPattern;
    /**
     * Each level stays in 0..MAX_LEVEL via clampLevel.
     */
    private int edgeLevel;
    private int spacingLevel;
    private int cornerLevel;

    /**
     * A cell-based collage of product (simple, joint, classic ...). freeMode is true only for a
     * JIGSAW_BG product, whose free template then comes from the activity.
     */
    public CollageEditor(CollageEditorActivity activity, ProductInformation product, boolean freeMode, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.product = product;
        this.freeMode = freeMode;
        // In free mode the template that places the photos comes from the activity.
        if (freeMode) {
            freeTemplate = activity.getCurrentTemplate();
        }
        collageRenderer = new CollageRenderer(activity);
        touchListener = new CollageTouchListener(this);
        // Searches the whole window, so the canvas view must already be in the activity's layout.
        canvasLayout = (RelativeLayout) activity.getWindow().getDecorView().findViewWithTag(CANVAS_TAG);
        collageRenderer.bindTouchListeners(canvasLayout, touchListener);
        // The build runs later, from the handler, not inside the constructor.
        requestLayoutBuild();
    }

    /**
     * A free collage: background is the JIGSAW_BG product and template the free template that
     * places the photos.
     */
    public CollageEditor(CollageEditorActivity activity, ProductInformation background, ProductInformation template, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.product = background;
        this.freeTemplate = template;
        this.freeMode = true;
        collageRenderer = new CollageRenderer(activity);
        touchListener = new CollageTouchListener(this);
        canvasLayout = (RelativeLayout) activity.getWindow().getDecorView().findViewWithTag(CANVAS_TAG);
        collageRenderer.bindTouchListeners(canvasLayout, touchListener);
        requestLayoutBuild();
    }

    private void requestLayoutBuild() {
        // Taken from the platform's message pool.
        Message msg = Message.obtain();
        // Any "what" other than the activity's own two is handed back to handleRenderMessage.
        msg.what = 0;
        msg.arg1 = STEP_BUILD_LAYOUT;
        handler.sendMessage(msg);
    }

    public void handleRenderMessage(int step) {
        if (step == STEP_BUILD_LAYOUT) {
            buildLayout();
        }
    }

    public CollageRenderer2 getRenderer() {
        return renderer;
    }

    /** True in free mode, where photos move freely and are not swapped. */
    public boolean isReady() {
        return freeMode;
    }

    public boolean isRendererReady() {
        return activity.isRendererReady();
    }

    public void setNeedConfirm(boolean needConfirm) {
        activity.setNeedConfirm(needConfirm);
    }

    public void refresh() {
        for (CollageItemView view : itemViews) {
            view.invalidate();
        }
        canvasLayout.invalidate();
    }

    // ---------------------------------------------------------------- layout

    private void buildLayout() {
        // Clearing first also releases the previous renderer.
        clearViews();
        ProductInformation layoutInfo = freeMode ? freeTemplate : product;
        renderer = collageRenderer.createLayout(activity, layoutInfo);
        // With no renderer or template, the error is shown and the canvas stays empty.
        if (renderer == null || renderer.template == null) {
            activity.showSaveError();
            return;
        }
        renderer.initCells(activity, activity.getCanvasWidth(), activity.getCanvasHeight());
        // Only as many photos as cells are placed; e.g. 5 picked in a 4-cell template gives 4.
        int count = Math.min(ImagePickerConfig.getInstance().getSelectedCount(), renderer.cellCount);
        if (renderer.cellWidths == null || count <= 0) {
            activity.showSaveError();
            return;
        }
        touchListener.setRenderer(renderer);
        // Looked up by the picked count; CollageTemplate falls back to its first layout when no
        // layout has that count. E.g. canvas 680 and template 1020 give a scale of about 0.667.
        int templateWidth = renderer.template.getTemplateWidth(ImagePickerConfig.getInstance().getSelectedCount());
        templateScale = (float) renderer.canvasWidth / templateWidth;

        ViewGroup.LayoutParams params = canvasLayout.getLayoutParams();
        // The canvas view takes the renderer's computed size.
        params.width = renderer.canvasWidth;
        params.height = renderer.canvasHeight;
        canvasLayout.setLayoutParams(params);

        backgroundView = new ImageView(activity);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added first, so everything added later draws above it.
        canvasLayout.addView(backgroundView, new RelativeLayout.LayoutParams(renderer.canvasWidth, renderer.canvasHeight));
        applyBackground();

        // The draw order covers the photos placed, topmost first.
        collageRenderer.drawOrder = new int[count];
        for (int i = 0; i < count; i++) {
            collageRenderer.drawOrder[i] = i;
        }

        bitmaps = new Bitmap[count];
        itemViews = new CollageItemView[count];
        for (int i = 0; i < count; i++) {
            // Every photo is decoded before any view is made; loadPhoto needs the renderer created
            // above.
            bitmaps[i] = loadPhoto(ImagePickerConfig.getInstance().getImageUri(activity, i), i);
        }
        for (int i = 0; i < count; i++) {
            // The cell's bitmap is handed to the renderer before its view is created.
            renderer.setCellBitmap(bitmaps, i);
            CollageItemView view = renderer.createCellEffect(activity, i);
            if (view == null) {
                // Falls back to a view with no clip path.
                view = new CollageItemView(activity, (Path) null);
            }
            view.setIsFreeMode(freeMode);
            itemViews[i] = view;
            view.setImageBitmap(bitmaps[i]);
            // In free mode every photo view covers the whole canvas; otherwise each is sized to
            // its cell and placed at the cell's top-left.
            canvasLayout.addView(view, freeMode
                    ? collageRenderer.createLayoutParams(new TouchPoint(0, 0), renderer.canvasWidth, renderer.canvasHeight)
                    : collageRenderer.createLayoutParams(renderer.topLefts[i], renderer.cellWidths[i], renderer.cellHeights[i]));
        }
        for (int i = 0; i < count; i++) {
            // Matrices are built only after all views exist, because buildItemMatrix receives the
            // whole itemViews array.
            updateMatrix(i);
        }
        if (freeMode) {
            // The first picked photo is drawn topmost, as in the draw order.
            for (int i = 0; i < count; i++) {
                // Brings views forward from last to first; e.g. with 3 photos the order is 2, 1,
                // 0, leaving 0 on top.
                itemViews[count - 1 - i].bringToFront();
            }
        }
        // Added after the photos, so dividers and texts sit above them.
        addDividers();
        addTexts();
    }

    private Bitmap loadPhoto(Uri uri, int index) {
        Bitmap bitmap = null;
        if (uri != null) {
            try {
                bitmap = BitmapUtils.decodeUri(activity, uri, MAX_PHOTO_SIZE, MAX_PHOTO_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            // An unreadable photo leaves a white cell.
            bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFFFFFFFF);
        }
        // Uses the unprocessed bitmap when processBitmap returns null.
        Bitmap processed = renderer.processBitmap(activity, bitmap, index);
        return processed != null ? processed : bitmap;
    }

    private void clearViews() {
        // Removes the background view as well as the photo, divider and text views.
        canvasLayout.removeAllViews();
        dividerViews.clear();
        textViews.clear();
        editingTextView = null;
        selected = -1;
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        itemViews = new CollageItemView[0];
        bitmaps = new Bitmap[0];
    }

    private void addDividers() {
        ArrayList<CollageImage> dividers = renderer.getDividers();
        if (dividers == null) {
            return;
        }
        for (CollageImage divider : dividers) {
            Rect rect = divider.getRect();
            // Fetched at scale 1.0; the FIT_XY view stretches it to the scaled rect.
            Bitmap bitmap = divider.getBitmap(activity, 1.0f);
            if (rect == null || bitmap == null) {
                continue;
            }
            ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageBitmap(bitmap);
            canvasLayout.addView(view, scaledParams(rect));
            dividerViews.add(view);
        }
    }

    private void addTexts() {
        ArrayList<TextElement> texts = renderer.getDecorations();
        if (texts == null) {
            return;
        }
        for (TextElement element : texts) {
            // Text elements without a rect get no view.
            if (element.getRect() != null) {
                addTextView(element);
            }
        }
    }

    private JigsawTextView addTextView(TextElement element) {
        final JigsawTextView view = new JigsawTextView(activity, element, templateScale);
        view.setFocusable(false);
        view.setBackgroundColor(0x00000000);
        view.setColorFilterEnabled(element.isColorFilterEnabled());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this view as the one being edited before the text editor opens for it.
                setEditingTextView(view);
                activity.showTextEditor(view);
            }
        });
        Rect rect = element.getRect();
        canvasLayout.addView(view, scaledParams(rect));
        textViews.add(view);
        return view;
    }

    /** Layout params placing a view over rect, a template rectangle, at the canvas's scale. */
    private RelativeLayout.LayoutParams scaledParams(Rect rect) {
        // Casting truncates. E.g. rect at (100, 200), 300 x 60, with scale 0.5 gives a 150 x 30
        // view at (50, 100).
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (rect.width() * templateScale), (int) (rect.height() * templateScale));
        lp.leftMargin = (int) (rect.left * templateScale);
        lp.topMargin = (int) (rect.top * templateScale);
        return lp;
    }

    private void updateMatrix(int index) {
        Bitmap bitmap = bitmaps[index];
        // Built from the bitmap's size and the cell's state in the renderer.
        Matrix matrix = collageRenderer.buildItemMatrix(bitmap.getWidth(), bitmap.getHeight(), renderer, index, itemViews);
        itemViews[index].setImageMatrix(matrix);
        itemViews[index].invalidate();
    }

    private void applyBitmap(int index, Bitmap bitmap, boolean resetPlace) {
        bitmaps[index] = bitmap;
        // Only cell mode resets the cell's placement; otherwise just the scale goes back to 1.
        if (resetPlace && !freeMode) {
            renderer.resetCell(index);
        } else {
            renderer.scales[index] = 1.0f;
        }
        // The renderer gets the new bitmap before the matrix is rebuilt from it.
        renderer.setCellBitmap(bitmaps, index);
        itemViews[index].setImageBitmap(bitmap);
        updateMatrix(index);
    }

    // ---------------------------------------------------------------- background

    private void applyBackground() {
        if (backgroundView == null) {
            return;
        }
        // Clears both layers, so no earlier pattern or image stays behind the new choice.
        backgroundView.setImageDrawable(null);
        backgroundView.setBackgroundDrawable(null);
        if (backgroundPattern != null) {
            BitmapDrawable tiles = new BitmapDrawable(activity.getResources(), backgroundPattern);
            tiles.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            backgroundView.setBackgroundDrawable(tiles);
        } else if (customColor) {
            backgroundView.setBackgroundColor(backgroundColor);
        } else {
            // The default is the template's colour, with its image drawn over it when there is
            // one.
            backgroundView.setBackgroundColor(getDefaultColor());
            Bitmap image = getDefaultBackground();
            if (image != null) {
                backgroundView.setImageBitmap(image);
            }
        }
    }

    private int getDefaultColor() {
        // Free mode, or no renderer yet, defaults to white.
        return freeMode || renderer == null ? 0xFFFFFFFF : renderer.getBackgroundColor(activity);
    }

    /** The template's pattern, or the JIGSAW_BG product's picture in free mode. */
    private Bitmap getDefaultBackground() {
        if (freeMode) {
            if (product.isAssetType()) {
                // Bundled products decode from assets; others load through EncryptedBitmapLoader.
                return BitmapUtils.decodeAsset(activity, product.getResourcePath());
            }
            return EncryptedBitmapLoader.loadEncryptedBitmap(product.getResourcePath());
        }
        return renderer != null ? renderer.getBackgroundBitmap(activity) : null;
    }

    /** index into BackgroundEditorWidget.COLORS; -1 goes back to the template's background. */
    public void setBackgroundColor(int index) {
        backgroundPattern = null;
        // Any index out of range, -1 included, turns customColor off and the default comes back.
        customColor = index >= 0 && index < BackgroundEditorWidget.COLORS.length;
        if (customColor) {
            backgroundColor = BackgroundEditorWidget.COLORS[index];
        }
        applyBackground();
        setNeedConfirm(true);
    }

    /** A tile repeated over the canvas; null goes back to the template's background. */
    public void setBackgroundPattern(Bitmap pattern) {
        backgroundPattern = pattern;
        customColor = false;
        applyBackground();
        setNeedConfirm(true);
    }

    // ---------------------------------------------------------------- templates

    /** Another template (from the select screen): background, gaps and layout start afresh. */
    public void setTemplate(ProductInformation info, boolean rebuild) {
        product = info;
        // Free mode is recomputed from the new product's type.
        freeMode = info.mProductType == ProductType.JIGSAW_BG;
        if (freeMode) {
            freeTemplate = activity.getCurrentTemplate();
        }
        resetBackground();
        // Gap levels start over, and so does the activity's gap editor.
        edgeLevel = spacingLevel = cornerLevel = 0;
        activity.resetClassicGapEditor();
        // Without rebuild the state changes now but the views keep the old layout until the next
        // build.
        if (rebuild) {
            buildLayout();
        }
        setNeedConfirm(true);
    }

    public void setFreeTemplate(ProductInformation template, boolean rebuild) {
        freeTemplate = template;
        resetBackground();
        if (rebuild) {
            buildLayout();
        }
        setNeedConfirm(true);
    }

    private void resetBackground() {
        customColor = false;
        backgroundPattern = null;
        // -1 clears both pickers' selection in the activity.
        activity.selectBgColor(-1);
        activity.selectBgPattern(-1);
    }

    // ---------------------------------------------------------------- touch

    /** The template layer (-2) has no touchable part in these templates. */
    public int hitCell(float x, float y) {
        return -1;
    }

    public int hitItem(float x, float y) {
        if (renderer == null || itemViews.length == 0) {
            return -1;
        }
        return collageRenderer.findTouchedIndex(itemViews, new TouchPoint(x, y), bitmaps, renderer);
    }

    public void selectItem(int index) {
        // Out-of-range indexes deselect every photo.
        selected = index >= 0 && index < itemViews.length ? index : -1;
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i].setSelected(i == selected);
            // The edit model is switched on only in cell mode.
            itemViews[i].setEditModel(i == selected && !freeMode);
        }
        if (selected >= 0) {
            collageRenderer.onItemSelected(itemViews[selected]);
        }
    }

    public void clearSelection() {
        selectItem(-1);
    }

    public void onTemplatePress(int index, int x, int y) {
        activity.hidePopup();
    }

    public void moveTemplate(int index, int x, int y) {
    }

    /** Closes the edit panels when the canvas is touched. */
    public void onTouchDown() {
        activity.hideBgEditor();
        activity.hideClassicGapEditor();
        activity.hideFreeTemplateEditor();
    }

    /** A tap on a photo shows the popup above it; elsewhere hides it. */
    public void onItemClick(int index, int rawX, int rawY) {
        if (index < 0 || index >= itemViews.length) {
            activity.hidePopup();
            return;
        }
        selectItem(index);
        int[] rootLocation = new int[2];
        View root = activity.findViewById(android.R.id.content);
        if (root != null) {
            root.getLocationOnScreen(rootLocation);
        }
        // The popup sits just above the finger.
        int top = rawY - rootLocation[1] - activity.findViewById(R.id.eq).getHeight();
        activity.showPopup(rawX, Math.max(0, top));
    }

    public void moveItem(int index, int dx, int dy) {
        if (renderer == null || index < 0 || index >= itemViews.length) {
            return;
        }
        // For this cell, dx accumulates in renderer.rotations and dy in renderer.offsets;
        // updateMatrix then rebuilds the photo's matrix from them.
        renderer.rotations[index] += dx;
        renderer.offsets[index] += dy;
        updateMatrix(index);
    }

    /** The photo being dragged out of its cell is shown faded. */
    public void beginDrag() {
        if (selected >= 0 && selected < itemViews.length) {
            itemViews[selected].setAlpha(DRAG_ALPHA);
        }
    }

    /** Drags active over target: target is outlined as the swap partner. */
    public void moveItemTo(int active, int target, int dx, int dy) {
        for (int i = 0; i < itemViews.length; i++) {
            // At most one view is outlined; hovering over the dragged photo itself outlines none.
            itemViews[i].setMouseOver(i == target && target != active);
        }
    }

    /** Exchanges the photos of cells a and b; with b -1 (or a itself) the drag just ends. */
    public void swapItems(int a, int b) {
        // Alpha and outline are reset before the checks, so every drag ends restored even when no
        // swap happens.
        for (CollageItemView view : itemViews) {
            view.setAlpha(255);
            view.setMouseOver(false);
        }
        if (renderer == null || a < 0 || b < 0 || a == b || a >= bitmaps.length || b >= bitmaps.length) {
            refresh();
            return;
        }
        // Keeps a's bitmap before it is overwritten. resetPlace refits each photo to its new cell.
        Bitmap bitmapA = bitmaps[a];
        applyBitmap(a, bitmaps[b], true);
        applyBitmap(b, bitmapA, true);
        // The selection follows the moved photo to b.
        selectItem(b);
        setNeedConfirm(true);
    }

    // ---------------------------------------------------------------- popup actions

    /** Puts the picked photo into the selected cell. */
    public void replaceImage(Uri uri) {
        if (renderer == null || selected < 0 || selected >= bitmaps.length) {
            return;
        }
        // The cell index goes to loadPhoto so processBitmap treats the new photo as this cell's.
        applyBitmap(selected, loadPhoto(uri, selected), true);
        setNeedConfirm(true);
    }

    /** FIRST turns the selected photo a quarter right, THIRD mirrors it. */
    public void setSentinel(Sentinel type) {
        if (renderer == null || selected < 0 || selected >= bitmaps.length) {
            return;
        }
        Bitmap source = bitmaps[selected];
        Matrix matrix = new Matrix();
        if (type == Sentinel.FIRST) {
            // Builds a new bitmap; a 90-degree turn swaps width and height.
            matrix.postRotate(90);
        } else if (type == Sentinel.THIRD) {
            matrix.postScale(-1, 1);
        } else {
            return;
        }
        Bitmap changed = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        applyBitmap(selected, changed, true);
        setNeedConfirm(true);
    }

    // ---------------------------------------------------------------- classic gaps

    public void changeEdge(int delta) {
        // Changes past either end stick; e.g. level 9 plus 1 stays 9.
        edgeLevel = clampLevel(edgeLevel + delta);
        applyGapStyles();
    }

    public void changeSpacing(int delta) {
        spacingLevel = clampLevel(spacingLevel + delta);
        applyGapStyles();
    }

    public void changeCorner(int delta) {
        cornerLevel = clampLevel(cornerLevel + delta);
        applyGapStyles();
    }

    private static int clampLevel(int level) {
        return Math.max(0, Math.min(MAX_LEVEL, level));
    }

    private void applyGapStyles() {
        // Set before the type check, so the change is marked even when no paths are applied.
        setNeedConfirm(true);
        if (!(renderer instanceof DefaultCollageRenderer)) {
            return;
        }
        // Levels become pixels here; e.g. levels 2, 2, 2 give edge 12, spacing 6 and corner 16.
        Path[] paths = ((DefaultCollageRenderer) renderer).applyStyles(edgeLevel * EDGE_UNIT,
                spacingLevel * SPACING_UNIT, cornerLevel * CORNER_UNIT);
        // Paths pair with views by index, up to the shorter of the two.
        for (int i = 0; i < itemViews.length && i < paths.length; i++) {
            itemViews[i].setClipPath(paths[i]);
        }
    }

    /** Edge, spacing and corner levels, one digit each. */
    public String getGapInfo() {
        // The leading "" makes + concatenate rather than add; e.g. 3, 0, 5 gives "305".
        return "" + edgeLevel + spacingLevel + cornerLevel;
    }

    // ---------------------------------------------------------------- text

    public void setEditingTextView(JigsawTextView view) {
        editingTextView = view;
    }

    /** A new text in the middle of the canvas, which becomes the one being edited. */
    public void insertText(String text) {
        if (renderer == null) {
            return;
        }
        // Canvas size converted back to template units; e.g. 680 at scale 0.667 gives about 1020.
        int width = (int) (renderer.canvasWidth / templateScale);
        int height = (int) (renderer.canvasHeight / templateScale);
        try {
            JSONObject json = new JSONObject();
            // Spans the middle three quarters horizontally and is 2 * DEFAULT_TEXT_SIZE tall,
            // centred vertically; e.g. 1020 x 1020 gives [127, 450, 892, 570].
            json.put("rect", new JSONArray().put(width / 8).put(height / 2 - DEFAULT_TEXT_SIZE)
                    .put(width * 7 / 8).put(height / 2 + DEFAULT_TEXT_SIZE));
            json.put("text", text);
            json.put("textSize", DEFAULT_TEXT_SIZE);
            json.put("textColor", "#000000");
            json.put("gravity", 5);
            editingTextView = addTextView(new TextElement(renderer.template, json, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateText(String text) {
        if (editingTextView != null) {
            // Ignored when no text is being edited.
            editingTextView.setText(text);
        }
    }

    /** Fonts are the assets font_img/&lt;fontId&gt;.ttf. */
    public void setTextFont(int fontId) {
        if (editingTextView != null) {
            editingTextView.setCurrentFontId(String.valueOf(fontId));
        }
    }

    /** colorId indexes TextStyleOptions.TEXT_COLORS. */
    public void setTextColor(int colorId) {
        if (editingTextView != null) {
            editingTextView.setCurrentColorIndex(colorId);
        }
    }

    // ---------------------------------------------------------------- save

    /**
     * Renders the collage and saves it as a new image in the save folder; null when it fails.
     */
    public Uri saveResult() {
        try {
            // Failures, out-of-memory included, all end in null.
            Bitmap result = renderResult();
            if (result == null) {
                return null;
            }
            return ImageSaveController.saveBitmapToNewFile(activity, result);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Background, photos in their cells, decorations, texts and the watermark, OUTPUT_WIDTH wide.
     */
    public Bitmap renderResult() {
        if (renderer == null || bitmaps.length == 0) {
            return null;
        }
        // E.g. a 680 x 906 canvas gives a ratio of 1.5 and an output height of 1359.
        float ratio = (float) OUTPUT_WIDTH / renderer.canvasWidth;
        int width = OUTPUT_WIDTH;
        int height = Math.round(renderer.canvasHeight * ratio);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // Paint order matters: the background goes first and the watermark last, on top.
        drawBackground(canvas, width, height);
        collageRenderer.drawElements(ratio, itemViews, bitmaps, renderer, canvas);
        drawDividers(canvas, ratio);
        drawTexts(canvas, ratio);
        drawWatermark(canvas, width, height);
        return result;
    }

    private void drawBackground(Canvas canvas, int width, int height) {
        Paint paint = new AlphaPaint();
        if (backgroundPattern != null) {
            // Tiles at the pattern's own pixel size, with no scaling by ratio.
            paint.setShader(new BitmapShader(backgroundPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(0, 0, width, height, paint);
        } else if (customColor) {
            canvas.drawColor(backgroundColor);
        } else {
            canvas.drawColor(getDefaultColor());
            Bitmap image = getDefaultBackground();
            if (image != null) {
                // The default image is stretched over the whole output.
                canvas.drawBitmap(image, null, new Rect(0, 0, width, height), paint);
            }
        }
    }

    private void drawDividers(Canvas canvas, float ratio) {
        ArrayList<CollageImage> dividers = renderer.getDividers();
        if (dividers == null) {
            return;
        }
        // Combines template-to-canvas and canvas-to-output scaling; e.g. 0.667 * 1.5 is about 1.0.
        float scale = templateScale * ratio;
        Paint paint = new AlphaPaint();
        for (CollageImage divider : dividers) {
            Rect rect = divider.getRect();
            Bitmap bitmap = divider.getBitmap(activity, 1.0f);
            if (rect != null && bitmap != null) {
                canvas.drawBitmap(bitmap, null, new RectF(rect.left * scale, rect.top * scale,
                        rect.right * scale, rect.bottom * scale), paint);
            }
        }
    }

    private void drawTexts(Canvas canvas, float ratio) {
        for (JigsawTextView view : textViews) {
            // Positions come from the margins scaledParams set, so saved text lands where it shows
            // on screen.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Each text gets its own save/restore, so one text's translate and scale never carry
            // over to the next.
            canvas.save();
            canvas.translate(lp.leftMargin * ratio, lp.topMargin * ratio);
            canvas.scale(ratio, ratio);
            view.draw(canvas);
            canvas.restore();
        }
    }

    /** The watermark sits in the bottom right corner, sized for a 1080 wide picture. */
    private void drawWatermark(Canvas canvas, int width, int height) {
        WatermarkElement watermark = new WatermarkElement();
        // E.g. an output width of 1020 gives a scale of about 0.944.
        float scale = width / 1080f;
        Bitmap bitmap = watermark.getBitmap(activity, scale);
        if (bitmap == null) {
            return;
        }
        Rect rect = watermark.getRect();
        // The margin is the rect's distance from the right of a 1080-wide picture, scaled, and is
        // used for both the right and bottom offsets.
        int margin = (int) ((1080 - rect.right) * scale);
        canvas.drawBitmap(bitmap, width - bitmap.getWidth() - margin, height - bitmap.getHeight() - margin, null);
    }
}
