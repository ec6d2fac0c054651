/*
 * A pull-down list header whose content starts at zero height, is aligned to the header's bottom
 * edge, and grows as setVisiableHeight is called. setState moves between three states: 0 shows the
 * arrow with the first hint, 1 rotates the arrow up with a second hint, and 2 replaces the arrow
 * with a progress bar and a third hint. The arrow's two rotations are built once in initView and
 * reused.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.photowonder.R;

public class XListViewHeader extends LinearLayout {
	private LinearLayout contentLayout;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintText;
	private int state = 0;
	
	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;
	
	/**
	 * The half turn that both arrow rotations use.
	 */
	private final int rotateAngle = 180;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		contentLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.g_, null);
		addView(contentLayout, lp);
		setGravity(Gravity.BOTTOM);
		
		arrowImage = (ImageView)findViewById(R.id.ua);
		hintText = (TextView)findViewById(R.id.u9);
		progressBar = (ProgressBar)findViewById(R.id.ub);
		
		// 初始化向上向下的动画
		rotateUpAnimation = new RotateAnimation(0.0f, -rotateAngle,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(180);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-rotateAngle, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(180);
		rotateDownAnimation.setFillAfter(true);
	}

	/**
	 * A call with the current state returns at once, so a running rotation is not restarted. Going
	 * from 1 to 0 rotates the arrow back down, and going from 2 to 0 only clears the arrow's
	 * animation.
	 */
	public void setState(int state) {
		if (state == this.state)
		{
			return;
		}
		
		// State 2 stops and hides the arrow and shows the progress bar, and every other state does
		// the reverse.
		if (state == 2) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		switch(state){
		case 0:
			if (this.state == 1)
			{
				arrowImage.startAnimation(rotateDownAnimation);
			}
			if (this.state == 2) {
				arrowImage.clearAnimation();
			}
			hintText.setText(R.string.qr);
			break;
		case 1:
			if (this.state != 1)
			{
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnimation);
				hintText.setText(R.string.qs);
			}
			break;
		case 2:
			hintText.setText(R.string.qq);
			break;
		default:
			break;
		}
		
		this.state = state;
	}
	
	/**
	 * A negative height is clamped to 0.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0)
		{
			height = 0;
		}
		LayoutParams lp = (LayoutParams)contentLayout.getLayoutParams();
		lp.height = height;
		contentLayout.setLayoutParams(lp);
	}
	
	/**
	 * Returns the laid-out height, which can lag behind a height just set until the next layout
	 * pass.
	 */
	public int getVisiableHeight() {
		return contentLayout.getHeight();
	}
}
