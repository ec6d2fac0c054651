/*
 * Builds a relative layout in code: two full-width horizontal sliders and, pinned to the bottom, a
 * bar with the compare button, a value text and a degree slider. The layout is the sliders' slide
 * listener. Picking a slider up reports its y through onLongLegChanged. Letting go reports the
 * band between the two slider centres, after swapping the fields if the sliders crossed.
 * setSliderShown hides or shows both sliders together, and setAlphaText writes a number beside the
 * slider.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.view.SelectSlider;

import com.baidu.photowonder.R;

/**
 * The long-leg screen over the photo: two horizontal sliders marking the band to stretch, and
 * at the bottom the compare button (ku), the stretch value and its slider.
 */
public class LongLegMenuLayout extends RelativeLayout implements SelectSlider.OnSlideListener {

    public interface LongLegListener {
        /** A slider was picked up: the stretch made for the old band no longer fits. */
        void onLongLegChanged(int progress);

        /** The band now runs between these slider centres (in this layout's coordinates). */
        void onLongLegRangeChanged(int top, int bottom);
    }

    /**
     * Public, and swapped with bottomSlider in onSlideEnd, so a reference taken earlier may now be
     * the lower slider; read the fields again.
     */
    public SelectSlider topSlider;
    public SelectSlider bottomSlider;
    public DegreeBarLayout degreeBarLayout;
    private final TextView alphaText;
    private final Button compareBtn;
    private LongLegListener listener;
    private boolean sliderShown = true;

    public LongLegMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int sliderHeight = context.getResources().getDimensionPixelSize(R.dimen.hw);
        // Neither slider gets a position rule, so both start at the layout's top edge. They are
        // added before the bar, so the bar draws over them.
        topSlider = addSlider(context, sliderHeight);
        bottomSlider = addSlider(context, sliderHeight);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundResource(R.color.effects8_bar_bg);
        compareBtn = new Button(context);
        compareBtn.setId(R.id.ku);
        compareBtn.setText(R.string.effects8_compare);
        bar.addView(compareBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        alphaText = new TextView(context);
        alphaText.setTextColor(0xFFFFFFFF);
        bar.addView(alphaText, new LinearLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.effects8_label_width), LayoutParams.WRAP_CONTENT));
        degreeBarLayout = new DegreeBarLayout(context, null);
        bar.addView(degreeBarLayout, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the bar to the bottom edge of this layout.
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bar, barParams);
    }

    private SelectSlider addSlider(Context context, int height) {
        // Each slider reports its slides to this layout through the OnSlideListener methods below.
        SelectSlider slider = new SelectSlider(context, 0, this);
        slider.setBackgroundResource(R.drawable.effects8_slider);
        addView(slider, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return slider;
    }

    public void setAlphaText(int value) {
        alphaText.setText(String.valueOf(value));
    }

    public View getCompareBtn() {
        return compareBtn;
    }

    public void setOnLongLegSelectionConfirmListener(LongLegListener l) {
        listener = l;
    }

    public boolean isSliderShown() {
        return sliderShown;
    }

    public void setSliderShown(boolean shown) {
        sliderShown = shown;
        // INVISIBLE keeps the sliders' space and positions, so they come back where they were when
        // shown again.
        int visibility = shown ? View.VISIBLE : View.INVISIBLE;
        topSlider.setVisibility(visibility);
        bottomSlider.setVisibility(visibility);
    }

    @Override
    public void onSlideStart(SelectSlider slider, int y) {
        if (listener != null) {
            // Passes on the y the slider reports when it is picked up.
            listener.onLongLegChanged(y);
        }
    }

    @Override
    public void onSlideMove(SelectSlider slider, int y) {
    }

    /** Once the sliders cross, they trade roles (and limits), so topSlider stays the upper one. */
    @Override
    public void onSlideEnd(SelectSlider slider, int y) {
        // Example: the top slider is dragged below the other, leaving centres at 500 and 300. The
        // fields swap, and the listener gets top 300, bottom 500.
        if (topSlider.getCenterY() > bottomSlider.getCenterY()) {
            SelectSlider upper = bottomSlider;
            bottomSlider = topSlider;
            topSlider = upper;
            // Called on the new upper slider, with the new lower one as its partner.
            topSlider.swapBoundary(bottomSlider);
        }
        if (listener != null) {
            listener.onLongLegRangeChanged(topSlider.getCenterY(), bottomSlider.getCenterY());
        }
    }
}
