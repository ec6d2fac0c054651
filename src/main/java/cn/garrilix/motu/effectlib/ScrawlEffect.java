/*
 * Scrawl drawing effect whose strokes go onto an ink layer taken from the editor. The layout
 * controller's mosaic controller keeps checkpoints of that layer's bitmap, and undo and redo step
 * through them. drawInkCanvas stamps the layer onto the ground image. The constructor sets the pen
 * width factor, the initial width, the brush array and the product type.
 */
package cn.garrilix.motu.effectlib;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.image.CanvasImageView;
import cn.garrilix.motu.layout.BottomItemLayout;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.material.model.DrawBrush;
import cn.garrilix.motu.material.utils.ProductType;

import com.baidu.photowonder.R;

public class ScrawlEffect extends DrawEffect {

    private CanvasImageView inkLayer;

    public ScrawlEffect(EditLayoutController controller) {
		super(controller);
		PEN_WIDTH_FACTOR = 0.4f;
    	INITIAL_PEN_WIDTH = 25;
    	brushRes = R.array.c6;
    	mProductType = ProductType.SCRAWL;
	}

	@Override
	protected void saveBrush(DrawBrush selectedBrush) {
		AppSettings.noOpCameraHookB(selectedBrush.getProductId());
	}

	@Override
	protected void addInkCanvas() {
		inkCanvas = getScreenControl().createEffectViews();
		// inkLayer is the editor's mCanvasView as it stands after createEffectViews has run.
		inkLayer = getScreenControl().mCanvasView;
	}

	@Override
	protected void addCheckPoint() {
        // A non-negative saved id replaces defaultBrushPosition with that brush's index in the
        // adapter. The brush is then chosen and selected before the first checkpoint of the ink
        // bitmap is stored.
        if (defaultBrushId >= 0) {
            defaultBrushPosition = mAdapter.indexOfProduct(defaultBrushId);
        }
        chooseBrush(mAdapter.getBrush(defaultBrushPosition));
        mAdapter.setSelectedId(defaultBrushPosition);
        getLayoutController().getMosaicController().addCheckPoint(inkLayer.bitmap, false);
	}
	
	@Override
	protected void drawInkCanvas(){
		if(inkLayer != null && inkLayer.bitmap != null)
			getScreenControl().drawOnGround(inkLayer.bitmap);
	}

	@Override
	public boolean onCancel() {
		// Recycles the effect views, releases the checkpoints and removes the menu, then reports
		// the cancel as handled.
		getScreenControl().recycleViews();
		getLayoutController().getMosaicController().release();
		releaseMenuLayout();
		return true;
	}

	@Override
	public void undo() {
        // When the mosaic controller is marked skipped, the current ink bitmap is stored with the
        // true flag before undoWithEffect runs.
        if(getLayoutController().getMosaicController().skipped)
        	getLayoutController().getMosaicController().addCheckPoint(inkLayer.bitmap, true);
        getLayoutController().getMosaicController().undoWithEffect(inkLayer);
	}

	@Override
	public void redo() {
        getLayoutController().getMosaicController().redoWithEffect(inkLayer);
	}

	@Override
	protected void setNewStateBack() {
		// Marks the scrawl item as seen. The R.id.h3 bottom item has its new flag cleared only
		// when the text bubble item is also marked seen. Exceptions from the lookup or the cast
		// are printed.
		AppSettings.setScrawlNewShowed(true);
        try {
            if (AppSettings.isScrawlNewShowed() && AppSettings.isTextBubbleNewShowed()) {
                        BottomItemLayout mMiscLayout = (BottomItemLayout) getLayoutController().getBottomMenu().findViewById(R.id.h3);
                        mMiscLayout.setNew(false);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
