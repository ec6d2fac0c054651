/*
 * Shows the untouched image: it resets the main image's layout, turns off panning and zooming,
 * clears and hides the shared preview view, and then runs super.perform. applyEffect leaves the
 * bitmap unchanged and reports success.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.layout.EditLayoutController;

public class OneKeyOriginalEffect extends OneKeyEffect {

	public OneKeyOriginalEffect(EditLayoutController layoutController) {
		super(layoutController);
	}

	@Override
	public boolean isImageFilter() {
		return true;
	}

	@Override
	protected boolean applyEffect(Context context, Bitmap inPlaceBitmap) {
		return true;
	}

	@Override
	public void perform() {
		ImageControl groundImage = getGroundImage();
		groundImage.resetLayout();
		groundImage.setTranslatable(false);
		groundImage.setScalable(false);

		// Clearing the bitmap stops a preview left over from another effect from staying on screen
		// over the original.
		getLayoutController().getEffectMenu().getPreviewView().getImageView()
				.setImageBitmap(null);
		getLayoutController().getEffectMenu().getPreviewView().getImageView()
				.setVisibility(View.GONE);

		super.perform();
	}

}
