/*
 * Builds a share card: a grid of share targets, four per row, plus a button that switches between
 * the first four targets and all of them. createView inflates once, and bindViews wires the button
 * and the grid. Each switch reloads the list from ShareTargetFactory, resizes the grid to its row
 * count and hands the list to the adapter. Tapping a target checks storage and network, then
 * shareTo builds a bundle and starts the share screen for a result. Some entry types also log an
 * analytics event. Any change shareTo makes to shareText stays in the field for later taps.
 */
package cn.garrilix.motu.photonow.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.NetworkUtil;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.photonow.ResultPageActivity;
import cn.garrilix.motu.share.ShareChannelNames;
import cn.garrilix.motu.share.ShareTarget;
import cn.garrilix.motu.share.ShareTargetFactory;
import cn.garrilix.motu.storage.StorageUtils;

import com.baidu.photowonder.R;

import java.util.List;

public class ResultShareView extends ResultItem {
	private TextView titleView;
	private Button moreButton;
	private GridView gridView = null;

	private Uri shareUri = null;

	private String shareUrl = null;
	private String shareText = "";
	private String shareTitle = null;
	private String shareDesc = null;

	private ShareAdapter adapter;
	/**
	 * Holds the list shown in the grid; the item-click handler maps a position to a target through
	 * it. It is replaced on each switch.
	 */
	private List<ShareTarget> shareList;

	private int entryType;
	private Activity activity;
	private View rootView;
	private int clickedIndex;

	public ResultShareView(Activity activity, int entryType, Uri uri,
			String url, String shareText, String shareTitle, String shareDesc) {
		super(activity);
		shareUri = uri;
		this.entryType = entryType;
		shareUrl = url;
		this.shareText = shareText;
		this.shareTitle = shareTitle;
		this.shareDesc = shareDesc;
		this.activity = activity;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.es, null);
			titleView = (TextView) rootView.findViewById(R.id.py);
			moreButton = (Button) rootView.findViewById(R.id.px);
			gridView = (GridView) rootView.findViewById(R.id.q5);
			// A transparent selector stops the grid from drawing its default press highlight.
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			bindViews();
		}
		return rootView;
	}

	private void bindViews() {
		titleView.setText(R.string.ns);
		moreButton.setText(R.string.ll);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logEvent("结果页功能点击", "分享模块-更多");
				// The current mode is read from the button label. If the label shows "more", the
				// handler loads every target (-1) and changes the label. Otherwise it goes back to
				// four targets.
				if (moreButton.getText().toString().equals(activity.getResources().getString(
						R.string.ll))) {
					moreButton.setText(R.string.c7);
					shareList = loadShareList(-1);
				} else {
					moreButton.setText(R.string.ll);
					shareList = loadShareList(4);
				}
				// The grid has an explicit height, so it is resized for the new row count before
				// the adapter receives the list.
				updateGridHeight();
				adapter.setItems(shareList);
				adapter.notifyDataSetChanged();
			}
		});

		shareList = loadShareList(4);

		// 更新下部分享
		if (gridView != null) {

			updateGridHeight();
			adapter = new ShareAdapter(activity, shareList);
			gridView.setAdapter(adapter);
			// 设置Listener
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Low storage is checked before the network; either failure shows a toast and
					// stops the share.
					if (StorageUtils.isSdcardSpaceLow()) {
						ToastUtils.showLongRes(R.string.kb);
						return;
					} else if (!NetworkUtil.isNetworkAvailable(activity)) {
						ToastUtils.showLongRes(R.string.ii);
						return;
					}
					try {
						clickedIndex = position;
						ShareTarget target = shareList.get(position);
						shareTo(target, shareUri);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void updateGridHeight() {
		if (gridView != null) {
			int padding = (int) activity.getResources().getDimension(
					R.dimen.dr);
			int gridWidth = DisplayUtil.getWindowWidth(activity) - padding * 2;
			// Rows are the ceiling of size/4. For example, 6 targets give 6/4 = 1 plus 1 for the
			// remainder, so 2 rows. A null list gives height 0.
			int rowCount = shareList != null ? shareList.size() / 4 : 0;
			if (shareList != null && shareList.size() % 4 != 0) {
				rowCount++;
			}
			int itemWidth = (int) (gridWidth / 4f);
			// Example: window width 1080 and padding 30 give gridWidth 1020, itemWidth 255 and row
			// height 331 (from 331.5). Two rows then make the grid 662 pixels high.
			int itemHeight = (int) (itemWidth * 1.3f);
			gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight * rowCount));
		}
	}

	private List<ShareTarget> loadShareList(int limit) {
		List<ShareTarget> list = ShareTargetFactory.getTargets(activity);
		if (list == null) {
			return null;

		}
		// -1 means no limit. Otherwise entries are removed from the end until at most limit
		// remain, which keeps the first ones. A shorter list is left as it is.
		if (limit != -1) {
			while (list.size() > limit) {
				list.remove(list.size() - 1);
			}
		}
		return list;
	}

	private class ShareAdapter extends BaseAdapter {
		private List<ShareTarget> items = null;
		protected Context mContext;

		public ShareAdapter(Context content, List<ShareTarget> items) {
			mContext = content;
			this.items = items;
		}

		private void setItems(List<ShareTarget> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid shows nothing.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View view = convertView;

			// An out-of-range position or a null target returns convertView unchanged, which may
			// be null.
			if (items == null || position < 0 || position >= items.size()) {
				return view;
			}
			ShareTarget target = items.get(position);
			if (target == null) {
				return view;
			}
			// New cells are inflated, sized and given a holder once; recycled views reuse the
			// holder stored in their tag.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.fi, parent, false);
				ItemHolder holder = createHolder(view);
				styleHolder(holder);
				view.setTag(holder);
			}
			ItemHolder holder = (ItemHolder) view.getTag();
			holder.iconView.setImageResource(target.getIconResId());
			holder.nameText.setText(target.getTitleResId());
			return view;
		}

		protected void styleHolder(ItemHolder holder) {

			int padding = (int) activity.getResources().getDimension(
					R.dimen.dr);
			int gridWidth = DisplayUtil.getWindowWidth(activity) - padding * 2;
			ViewGroup.LayoutParams param = holder.container
					.getLayoutParams();
			int itemWidth = (int) (gridWidth / 4f);
			param.width = itemWidth;
			// Cells use a 1.2 ratio, while rows are given 1.3, which leaves vertical space. With
			// gridWidth 1020, a cell is 255 by 306, with side padding 31 (1020/32 = 31.875).
			param.height = (int) (itemWidth * 1.2f);
			int sidePadding = (int) (gridWidth / 32f);
			holder.container.setLayoutParams(param);
			holder.container.setPadding(sidePadding, 0, sidePadding, 0);
		}

		protected ItemHolder createHolder(View v) {
			ItemHolder holder = new ItemHolder();
			holder.container = (LinearLayout) v.findViewById(R.id.sm);
			holder.iconView = (ImageView) v.findViewById(R.id.sn);
			holder.nameText = (TextView) v.findViewById(R.id.so);
			return holder;
		}

		protected class ItemHolder {
			LinearLayout container;
			ImageView iconView;
			TextView nameText;
		}
	}

	private void shareTo(ShareTarget target, Uri shareUri) {

		Intent intent = new Intent(Intent.ACTION_VIEW, (Uri.parse("motulite://motu.baidu.com/send_share")));
		Bundle bundle = new Bundle();
		// ShareURI is added only when a Uri exists, and shareUrl only when it is non-empty.
		if (shareUri != null) {
			bundle.putString("ShareURI", shareUri.toString());
		}
	

		String url = shareUrl;
		if (!TextUtils.isEmpty(url)) {
			bundle.putString("shareUrl", url);
		}
		// In Java, && binds tighter than ||. The branch therefore runs for entry type 5, or for a
		// save-share source when the title is non-null.
		if ((entryType == 5)
				|| (ResultPageActivity.isSaveShareSource(entryType))
				&& (shareTitle != null)) {
			bundle.putInt("ShareType", 4);
			bundle.putString("shareTitle", shareTitle);
			bundle.putString("shareDesc", shareDesc);
			if (!TextUtils.isEmpty(shareText)) {
				// The URL is appended only when it is not already in the text. For example, "Nice"
				// with url "u" becomes "Nice u ", and a later tap leaves it unchanged because of
				// the contains check.
				if (!TextUtils.isEmpty(url) && !shareText.contains(url))
					shareText = shareText + " " + url + " ";
			} else {
				shareText = url + " ";
			}
		}
		bundle.putString("ShareText", shareText);
		bundle.putBoolean("full_screen", true);
		bundle.putInt("ShareID", target.getShareId());
		intent.putExtras(bundle);
		// The share screen starts with request code 100.
		activity.startActivityForResult(intent, 100);
		// Only entry types 1, 2 and 5 log an event, labelled with the channel name for the
		// target's share id.
		if (entryType == 1) {
			UmengCount.onEvent(activity, "新美化分享点击",
					ShareChannelNames.getChannelName(target.getShareId()));
		} else if (entryType == 2) {
			UmengCount.onEvent(activity, "新拼图分享点击",
					ShareChannelNames.getChannelName(target.getShareId()));
		} else if (entryType == 5) {
			UmengCount.onEvent(activity, "本地广告分享点击",
					ShareChannelNames.getChannelName(target.getShareId()));
		}
	}
}
