/*
 * Fixed palettes that collage text styling indexes by position.
 */
package cn.garrilix.motu.collage.model;

/**
 * 拼图文字可选的字号倍数与颜色。字号倍数乘在模板给出的字号上，第 3 项（1.0）即模板原样。
 */
public class TextStyleOptions {
    public static final float[] TEXT_SIZE_SCALES = {0.5f, 0.7f, 0.85f, 1.0f, 1.2f, 1.5f, 2.0f};

    /**
     * CollageEditor.setTextColor passes its colorId through as an index into this array.
     */
    public static final int[] TEXT_COLORS = {
            0xFFFFFFFF, 0xFF000000, 0xFF808080, 0xFFE53935, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFFF06292, 0xFF795548
    };
}
