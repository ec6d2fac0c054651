/*
 * Grid adapter that builds its effect entries and icons from a two-level array resource: the outer
 * typed array lists one array resource per item, and each inner array gives an EffectEntry and, at
 * index 0, its icon. The constructor fills both lists once, and getView then only binds them by
 * position. Item views are reused through an EffectViewHolder kept in each view's tag. Failures in
 * getView are printed and passed to CrashHandler together with the editor.
 */
package cn.garrilix.motu.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.motu.effectlib.EffectEntry;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.photowonder.CrashHandler;

import com.baidu.photowonder.R;

import java.util.ArrayList;
import java.util.List;

public class EffectGridAdapter extends BaseAdapter {

	protected Context mContext;
	protected TypedArray iconArray;
	protected int itemCount;
	protected List<Drawable> iconDrawables;
	protected EffectEntry[] effectItems;
	protected int selectedPosition = 0;
	protected ImageEditor screenControl = null;

	public EffectGridAdapter(Context context, int iconArrayResId,ImageEditor screenControl) {
		mContext = context;
		this.screenControl = screenControl;

		// 加载图标
		iconArray = mContext.getResources().obtainTypedArray(iconArrayResId);
		// The outer array's length fixes the item count, the size of effectItems and the result of
		// getCount.
		itemCount = iconArray.length();

		iconDrawables = new ArrayList<Drawable>();
		effectItems = new EffectEntry[itemCount];
		loadIcons();
		// Recycled only after loadIcons, which still reads resource ids from iconArray.
		iconArray.recycle();
	}

	protected void loadIcons() {
		final Resources resources = mContext.getResources();

		for (int i = 0; i < itemCount; ++i) {
			final TypedArray item = resources.obtainTypedArray(iconArray
					.getResourceId(i, 0));
			effectItems[i] = new EffectEntry(item);
			// 图标
			final Drawable ico = item.getDrawable(0);
			// Bounds match the intrinsic size, so a 96x96 icon gets bounds (0, 0, 96, 96).
			ico.setBounds(0, 0, ico.getIntrinsicWidth(),
					ico.getIntrinsicHeight());
			iconDrawables.add(ico);

			item.recycle();
		}
	}

	public int getCount() {
		return itemCount;
	}

	public Object getItem(int position) {
		return effectItems[position];
	}

	public long getItemId(int position) {
		return position;
	}

	// 获取Layout，子类可重写
	protected int getItemLayoutId() {
		return R.layout.cd;
	}

	public void setSelectedItem(int position) {
		selectedPosition = position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			EffectViewHolder holder;

			// A new view is inflated unattached to the parent and gets a fresh holder in its tag;
			// a recycled view reuses the holder already stored there.
			if (convertView == null) {
				convertView = inflater.inflate(getItemLayoutId(), parent,
						false);
				holder = new EffectViewHolder(mContext, convertView);
				convertView.setTag(holder);
			} else {
				holder = (EffectViewHolder) convertView.getTag();
			}

			holder.bindItem(effectItems[position],
					iconDrawables.get(position));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CrashHandler.reportCrash(screenControl);
		}catch(Exception e){
			e.printStackTrace();
			CrashHandler.reportCrash(screenControl);
		}

		return convertView;
	}

	/**
	 * 内部类，列表项的ViewHolder
	 */
	static class EffectViewHolder {
		private Context context;
		private TextView titleView;
		private ImageView iconView;
		private ImageView badgeView;
		private ImageView chargeView;

		public EffectViewHolder(Context context, View convertView) {
			this.context = context;
			titleView = (TextView) convertView
					.findViewById(com.facebook.ads.R.id.text);
			iconView = (ImageView) convertView.findViewById(R.id.mj);
			badgeView = (ImageView) convertView.findViewById(R.id.ml);
			chargeView = (ImageView) convertView.findViewById(R.id.mk);
		}

		public void bindItem(EffectEntry entry, Drawable icon) {
			// A null entry leaves the view showing what it bound before; otherwise both marks are
			// reset first, so a recycled view does not keep the previous item's charge mark.
			if (entry != null) {
				// 不显示徽标
				badgeView.setVisibility(View.INVISIBLE);
				// 不显示收费标志
				chargeView.setVisibility(View.INVISIBLE);
				// 处理文字部分
				titleView.setText(entry.getTitle());
				titleView.setHint(entry.getClassName());
				titleView.setTag(entry.getTag());
				// 处理图片部分
				iconView.setImageDrawable(icon);
				// The charge mark is shown only while the entry is locked.
				if (entry.isLocked(context))
					chargeView.setVisibility(View.VISIBLE);
			}
		}
	}
}
