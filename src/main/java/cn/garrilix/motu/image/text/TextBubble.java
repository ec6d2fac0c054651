package cn.garrilix.motu.image.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The text of a bubble sticker. The view covers the editing area and draws its text over the
 * owner's bubble image, through the matrix its image view shows it with, so it moves, scales and
 * turns with it (the owner's own matrix is taken to photo pixels while the editor renders).
 */
public class TextBubble extends TextView {
    private final TextControl owner;

    public TextBubble(Context context, TextControl owner) {
        super(context);
        this.owner = owner;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setTextColor(0xff000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        if (text == null || text.length() == 0) {
            return;
        }
        Paint paint = getPaint();
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.concat(owner.getImageView().getImageMatrix());
        float y = owner.bitmapHeight / 2.0F - (paint.descent() + paint.ascent()) / 2.0F;
        canvas.drawText(text.toString(), owner.bitmapWidth / 2.0F, y, paint);
        canvas.restore();
    }
}
