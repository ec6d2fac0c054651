/*
 * A list footer that inflates a row with a progress bar and a hint text, and shows one of several
 * states. In setState, 2 shows only the progress bar, 3 shows a hint that uses a custom text id
 * when one is set, and 1 or any other value shows the default hint. hide and show collapse or
 * restore the content view's height, and the content's bottom margin can be read or set.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.photowonder.R;

public class XListViewFooter extends LinearLayout {
	private Context mContext;
	
	private View contentView;
	private View progressBar;
	private TextView hintText;
	
	private int footerTextId = 0;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setFooterText(int textId){
		footerTextId = textId;
	}
	
	/**
	 * Each call first hides the hint and the progress bar, so only the views chosen by the branch
	 * end up visible.
	 */
	public void setState(int state) 
	{
		hintText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.GONE);
		hintText.setVisibility(View.INVISIBLE);
		if (state == 1) 
		{
		    hintText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.gv);
		} 
		else if (state == 2) 
		{
			progressBar.setVisibility(View.VISIBLE);
		} 
		else if (state == 3)
		{
    			hintText.setVisibility(View.VISIBLE);
    			// A footerTextId of 0 means no custom text was set, so the built-in string is
    			// shown.
    			if(footerTextId == 0)
    				hintText.setText(R.string.gu);
    			else
    				hintText.setText(footerTextId);
		}
		else
        {
	        hintText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.gv);
        }
	}
	
	/**
	 * A negative height is ignored, and the margin keeps its previous value.
	 */
	public void setBottomMargin(int height) {
		if (height < 0)
		{
			return;
		}
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}
	
	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * Sets the content's height to zero while the footer view itself stays attached to the list.
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}
	
	private void initView(Context context) {
		mContext = context;
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.g9, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		contentView = moreView.findViewById(R.id.u4);
		progressBar = moreView.findViewById(R.id.u5);
		hintText = (TextView) moreView.findViewById(R.id.u6);
	}
}
