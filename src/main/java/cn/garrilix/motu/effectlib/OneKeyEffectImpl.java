/*
 * Runs one filter on a copy of the main image in a preview view laid over it, and uses a slider
 * from 0 to 100 to fade that preview in and out. perform copies the bitmap into the preview,
 * restores the slider value saved under getLabel(), and hands the slider to an AlphaAnimator. The
 * animator calls update and stopUpdate, which set the preview's opacity. onOk then keeps the
 * original at 0, takes the filtered copy at 100, or blends the two in between. Both constructors
 * fix supportsAlpha. Only the two-argument one sets filter, which applyEffect, getLabel and
 * perform all dereference.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.filters.BitmapFilters;
import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.motu.adapter.AlphaAnimator;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.EffectMenuLayout;
import cn.garrilix.motu.layout.VerticalDegreeBarLayout;
import cn.garrilix.motu.photowonder.CrashHandler;

public class OneKeyEffectImpl extends OneKeyEffect implements
        AlphaAnimator.AlphaUpdateListener {
    public OneKeyEffectImpl(EditLayoutController layoutController) {
        super(layoutController);
        supportsAlpha = Build.VERSION.SDK_INT >= 11;
    }

    private OneKeyFilter filter;

    public OneKeyEffectImpl(EditLayoutController layoutController,
            OneKeyFilter filter) {
        super(layoutController);
        supportsAlpha = Build.VERSION.SDK_INT >= 11;
        this.filter = filter;
    }

    public OneKeyFilter getFilter() {
        return filter;
    }

    @Override
    public boolean isImageFilter() {
        return true;
    }

    @Override
    protected boolean applyEffect(Context context, Bitmap inPlaceBitmap) {
        // Some filters ask for the effect cache to be dropped before they run. The filter then
        // changes inPlaceBitmap directly rather than returning a new bitmap.
        if (filter.shouldClearCache())
            clearEffectCache();
        filter.apply(context, inPlaceBitmap);
        return true;
    }

    /*
     * The label is the filter's simple class name followed by its tag.
     */
    @Override
    protected String getLabel() {
        String str = filter.toString();
        // This depends on Object's default toString form, with '@' after the last '.'. For
        // example, "a.b.SepiaFilter@1f2e" with tag "x" gives "SepiaFilterx". The result is the key
        // under which the slider value is saved and read back.
        return str.substring(str.lastIndexOf('.') + 1, str.lastIndexOf('@'))
                + filter.getTag();
    }

    protected ImageControl previewControl;
    protected VerticalDegreeBarLayout degreeBarLayout;
    private EffectMenuLayout effectMenuLayout;
    /**
     * Also the slider's maximum, passed to AlphaAnimator. Progress divided by this gives opacity,
     * so 40 becomes 0.4.
     */
    private final int maxProgress = 100;
    private final int minProgress = 0;
    protected final boolean supportsAlpha;

    @Override
    public void perform() {
        ImageControl groundImage = getGroundImage();
        groundImage.resetLayout();
        groundImage.setTranslatable(false);
        groundImage.setScalable(false);

        effectMenuLayout = getLayoutController().getEffectMenu();
        previewControl = effectMenuLayout.getPreviewView();
        // The old preview bitmap is recycled only when it is not the main image's own bitmap.
        // Recycling a shared bitmap would break the main view.
        if (previewControl.getBitmap() != null
                && previewControl.getBitmap() != groundImage.getBitmap()) {
            previewControl.recycleBitmap();
        }
        try {
            // Preview view is only for display; it is neither translatable
            // nor scalable.
            previewControl.setBitmap(groundImage.getBitmap().copy(
                    groundImage.getBitmap().getConfig(), true));
            previewControl.setMatrix(groundImage.getImageMatrix());
            previewControl.setTranslatable(false);
            previewControl.setScalable(false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashHandler.reportCrash(getScreenControl());
            return;
        }
        previewControl.getImageView().setVisibility(View.VISIBLE);
        degreeBarLayout = effectMenuLayout.degreeBarLayout;
        effectMenuLayout.setDegreeBarVisible(true);

        // The value the user last stored for this filter wins. Otherwise the filter's default is
        // used.
        int initAlpha = effectMenuLayout.getValueOrDefault(getLabel(),
                filter.getDefaultAlpha());
        effectMenuLayout.setAlphaText(initAlpha);

        // Starts the slider at initAlpha. Its callbacks arrive through update and stopUpdate.
        new AlphaAnimator(degreeBarLayout, this, initAlpha, maxProgress, false);
        setViewAlpha(previewControl.getImageView(), 1.0f * initAlpha
                / maxProgress);

        // Assigned only after the preview is fully set up. From here the inherited groundImage
        // field refers to the preview control instead of the main image.
        this.groundImage = previewControl;
        super.perform();
    }

    @Override
    public boolean onCancel() {
        if (previewControl != null && previewControl.getImageView() != null) {
            previewControl.getImageView().setVisibility(View.GONE);
        }
        return super.onCancel();
    }

    @Override
    public boolean onOk() {
        // The null check matters because degreeBarLayout stays null when perform never ran or
        // stopped on OutOfMemoryError. In that case nothing is applied and only super.onOk runs.
        if (degreeBarLayout != null && degreeBarLayout.getSeekBar() != null) {
            if (degreeBarLayout.getSeekBar().getProgress() == maxProgress) {
                // apply filter;
                getGroundImage().setBitmap(previewControl.getBitmap());
                reportBlendUsage("100%");
            } else if (degreeBarLayout.getSeekBar().getProgress() == 0) {
                reportBlendUsage("0%");
            } else {
                // The factor passed is 1 minus the slider fraction, so a progress of 30 passes
                // 0.7.
                getGroundImage().setBitmap(
                        BitmapFilters.blend(getGroundImage().getBitmap(),
                                previewControl.getBitmap(),
                                1.0f - degreeBarLayout.getSeekBar().getProgress()
                                        * 1.0f / maxProgress,
                                getScreenControl()));
                reportBlendUsage("中间档");
            }
            previewControl.getImageView().setVisibility(View.GONE);
            return super.onOk();
        }
        return super.onOk();
    }

    /**
     * Sends an analytics event recording which of the three slider cases was confirmed.
     */
    private void reportBlendUsage(String info) {
        UmengCount.onEvent(getLayoutController().getActivity(), "美化特效滑竿使用",
                info);
    }

    @Override
    public void update(int percentage) {
        setViewAlpha(previewControl.getImageView(), 1.0f * percentage
                / maxProgress);
        effectMenuLayout.setAlphaText(percentage);
    }

    @Override
    public void stopUpdate(int percentage, boolean isOnDoubleTapAnimation) {
        // The value is saved under getLabel() only when the change comes from the double-tap
        // animation.
        if (isOnDoubleTapAnimation) {
            effectMenuLayout.putValue(getLabel(), percentage);
        }
        setViewAlpha(previewControl.getImageView(), 1.0f * percentage
                / maxProgress);
        effectMenuLayout.setAlphaText(percentage);
    }

    /**
     * SDK Version >= 11 can utilize View.setAlpha() API. Older versions
     * should use the drawable.setAlpha() API.
     * 
     * @param view the view to fade
     * @param alpha the alpha value between 0 and 1
     */
    protected void setViewAlpha(ImageView view, float alpha) {
        if (supportsAlpha) {
            view.setAlpha(alpha);
        } else {
            Drawable d = view.getDrawable();
            // Truncates to an int, so an alpha of 0.5 gives 127. This branch needs the view to
            // have a drawable.
            d.setAlpha((int) (255 * alpha));
            view.setImageDrawable(d);
            view.invalidate();
        }
    }
}
