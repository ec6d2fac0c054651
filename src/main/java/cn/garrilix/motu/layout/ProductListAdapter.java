/*
 * Adapts a list of ProductInformation to rows showing an icon and a name, and supports reordering
 * them by drag. Reordering works on movedList, a working copy: resetMoved fills it from
 * productList, moveItem moves one entry within it, and commitMoved copies it back. getCount and
 * getView read productList the whole time. During a drag, getView hides the held row unless
 * holdVisible is set, and it slides neighbouring rows by height according to moveDirection. Icons
 * of built-in products with id 0 come from drawables, and all other icons go through the image
 * cache of the hosting activity, so the context must be a BaseWonderFragmentActivity.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.image.cache.CacheRequest;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;

import com.baidu.photowonder.R;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter{
	private Context mContext;
	private List<ProductInformation> productList;
	
	/**
	 * Working order used during a drag. It is empty until resetMoved runs, so calling moveItem
	 * before that fails on get.
	 */
	private List<ProductInformation> movedList= new ArrayList<ProductInformation>();
	
	/**
	 * The value -1 means no row is held, because no position matches it in getView.
	 */
	private int holdPosition=-1;
	private boolean isDragging= true; 
	private boolean holdVisible = false;
	
	/**
	 * The value -1 turns off sliding. With 1, rows after the held row slide up, and with 0, rows
	 * before it slide down.
	 */
	private int moveDirection = -1;
	/**
	 * Slide distance in pixels, which stays 0 until setHeight is called.
	 */
	private int height;
	
	@Override	
	public Object getItem(int position)	
	{	
		return getProduct(position);	
	}
	
	
	public ProductListAdapter(Context context, List<ProductInformation> products)
	{
		this.mContext = context;
		this.productList = products; 
	}
	
	/**
	 * Passing true keeps the held row drawn, and passing false makes getView hide its icon, name
	 * and cover.
	 */
	public void setHoldVisible(boolean hidden)
	{
		this.holdVisible = hidden;
	}
	
	public void setHoldPosition(int p) {
		this.holdPosition = p;
	}
	
	/**
	 * Inflates a new row on every call and ignores convertView, so a row never inherits visibility
	 * or animation state from an earlier position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View productView = inflater.inflate(R.layout.bd, parent, false);

		ImageView logoView = (ImageView) productView.findViewById(R.id.icon);
		TextView productNameTextView = (TextView) productView.findViewById(R.id.jk);
		ImageView coverView = (ImageView) productView.findViewById(R.id.jl);

		ProductInformation product = productList.get(position);
		productNameTextView.setText(product.mProductName);
		
		// Id 0 marks a built-in product whose icon is a bundled drawable chosen by its type. A
		// product with id 0 and any other type gets no icon set.
		if (product.mProductId == 0) {
			if(product.mProductType == ProductType.ACCESSORY){
				logoView.setImageResource(R.drawable.oo);
			}else if(product.mProductType == ProductType.STICKER){
				logoView.setImageResource(R.drawable.qx);
			}else if(product.mProductType == ProductType.TEXT){
				logoView.setImageResource(R.drawable.r0);
			}
		} else {
			String iconPath;
			
			CacheRequest cReq = new CacheRequest();
			
			// Some product types carry their icon URL directly, and for the rest the path is built
			// from type and id.
			if (product.mProductType.isKorea()) {
				 iconPath= product.mIconUrl;
			} else {
				iconPath = ProductUtils.getIconPath(product.mProductType, product.mProductId, 0);
			}
			
			cReq.url = iconPath;
			// The cache key is the URL's hash code written as a decimal string, so equal URLs
			// share a key.
			cReq.key = cReq.url.hashCode() + "";
			cReq.type = 0;
			cReq.localPath = cReq.url;
			
			logoView.setTag(cReq);
			
			((BaseWonderFragmentActivity)mContext).getImageCache().loadImage(iconPath, logoView, null, true);
		}
		
		if (isDragging)
		{
			Logger2.i("DragListBaseAdapter", "position == " + position);
			Logger2.i("DragListBaseAdapter", "holdPosition == " + holdPosition);
			if(position == holdPosition && !holdVisible)
			{
				logoView.setVisibility(View.INVISIBLE);
				productNameTextView.setVisibility(View.INVISIBLE);
				coverView.setVisibility(View.INVISIBLE);
			}
			// Example: with holdPosition 3, direction 1 and height 120, rows 4 and later animate
			// 120 pixels up while rows 0 to 2 stay put.
			if(moveDirection != -1){
				if (moveDirection == 1){
					if(position > holdPosition){		
						productView.startAnimation(createTranslateAnimation(0,-height));
					}			
				}else if(moveDirection == 0){
					if(position < holdPosition){	 			
						productView.startAnimation(createTranslateAnimation(0,height));				
					}		
				}
			}	
		}
        
		return productView;
	}
	
	/**
	 * Example with movedList [A,B,C,D]: moving 1 to 3 inserts B at index 4, giving [A,B,C,D,B],
	 * and then removes index 1, giving [A,C,D,B]. Moving 3 to 1 inserts D at index 1, giving
	 * [A,D,B,C,D], and then removes index 4, giving [A,D,B,C]. Equal positions leave the order
	 * unchanged.
	 */
	public void moveItem(int startPostion,int endPosition) 
	{
		ProductInformation product ;
		product = getMovedProduct(startPostion) ;
		Logger2.d("DragListBaseAdapter", "startPostion ==== " + startPostion);
		Logger2.d("DragListBaseAdapter", "endPosition ==== " + endPosition);
		// insert the copy first, then remove the original, whose index shifts when inserted before it
		if(startPostion < endPosition){ 			
			movedList.add(endPosition + 1, product); 			
			movedList.remove(startPostion);
		}else{   			
			movedList.add(endPosition,product);   			
			movedList.remove(startPostion + 1);  		
		} 
		isDragging = true;
	}


	
	public ProductInformation getMovedProduct(int position)
	{
		return movedList.get(position);
	}
			
	@Override
	public int getCount() {
		return productList.size();
	}

	public ProductInformation getProduct(int position)
	{
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Copies productList into movedList so that a drag starts from the current order.
	 */
	public void resetMoved()
	{
		movedList.clear();
		for (ProductInformation p : productList)
		{
			movedList.add(p);
		}
	}
	
	/**
	 * Refills productList in place, and because it is the list passed to the constructor, the
	 * caller's list is reordered too. The method does not notify observers itself.
	 */
	public void commitMoved()
	{
		productList.clear();
		for (ProductInformation p : movedList)
		{
			productList.add(p);
		}
	}
	
	public void setMoveDirection(int dir)
	{
		moveDirection = dir;
	}
	
	public void setHeight(int h) {
	    height = h;
    }

	/**
	 * Builds a 100 ms vertical slide from start to end pixels that holds its final position
	 * afterwards. The second setInterpolator call replaces the first, so the accelerate
	 * interpolator is the one that runs.
	 */
	public Animation createTranslateAnimation(int start,int end) {		
				
		TranslateAnimation mTranslateAnimation=new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.ABSOLUTE, start,
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.ABSOLUTE, end
				);
		mTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		mTranslateAnimation.setFillAfter(true);
		mTranslateAnimation.setDuration(100);
		mTranslateAnimation.setInterpolator(new AccelerateInterpolator());		
		return mTranslateAnimation; 		
	}
	
	
}
