/*
 * Compound filter button made of a round icon and a text label. It can be built from XML, where
 * the icon id and text come from styled attributes and are applied in onFinishInflate. It can also
 * be built in code, where it inflates its own child layout and applies the given text and icon at
 * once. Selection state is forwarded only to the icon, and mIndex lets callers tag each instance
 * with a position.
 */
package cn.garrilix.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrilix.camera.ui.RoundImageView;
import cn.garrilix.motu.photowonder.AttrIds;

import com.baidu.photowonder.R;

public class FilterView extends LinearLayout {

    private RoundImageView iconView;
    private TextView textView;
    private int iconResId;
    private String text;
    
    private int mIndex;
    
    private void bindViews(Context context) {
    	iconView = (RoundImageView) findViewById(R.id.mm);
    	textView = (TextView) findViewById(R.id.mn);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.ProcessBtnAttrs.FilterView);
        // Index 2 of the FilterView attribute array holds the text and index 1 the icon id, and a
        // missing icon yields 0. recycle() must come after the reads.
        text = a.getString(2);
        iconResId = a.getResourceId(1, 0);
        a.recycle();
    }
    
	public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        // Builds the layout params from the same attrs, so the XML sizing applies.
        setLayoutParams(new LayoutParams(context, attrs));
    }
    
    public FilterView(Context context, String text, int iconId) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.cf, this);
        bindViews(context);
        textView.setText(text);
        iconView.setImageResource(iconId);
        setSelected(false);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the XML path the children come from the XML body, so they can only be bound here,
        // after inflation has added them.
        iconView = (RoundImageView) findViewById(R.id.mm);
        textView = (TextView) findViewById(R.id.mn);  
        iconView.setImageResource(iconResId);
        textView.setText(text);
        setSelected(false);
    }   
    
    public void setIcon(int iconId) {
        iconView.setImageResource(iconId);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }
    
    public void setIndex(int index) {
    	mIndex = index;
    }
    
    public int getIndex() {
    	return mIndex;
    }
    
    @Override
    public void setSelected(boolean selected) {
        // iconView is null until the children are bound, and this guard covers calls made before
        // that. The layout's own selected state is not changed by this override.
        if(iconView != null) {
            iconView.setSelected(selected);
        }
    }
}
