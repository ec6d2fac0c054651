/*
 * Builds a horizontal menu in code: a hidden compare button first, then five equally wide level
 * buttons labelled 1 to 5. A click selects the tapped button and passes its zero-based level to
 * the listener. setButtonState lets the owner select a level without notifying anyone. release
 * detaches the listener and the level buttons' click handling.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.photowonder.R;

/**
 * The auto beauty menu: five level buttons (one selected) and the hold-to-compare button
 * (R.id.gd, hidden until the effect shows it).
 */
public class AutoBeautyLayout extends LinearLayout implements View.OnClickListener {

    public interface OnLevelChangeListener {
        void onLevelChanged(int index);
    }

    public static final int LEVEL_COUNT = 5;

    /**
     * Indexed by level and filled in the constructor, so setButtonState and release reach all five
     * buttons.
     */
    private final TextView[] levelButtons = new TextView[LEVEL_COUNT];
    private OnLevelChangeListener listener;

    public AutoBeautyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.beauty_panel));
        int pad = getResources().getDimensionPixelSize(R.dimen.beauty_button_padding);

        TextView compare = new TextView(context);
        compare.setId(R.id.gd);
        compare.setText(R.string.beauty_compare);
        compare.setTextColor(Color.WHITE);
        compare.setPadding(pad, pad, pad, pad);
        compare.setBackgroundResource(R.drawable.beauty_button_bg);
        compare.setVisibility(View.GONE);
        addView(compare, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Each button stores its level as an Integer tag, which onClick reads back. The label is
        // the level plus one, so level 0 shows "1".
        for (int i = 0; i < LEVEL_COUNT; i++) {
            TextView button = new TextView(context);
            button.setText(String.valueOf(i + 1));
            button.setGravity(Gravity.CENTER);
            button.setTextColor(getResources().getColorStateList(R.color.beauty_button_text));
            button.setBackgroundResource(R.drawable.beauty_button_bg);
            button.setPadding(pad, pad, pad, pad);
            button.setTag(Integer.valueOf(i));
            button.setOnClickListener(this);
            // Width 0 with weight 1 shares the row's leftover width equally among the five
            // buttons.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(pad / 2, pad, pad / 2, pad);
            addView(button, lp);
            levelButtons[i] = button;
        }
    }

    /** The name is as the effect calls it. */
    public void setOnLevekChangeListener(OnLevelChangeListener l) {
        listener = l;
    }

    /** Marks the button of the level (0 to 4) as the selected one. */
    public void setButtonState(int index) {
        // An index outside 0 to 4 matches no i, so every button ends up unselected.
        for (int i = 0; i < LEVEL_COUNT; i++) {
            levelButtons[i].setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the level buttons have this listener, and each carries an Integer tag, so the cast
        // finds one.
        int index = (Integer) v.getTag();
        // The selection changes before the listener is called, so the listener already sees the
        // new button state.
        setButtonState(index);
        if (listener != null) {
            listener.onLevelChanged(index);
        }
    }

    public void release() {
        listener = null;
        for (TextView button : levelButtons) {
            button.setOnClickListener(null);
        }
    }
}
