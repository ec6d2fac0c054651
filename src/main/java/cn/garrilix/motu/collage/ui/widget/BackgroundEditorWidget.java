/*
 * Builds a vertical background-picker panel from an inflated layout: one row of colour swatches,
 * one row of pattern swatches and a close button, all found by view tag. Clicking a swatch first
 * updates the selection highlight across both rows, so at most one swatch in the whole panel stays
 * selected, and then reports the index to the optional callback. A pattern click also decodes that
 * pattern's drawable into a Bitmap for the callback, but only when a callback is set. Clicks made
 * before setBgEditorCallback change only the highlight.
 */
package cn.garrilix.motu.collage.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.photowonder.R;

/**
 * 拼图背景编辑面板：一排纯色、一排纹理，以及关闭按钮。
 */
public class BackgroundEditorWidget extends LinearLayout {
    /** Background colours, by the index the callback reports. */
    public static final int[] COLORS = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF8BBD0, 0xFFE53935, 0xFFFFCC80,
            0xFFFFF59D, 0xFFC5E1A5, 0xFF80DEEA, 0xFF90CAF9, 0xFFCE93D8, 0xFF8D6E63
    };

    /** Pattern tiles, by the index the callback reports. */
    public static final int[] PATTERNS = {
            R.drawable.pattern1_collage, R.drawable.pattern2_collage, R.drawable.pattern3_collage
    };

    public interface BgEditorCallback {
        void onBgColorSelected(int index);

        void onBgPatternSelected(Bitmap bmp, int index);

        void onBgEditorClose();
    }

    private BgEditorCallback callback;
    private LinearLayout colorRow;
    private LinearLayout patternRow;

    public BackgroundEditorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.bg_editor_collage, this, true);
        // The inflated layout must contain LinearLayouts tagged "colors" and "patterns" and a view
        // tagged "close"; a missing tag gives null and the casts and calls below fail.
        colorRow = (LinearLayout) findViewWithTag("colors");
        patternRow = (LinearLayout) findViewWithTag("patterns");
        // One dimension sets both the width and the height, so every swatch is square.
        int size = getResources().getDimensionPixelSize(R.dimen.swatch_collage);

        for (int i = 0; i < COLORS.length; i++) {
            // Each listener captures its own final copy of the loop index, so swatch i always
            // reports i.
            final int index = i;
            ImageView swatch = createSwatch(context, size);
            swatch.setBackgroundColor(COLORS[i]);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight is set before the null check, so it changes even with no
                    // callback.
                    setColorSelect(index);
                    if (callback != null) {
                        callback.onBgColorSelected(index);
                    }
                }
            });
            colorRow.addView(swatch);
        }
        for (int i = 0; i < PATTERNS.length; i++) {
            final int index = i;
            ImageView swatch = createSwatch(context, size);
            swatch.setImageResource(PATTERNS[i]);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPatternSelect(index);
                    if (callback != null) {
                        // A new Bitmap is decoded on every click, even when the same pattern is
                        // clicked again.
                        Bitmap tile = BitmapFactory.decodeResource(getResources(), PATTERNS[index]);
                        callback.onBgPatternSelected(tile, index);
                    }
                }
            });
            patternRow.addView(swatch);
        }
        findViewWithTag("close").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBgEditorClose();
                }
            }
        });
    }

    private ImageView createSwatch(Context context, int size) {
        ImageView swatch = new ImageView(context);
        // FIT_XY stretches the pattern image to fill the square inside the padding.
        swatch.setScaleType(ImageView.ScaleType.FIT_XY);
        // Integer division: a size of 48 gives 6 pixels of padding on each side and a 6-pixel
        // right margin, and any size below 8 gives 0.
        int pad = size / 8;
        swatch.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = pad;
        swatch.setLayoutParams(lp);
        return swatch;
    }

    public void setBgEditorCallback(BgEditorCallback callback) {
        this.callback = callback;
    }

    /** Marks colour index chosen (and no pattern); -1 marks none. */
    public void setColorSelect(int index) {
        markSelected(colorRow, index);
        // Clearing the pattern row means choosing a colour drops any earlier pattern choice.
        markSelected(patternRow, -1);
    }

    /** Marks pattern index chosen (and no colour); -1 marks none. */
    public void setPatternSelect(int index) {
        markSelected(patternRow, index);
        // Same rule as setColorSelect, with the rows swapped.
        markSelected(colorRow, -1);
    }

    /**
     * Any index that matches no child, such as -1 or a value past the end, leaves every swatch in
     * the row unselected.
     */
    private static void markSelected(ViewGroup row, int index) {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(i == index);
        }
    }
}
