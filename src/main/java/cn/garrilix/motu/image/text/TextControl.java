/*
 * Keeps a bubble sticker's text in step with its image: whenever the base control moves, scales,
 * turns or refreshes its matrix, the TextBubble is invalidated so its next draw reads the image
 * view's new matrix.
 */
package cn.garrilix.motu.image.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.image.ScaleRotateControl;

/**
 * A bubble sticker: the bubble image as a control, with its text in a TextBubble that follows it.
 */
public class TextControl extends ScaleRotateControl {
    private final TextModel model;
    private final TextBubble bubble;

    public TextControl(ImageView imageView, Bitmap bitmap, TextModel model, ImageEditor editor) {
        super(imageView, bitmap, editor);
        this.model = model;
        // Passing this lets the bubble read the owner's image view and bitmap size each time it
        // draws.
        this.bubble = new TextBubble(imageView.getContext(), this);
    }

    public TextModel getModel() {
        return model;
    }

    public TextBubble getBubble() {
        return bubble;
    }

    /**
     * Without this invalidate, the text would stay at the old position until something else redrew
     * the bubble.
     */
    @Override
    public void transformUnchecked(Matrix translateMatrix, Matrix scaleMatrix, Matrix rotateMatrix) {
        super.transformUnchecked(translateMatrix, scaleMatrix, rotateMatrix);
        // The bubble field is assigned only after super returns, so any call made while the
        // superclass constructor runs sees it still null.
        if (bubble != null) {
            bubble.invalidate();
        }
    }

    @Override
    public void refreshMatrix() {
        super.refreshMatrix();
        if (bubble != null) {
            bubble.invalidate();
        }
    }
}
