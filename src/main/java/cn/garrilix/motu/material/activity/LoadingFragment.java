/*
 * Gives material fragments a loading indicator and an empty view found in contentView, plus a
 * retry button that calls refresh(), which does nothing here so subclasses supply the reload.
 * initLoadingViews must run after contentView exists and before setLoading, because setLoading
 * reads loadingView.
 */
package cn.garrilix.motu.material.activity;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.photowonder.R;

public class LoadingFragment extends BaseMaterialFragment{
	
	protected boolean showLoading = true;
	protected boolean fromEdit;
	protected View loadingView;
	protected View emptyView;
	
	/**
	 * The loading view starts invisible, so it keeps its layout space, and the empty view starts
	 * gone.
	 */
	protected void initLoadingViews() {
		loadingView = contentView.findViewById(R.id.lh);
		loadingView.setVisibility(View.INVISIBLE);
		
		emptyView = contentView.findViewById(R.id.ld);
		emptyView.setVisibility(View.GONE);

		((Button) contentView.findViewById(R.id.lg)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					refresh();
				}
			});
	}
	
	public void refresh(){
		
	}
	
	/**
	 * Showing starts the frame animation on the image inside loadingView. Hiding stops that
	 * animation first and then removes the view from layout with GONE.
	 */
	public void setLoading(boolean isLoading) {
		if (isLoading) {
			
			loadingView.setVisibility(View.VISIBLE);
			
			ImageView imageView = (ImageView) loadingView.findViewById(R.id.li);
			AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
			if(frameAnimation != null){
				imageView.setImageDrawable(frameAnimation);
				frameAnimation.start();
			}
		} else {
			ImageView imageView = (ImageView) loadingView.findViewById(R.id.li);
			AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
			if(frameAnimation != null){
				frameAnimation.stop();
			}
			loadingView.setVisibility(View.GONE);
		}
	}
}
