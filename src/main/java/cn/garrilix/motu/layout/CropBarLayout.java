/*
 * Builds the crop bar in code: a row of six ratio buttons above a row holding reset and preview. A
 * ratio tap stores that ratio, selects its button and reports it to the listener as a new choice.
 * Reset reports the stored ratio again, flagged as initial. Preview calls applyCrop or endCrop on
 * the editor, chosen by previewMode, which changes only through setPreviewMode. initialize sets
 * the free ratio, disables reset and leaves preview mode.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.garrilix.motu.image.ImageEditor;

import com.baidu.photowonder.R;

/**
 * The crop bar: free or fixed width:height ratios, a reset button (ix, enabled once the crop box
 * was moved) that lays the box out again at the current ratio, and a preview button that shows
 * the cropped photo through the editor's applyCrop / endCrop.
 */
public class CropBarLayout extends LinearLayout implements View.OnClickListener {

    public interface CropScaleListener {
        /** scale is width / height, 0 for free; an initial value only lays the box out again. */
        void onCropScaleChanged(float scale, boolean isInitialValue);
    }

    /**
     * Width divided by height, matched by index with LABELS and ratioButtons: index 2 is 4f / 3f,
     * about 1.333 for 4:3, and 0 stands for free.
     */
    private static final float[] RATIOS = { 0f, 1f, 4f / 3f, 3f / 4f, 16f / 9f, 9f / 16f };
    private static final int[] LABELS = { R.string.effects8_crop_free, R.string.effects8_crop_1_1,
            R.string.effects8_crop_4_3, R.string.effects8_crop_3_4, R.string.effects8_crop_16_9,
            R.string.effects8_crop_9_16 };

    private final Button[] ratioButtons = new Button[RATIOS.length];
    private final Button resetButton;
    private final Button previewButton;
    private ImageEditor screenControl;
    private CropScaleListener listener;
    /**
     * The last ratio tapped, which reset sends again: after tapping 16:9, reset lays the box out
     * again at about 1.778.
     */
    private float currentRatio = 0f;
    private boolean previewMode;

    public CropBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.effects8_bar_bg);
        LinearLayout ratios = new LinearLayout(context);
        for (int i = 0; i < RATIOS.length; i++) {
            ratioButtons[i] = addButton(context, ratios, LABELS[i]);
        }
        addView(ratios, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout actions = new LinearLayout(context);
        resetButton = addButton(context, actions, R.string.effects8_crop_reset);
        // The id lets setViewEnabled(R.id.ix, ...) find this button; the ratio and preview buttons
        // get no id.
        resetButton.setId(R.id.ix);
        previewButton = addButton(context, actions, R.string.effects8_crop_preview);
        addView(actions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Every button gets the toggle background, an equal share of its row's width, and this bar as
     * its click listener.
     */
    private Button addButton(Context context, LinearLayout parent, int label) {
        Button button = new Button(context);
        button.setText(label);
        button.setBackgroundResource(R.drawable.effects8_toggle);
        button.setOnClickListener(this);
        parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setScreenControl(ImageEditor editor) {
        screenControl = editor;
    }

    public void setCropScaleChangedListener(CropScaleListener l) {
        listener = l;
    }

    /** Starts free, nothing to reset, not previewing. */
    public void initialize() {
        currentRatio = 0f;
        selectRatio(0);
        resetButton.setEnabled(false);
        setPreviewMode(false);
    }

    /**
     * Searches this bar's descendants by id; an id that isn't found is ignored.
     */
    public void setViewEnabled(int id, boolean enabled) {
        View view = findViewById(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /** While the cropped photo is previewed, the box cannot be changed. */
    public void setPreviewMode(boolean preview) {
        previewMode = preview;
        previewButton.setSelected(preview);
        // Only the ratio buttons are disabled; reset and preview stay usable while previewing.
        for (Button b : ratioButtons) {
            b.setEnabled(!preview);
        }
    }

    private void selectRatio(int index) {
        for (int i = 0; i < ratioButtons.length; i++) {
            ratioButtons[i].setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == previewButton) {
            // Without an editor set, preview taps do nothing.
            if (screenControl != null) {
                if (previewMode) {
                    // The bar's own mode picks the call: while previewing it ends the crop,
                    // otherwise it applies it.
                    screenControl.endCrop(this);
                } else {
                    screenControl.applyCrop(this);
                }
            }
            return;
        }
        if (v == resetButton) {
            if (listener != null) {
                listener.onCropScaleChanged(currentRatio, true);
            }
            return;
        }
        // Tapping the ratio that is already selected still notifies the listener, with
        // isInitialValue false.
        for (int i = 0; i < ratioButtons.length; i++) {
            if (v == ratioButtons[i]) {
                currentRatio = RATIOS[i];
                selectRatio(i);
                if (listener != null) {
                    listener.onCropScaleChanged(currentRatio, false);
                }
            }
        }
    }
}
