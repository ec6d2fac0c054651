package cn.garrilix.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs (the text views written as its children in the layout); one is selected at a
 * time. A click asks the listener, and the tab is selected when it answers true.
 */
public class BottomSelectorView extends LinearLayout {

    public interface OnItemSelectedListener {
        boolean onItemSelected(int position);
    }

    private OnItemSelectedListener listener;
    private final List<View> items = new ArrayList<View>();
    private final List<CharSequence> texts = new ArrayList<CharSequence>();

    public BottomSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    /**
     * Collects the child tabs and binds their clicks.
     */
    public void initialize() {
        items.clear();
        texts.clear();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int position = i;
            items.add(child);
            texts.add(child instanceof TextView ? ((TextView) child).getText().toString() : "");
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || listener.onItemSelected(position)) {
                        setSelectedItem(position);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemSelectedListener l) {
        listener = l;
    }

    public void setSelectedItem(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
    }

    public View getDefaultSelectView() {
        return items.isEmpty() ? null : items.get(0);
    }

    public List<CharSequence> getTextList() {
        return texts;
    }
}
