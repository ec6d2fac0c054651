/*
 * A TextView that works as a tap target with an animated border background. A click, or any focus
 * gain after the first, notifies the OnBorderClickListener and shows the border; clearFocus or
 * hideBorder removes it. Both listeners do nothing while UiLockManager reports a lock. The border
 * is the AnimationDrawable taken from the view's first background. showBorder puts it back when it
 * has been removed and rewinds it to frame 0, and borderShown records the current state.
 */
package cn.garrilix.motu.niubility.text;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.logging.UiLockManager;

public class BorderEditText extends TextView {

    /** 加载边框图片的背景图 */
    private AnimationDrawable borderDrawable;
    private OnBorderClickListener clickListener;
    private boolean borderShown = false;
    /**
     * Starts true so the first focus gain is swallowed; a click clears it, so later focus gains
     * act like clicks.
     */
    private boolean ignoreNextFocus = true;

    public BorderEditText(Context context) {
        this(context, null);
    }

    public BorderEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The background set for the view must be an AnimationDrawable or null, or this cast
        // throws.
        borderDrawable = (AnimationDrawable) getBackground();
        initListeners();
        setFocusable(false);
    }

    public void setmBackgroundDrawable(AnimationDrawable mBackgroundDrawable) {
        this.borderDrawable = mBackgroundDrawable;
    }

    public void setOnBorderEditTextClickListener(OnBorderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void initListeners() {
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger2.i("test", "onFocusChange");

                if (UiLockManager.isLocked()) {
                    return;
                }

                // Consumes the one focus event to ignore, which is the first one after
                // construction unless a click came before it.
                if (ignoreNextFocus) {
                    ignoreNextFocus = false;
                    return;
                }
                // Focus acts only while no border is shown, so a view that already has its border
                // is not reported again.
                if (hasFocus && !isBorderShown()) {
                    if (clickListener != null) {
                        clickListener.onBorderClick((BorderEditText) v);
                    }
                    showBorder();
                }
            }

        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.i("test", "onClick");

                if (UiLockManager.isLocked()) {
                    return;
                }

                ignoreNextFocus = false; // got a click.
                if (clickListener != null) {
                    clickListener.onBorderClick((BorderEditText) v);
                }
                showBorder();
            }
        });
    }

    public void showBorder() {
        if (borderDrawable != null) {
            // hideBorder removes the background, so it is put back here. Both branches select
            // frame 0 so the border starts from its first frame. With no drawable the call does
            // nothing and borderShown stays false.
            if (getBackground() == null) {
                borderDrawable.selectDrawable(0);
                setBackgroundDrawable(borderDrawable);
            } else {
                borderDrawable.selectDrawable(0);
            }
            borderShown = true;
        }
    }

    public void hideBorder() {
        setBackgroundDrawable(null);
        borderShown = false;
    }

    public boolean isBorderShown() {
        return borderShown;
    }

    @Override
    public void clearFocus() {
        // Losing focus also removes the border.
        super.clearFocus();
        hideBorder();
    }

    public interface OnBorderClickListener {
        public void onBorderClick(BorderEditText view);
    }
}
