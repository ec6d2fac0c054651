/*
 * Lengthens a horizontal band of the photo by stretching it. perform fits the image into the view
 * with a matrix, then records its on-screen size and top edge. It also overlays a LongLegView for
 * the stretched preview and adds a menu with a degree bar and top and bottom handles.
 * updateSliderBounds converts handle positions into bitmap rows, and degree bar changes resize the
 * band in the preview only. onOk writes the stretch into the real bitmap when the value is nonzero
 * and clears imageMatrix so the next perform refits. onCancel leaves the bitmap untouched.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.DensityUtils;
import cn.garrilix.lib.view.LongLegView;
import cn.garrilix.motu.adapter.AlphaAnimator;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.LongLegMenuLayout;

import com.baidu.photowonder.R;

public class LongLegEffect extends BaseEffect implements View.OnClickListener, View.OnTouchListener, AlphaAnimator.AlphaUpdateListener,
        LongLegMenuLayout.LongLegListener {

    /**
     * Degree bar values run from MIN_VALUE to MAX_VALUE, while the bar's progress runs from 0 to
     * 100; progressToValue and valueToProgress convert between the two.
     */
    private final int MAX_VALUE = 100;
    private final int MIN_VALUE = -20;
    private LongLegMenuLayout menuLayout = null;
    /**
     * Constant id given to the overlay view so that onClick can match it in a case label.
     */
    private final int sliderViewId = 0xFFFFFF;
    private LongLegView sliderView;
    /**
     * Compare-button state: sliderHiddenByTouch records that ACTION_DOWN hid the preview, and
     * sliderShownBeforeTouch holds the handle visibility to restore on ACTION_UP.
     */
    private boolean sliderHiddenByTouch;
    private boolean sliderShownBeforeTouch;
    /**
     * After fitImageToView this equals the displayed image height, and the handles are bounded to
     * it.
     */
    private int sliderRange; // 最大拖动距离
    /**
     * Set to 1.1 times the displayed image height in both fit branches.
     */
    private int imageHeight; // picView高度
    private int imageWidth = 0; // 宽度
    /**
     * Screen Y of the image's top edge, which adjustTopOffset moves into menu-layout coordinates.
     * The handles are bounded from here to topOffset + sliderRange.
     */
    private int topOffset = 0; // 顶部空余距离
    private Matrix imageMatrix; // 图片显示矩阵

    public LongLegEffect(EditLayoutController layoutController) {
        super(layoutController);
        mShouldDetectFace = true;
    }

    @Override
    public void perform() {
        getGroundImage().resetLayout();
        getGroundImage().setImageSize(ImageControl.ImageControlSize.BIG_SIZE);
        // Panning and zoom are switched off so the fitted matrix, which all handle coordinates
        // depend on, stays in force.
        getGroundImage().setTranslatable(false);
        getGroundImage().setScalable(false);
        getGroundImage().getImageView().setOnTouchListener(null);
        getGroundImage().getImageView().setOnClickListener(this);

        // Must run first, because addSliderView, setupMenu and updateSliderBounds read the sizes,
        // the offset and the matrix that it sets.
        fitImageToView();
        addSliderView();
        menuLayout = new LongLegMenuLayout(getLayoutController().getActivity(), null);
        RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The menu is shifted down by the default margin, and adjustTopOffset subtracts the same
        // margin from topOffset so handle Y values share this layout's coordinates.
        menuLayoutParams.topMargin = getGroundImage().getDefaultMargin();
        addMenuLayout(menuLayout, menuLayoutParams);

        setupMenu();
        updateSliderBounds(menuLayout.topSlider.getDefaultCenterY(), menuLayout.bottomSlider.getDefaultCenterY());
    }

    private void addSliderView() {
        sliderView = new LongLegView(getLayoutController().getActivity(),
                                                    MAX_VALUE, Math.abs(MIN_VALUE), imageWidth, getScreenControl());
        sliderView.setId(sliderViewId);
        sliderView.setOnClickListener(this);
        // Stretch range: the 1.1x height, 80 percent of sliderRange, and sliderRange itself. With
        // a sliderRange of 900, the middle argument is 720.
        sliderView.setStretchRange(imageHeight, Math.round(sliderRange * 0.8f), sliderRange);
        int ruleHeight = getLayoutController().getActivity().getResources().getDimensionPixelSize(R.dimen.gg);
        int margin = getGroundImage().getDefaultMargin() + getLayoutController().getActivity().getResources().getDimensionPixelSize(R.dimen.iy);
        RelativeLayout bottomHolder = getScreenControl().mOverlayLayout;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Anchors the overlay at the bottom, centered and as wide as the scaled image, raised by
        // the control height plus the margins.
        lp.bottomMargin = ruleHeight + margin;
        bottomHolder.addView(sliderView, lp);
    }

    private void setupMenu() {
        new AlphaAnimator(menuLayout.degreeBarLayout, this, 0, MAX_VALUE, false);
        // valueToProgress(0) is round(20 * 100 / 120) = 17, so the bar starts at value 0 and
        // hasChanged is false.
        menuLayout.degreeBarLayout.getSeekBar().setProgress(valueToProgress(0));
        menuLayout.setAlphaText(0);
        menuLayout.getCompareBtn().setOnTouchListener(this);
        menuLayout.setOnLongLegSelectionConfirmListener(this);

        int minY = topOffset;
        int maxY = topOffset + sliderRange;
        // Example: topOffset 200 and sliderRange 900 give bounds of 200 to 1100, a top default of
        // 650, and a bottom default of 950, a third of the range lower.
        int defaultTopY = (sliderRange / 2) + topOffset;
        int defaultBottomY = (sliderRange / 3) + defaultTopY;
        menuLayout.topSlider.setBoundary(0, minY, maxY, defaultTopY);
        menuLayout.bottomSlider.setBoundary(0, minY, maxY, defaultBottomY);
    }

    private void fitImageToView() {
        // On a repeat perform, the matrix and sizes from the last fit are reused unless a stretch
        // replaced the bitmap.
        if (null != imageMatrix) {
            getGroundImage().setMatrix(imageMatrix);
        } else {
            int bitmapWidth = getGroundImage().bitmapWidth;
            int bitmapHeight = getGroundImage().bitmapHeight;
            int viewWidth = getGroundImage().getImageView().getLayoutParams().width;
            int viewHeight = getGroundImage().getImageView().getLayoutParams().height;

            int ctrlHeight = getLayoutController().getActivity().getResources().getDimensionPixelSize(R.dimen.gg);
            // Removes room for two control strips; both branches below place the image bottom at
            // viewHeight + ctrlHeight.
            viewHeight -= ctrlHeight * 2;

            imageMatrix = new Matrix();
            // The image is kept at most viewHeight / 1.1 tall, leaving about 9 percent spare
            // height above it. If the view is relatively wider than the image, the image fits that
            // reduced height; otherwise it fits the full width.
            float viewRadio = viewHeight / 1.1f / viewWidth;
            float bitmapRadio = (float) bitmapHeight / (float) bitmapWidth;
            if (viewRadio <= bitmapRadio) {
                float scaleValue = viewHeight / 1.1f / bitmapHeight;
                int newBitmapWidth = (int) Math.ceil(bitmapWidth * scaleValue);

                int dx = Math.round((viewWidth - newBitmapWidth) / 2.0f);
                // Example: viewWidth 1000, viewHeight 1200 after the subtraction, ctrlHeight 100
                // and a 1000x2000 bitmap give scale 0.545, width 546, dx 227, dy round(109.09) +
                // 100 = 209, sliderRange 1091 and topOffset 209.
                int dy = Math.round((viewHeight - viewHeight / 1.1f)) + ctrlHeight;

                imageMatrix.postScale(scaleValue, scaleValue);
                imageMatrix.postTranslate(dx, dy);
                getGroundImage().setMatrix(imageMatrix);

                imageWidth = newBitmapWidth;
                imageHeight = viewHeight;
                sliderRange = (viewHeight - dy) + ctrlHeight;
                topOffset = dy;
            } else {
                float scaleValue = (float) viewWidth / (float) bitmapWidth;
                int newBitmapHeight = Math.round(bitmapHeight * scaleValue);
                // Example: viewWidth 1000, viewHeight 1200, ctrlHeight 100 and a 2000x1000 bitmap
                // give scale 0.5, height 500, dy 800, imageHeight 550 and sliderRange 500.
                int dy = (viewHeight - newBitmapHeight) + ctrlHeight;
                imageMatrix.postScale(scaleValue, scaleValue);
                imageMatrix.postTranslate(0, dy);
                getGroundImage().setMatrix(imageMatrix);

                imageWidth = viewWidth;
                imageHeight = Math.round(newBitmapHeight * 1.1f);
                sliderRange = newBitmapHeight;
                topOffset = dy;
            }
            adjustTopOffset();
        }
    }

    private void adjustTopOffset() {
        //修正顶部位置
        topOffset -= getGroundImage().getDefaultMargin();

        int px = DensityUtils.dipToPx(2.0F);
        // Also subtracts 2dp, unless 2dp converts to 2 px or fewer; at 3x density, 6 px are
        // subtracted.
        topOffset -= (px <= 2) ? 0 : px;
    }

    private int progressToValue(int progress) {
        // Example: progress 0 gives -20, progress 17 gives round(0.4) = 0, and progress 100 gives
        // 100.
        return Math.round(MIN_VALUE + (MAX_VALUE - MIN_VALUE) * progress / 100f);
    }

    private int valueToProgress(int value) {
        return Math.round((value - MIN_VALUE) * 100f / (MAX_VALUE - MIN_VALUE));
    }

    // 是否调节过长腿
    private boolean hasChanged() {
        int progress = menuLayout.degreeBarLayout.getSeekBar().getProgress();
        int value = progressToValue(progress);
        return (value != 0);
    }

    @Override
    public boolean onOk() {
        if (hasChanged()) {
            // Takes the stretch from the overlay's current settings. A null result leaves the
            // bitmap and the matrix as they were.
            Bitmap result = sliderView.stretchBitmap(getGroundImage().getBitmap());
            if (null != result) {
                getGroundImage().setBitmap(result);
                // Clearing the matrix makes the next perform refit, since the bitmap was replaced.
                imageMatrix = null;
            }
        }
        getGroundImage().setImageSize(ImageControl.ImageControlSize.NORMAL_SIZE);
        getGroundImage().getImageView().setVisibility(View.VISIBLE);
        // The overlay and the menu are removed only when the overlay layout exists.
        if (getScreenControl().mOverlayLayout != null) {
            getScreenControl().mOverlayLayout.removeView(sliderView);
            removeMenuLayout(menuLayout);
        }
        if (mShouldDetectFace) {
            getScreenControl().getHandler().setNeedsRefresh(true);
        }
        return true;
    }

    @Override
    public boolean onCancel() {
        // No bitmap is written back, so the stretch shown only in the overlay is dropped.
        getGroundImage().setImageSize(ImageControl.ImageControlSize.NORMAL_SIZE);
        getGroundImage().getImageView().setVisibility(View.VISIBLE);
        if(getScreenControl().mOverlayLayout != null){
            getScreenControl().mOverlayLayout.removeView(sliderView);
            removeMenuLayout(menuLayout);
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On ACTION_DOWN the compare button hides the handles and, if it is visible, the preview,
        // showing the image view instead. On ACTION_UP both are restored from the saved flags.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.ku: // 对比按钮
                    UmengCount.onCompareButtonClick("长腿", getLayoutController());
                    sliderShownBeforeTouch = menuLayout.isSliderShown();
                    menuLayout.setSliderShown(false);
                    if (sliderView.getVisibility() == View.VISIBLE) {
                        sliderView.setVisibility(View.GONE);
                        getGroundImage().getImageView().setVisibility(View.VISIBLE);
                        sliderHiddenByTouch = true;
                    }
                    getLayoutController().setTitleRes(R.string.nc);
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.ku:
                    if (sliderHiddenByTouch) {
                        sliderView.setVisibility(View.VISIBLE);
                        getGroundImage().getImageView().setVisibility(View.GONE);
                        sliderHiddenByTouch = false;
                    }
                    menuLayout.setSliderShown(sliderShownBeforeTouch);
                    sliderShownBeforeTouch = false;
                    getLayoutController().setTitleRes(R.string.h2);
                    break;
            }
        }
        // Always true, so the button keeps the touch stream and receives ACTION_UP.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case sliderViewId:
                // A click on the overlay toggles the handles. Before they are shown, the top
                // handle is shifted by the negated overlay offset.
                boolean shown = !menuLayout.isSliderShown();
                if (shown) {
                    menuLayout.topSlider.adjustOffset(-sliderView.getOffsetY());
                }

                menuLayout.setSliderShown(shown);
                break;
        }
    }

    /*
    注意：滑动进度条时：progress的范围是0到100， 返回至Effect时要将其转换成value
    ：MIN_VALUE到MAX_VALUE
    */
    @Override
    public void update(int progress) {
        // Called while dragging, so the label and the preview follow the bar live.
        int value = progressToValue(progress);
        menuLayout.setAlphaText(value);
        updateSliderAlpha(value);
    }

    @Override
    public void stopUpdate(int progress, boolean trackingFinished) {
        int value = progressToValue(progress);
        menuLayout.setAlphaText(value);
        // The preview takes the final value only once tracking has finished.
        if (trackingFinished) {
            updateSliderAlpha(value);
        }
    }

    private void updateSliderAlpha(int value) {
        // Moving the bar hides the handles and swaps the image view for the preview.
        if (menuLayout.isSliderShown()) {
            menuLayout.setSliderShown(false);
            sliderView.setVisibility(View.VISIBLE);
            getGroundImage().getImageView().setVisibility(View.GONE);
        }

        // Example: value 30 gives scrollStretch(30, true), and value -10 gives scrollStretch(10,
        // false).
        sliderView.scrollStretch(Math.abs(value), (value > 0) ? true : false);
        sliderView.invalidate();
    }

    private void updateSliderBounds(int top, int bottom) {
        // Adding -topOffset makes Y relative to the image top, and dividing by the matrix Y scale
        // turns it into a bitmap row. Example: top 650, topOffset 200 and scale 0.5 give row 900.
        // Needs imageMatrix, which fitImageToView sets.
        int newTopOffset = -topOffset;
        float[] m = new float[9];
        imageMatrix.getValues(m);
        float scale = m[Matrix.MSCALE_Y];
        int dy1 = Math.round((top + newTopOffset) / scale);
        int dy2 = Math.round((newTopOffset + bottom) / scale);
        sliderView.showBitmap(getGroundImage().getBitmap(), dy1, dy2, scale);
    }

    @Override
    public void onLongLegChanged(int progress) {
        // progress is not read. Moving a handle while the preview is visible discards the stretch:
        // the overlay is hidden and reset, the bar returns to value 0, and both handles return to
        // their defaults.
        if (sliderView.getVisibility() == View.VISIBLE) {
            sliderView.setVisibility(View.GONE);
            sliderView.resetStretch();
            getGroundImage().getImageView().setVisibility(View.VISIBLE);
            menuLayout.degreeBarLayout.getSeekBar().setProgress(valueToProgress(0));
            menuLayout.topSlider.reset();
            menuLayout.bottomSlider.reset();
        }
    }

    @Override
    public void onLongLegRangeChanged(int top, int bottom) {
        updateSliderBounds(top, bottom);
    }
}
