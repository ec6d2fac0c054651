/*
 * Backs a list of makeup effects in which each row is a RelativeLayout wrapping one centered
 * ImageView. The ImageView's background is a bitmap decoded from an asset named by the effect's
 * label, and its selected state marks the one position held in selectedIndex. Recycled rows are
 * found again by looking up the ImageView by its id, so every new row has to give the ImageView
 * that id. release() frees each item and empties the list, so it belongs at the end of the
 * adapter's use.
 */
package cn.garrilix.motu.adapter2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.motu.effectlib.MakeupEffectItem;

import com.baidu.photowonder.R;

import java.util.ArrayList;

public class EffectListAdapter extends BaseAdapter {
    private ArrayList<MakeupEffectItem> effects;
    /**
     * Starts at 0, so the first effect shows as selected until setSelectedIndex is called. A row
     * picks up a new value only when getView runs for it again.
     */
    private int selectedIndex = 0;
    private Context mContext;
    
    /**
     * Both layout param objects are built once in the constructor and shared by every row this
     * adapter creates.
     */
    private RelativeLayout.LayoutParams imageLayoutParams;
    private AbsListView.LayoutParams itemLayoutParams;

    @Override
    public Object getItem(int position) {
        return getEffect(position);
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    public EffectListAdapter(Context context, ArrayList<MakeupEffectItem> effectItems){
        mContext = context;
        // The caller's list is kept by reference, so release() empties the caller's list as well.
        effects = effectItems;

        itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.MATCH_PARENT);

        // The image is a square with sides of R.dimen.k1 pixels, centered in its row, with
        // R.dimen.jw pixels of margin on the left and right.
        imageLayoutParams = new RelativeLayout.LayoutParams(
                mContext.getResources().getDimensionPixelSize(R.dimen.k1),
                mContext.getResources().getDimensionPixelSize(R.dimen.k1));
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageLayoutParams.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.jw), 0,
                mContext.getResources().getDimensionPixelSize(R.dimen.jw), 0);
    }

    @Override
	public int getCount() {
		return effects.size();
	}

    public MakeupEffectItem getEffect(int position){
        return effects.get(position);
    }

    @Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across changes to the list.
		return position;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ImageView image ;
    	MakeupEffectItem item = getEffect(position);

        // A recycled RelativeLayout already holds the ImageView, so only the per-position state
        // below is reapplied.
        if(convertView!=null && convertView instanceof RelativeLayout) {
            image = (ImageView) convertView.findViewById(com.facebook.ads.R.id.image);
        }else{
        	RelativeLayout result = new RelativeLayout(mContext);
        	result.setLayoutParams(itemLayoutParams);
        	
        	image = new ImageView(mContext);
        	image.setImageResource(R.drawable.dy);
        	image.setLayoutParams(imageLayoutParams);
        	image.setId(com.facebook.ads.R.id.image);

        	result.addView(image);

        	convertView = result;
        }
    	
    	// The background is set on every call, so a recycled row never keeps the previous effect's
    	// bitmap. The asset is decoded again on each bind.
    	image.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.decodeAsset(mContext, item.getLabel())));
    	// False is set explicitly because a recycled row may still carry true from the position it
    	// showed before.
    	if(position == selectedIndex) {
    		image.setSelected(true);
    	}else{
    		image.setSelected(false);
    	}

    	// The tag carries the effect itself, so code holding only the row view can recover the
    	// item without its position.
    	convertView.setTag(getEffect(position));

        return convertView;
    }

    public void release() {
        if(effects!=null) {
            for (MakeupEffectItem item : effects) {
                if(item!=null) {
                    item.release();
                }
            }
            effects.clear();
            effects = null;
        }
    }
    
    public void setSelectedIndex(int index) {
    	this.selectedIndex = index;
    }
}
