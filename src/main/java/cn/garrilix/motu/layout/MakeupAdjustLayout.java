/*
 * Builds the adjustment bar in code: a hint text taking all free width, and a help button at the
 * right. A tap on the help button is passed to the listener, if one is set. resetState shows the
 * hint again and clears the button's pressed and selected looks.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.photowonder.R;

/**
 * The makeup fine adjustment menu: a line telling what to do (drag the points) and a help button
 * that opens the guide.
 */
public class MakeupAdjustLayout extends LinearLayout {

    public interface OnHelpClickListener {
        void onHelpClick();
    }

    private final TextView hintView;
    private final TextView helpButton;
    private OnHelpClickListener listener;

    public MakeupAdjustLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.beauty_panel));
        int pad = getResources().getDimensionPixelSize(R.dimen.beauty_button_padding);

        hintView = new TextView(context);
        hintView.setText(R.string.beauty_adjust_hint);
        hintView.setTextColor(Color.WHITE);
        hintView.setPadding(pad, pad, pad, pad);
        // Width 0 with weight 1 gives the hint all the width the help button leaves.
        addView(hintView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        helpButton = new TextView(context);
        helpButton.setText(R.string.beauty_help);
        helpButton.setGravity(Gravity.CENTER);
        helpButton.setTextColor(getResources().getColorStateList(R.color.beauty_button_text));
        helpButton.setBackgroundResource(R.drawable.beauty_button_bg);
        helpButton.setPadding(pad, pad, pad, pad);
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap comes, so one set after construction, or
                // cleared with null, takes effect at once.
                if (listener != null) {
                    listener.onHelpClick();
                }
            }
        });
        addView(helpButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(OnHelpClickListener l) {
        listener = l;
    }

    /** Back to how it opens: the hint shown, the help button up. */
    public void resetState() {
        // The constructor leaves the hint visible, so this only undoes a hide done elsewhere.
        hintView.setVisibility(View.VISIBLE);
        helpButton.setPressed(false);
        helpButton.setSelected(false);
    }
}
