/*
 * Runs the sticker-adding editing mode. Entering it puts the screen control into crop mode with a
 * bubble bar, inflates a strip of product thumbnails with an icon banner above it, and starts
 * LoadTask. When loading finishes, LoadTask builds the icon and strip adapters, wires strip clicks
 * and preselects an entry. The strip adapter maps each position to the shop entry, the recent set,
 * a product or the sort entry, and it decides which icons the banner shows. Tapping an icon calls
 * onSelected, which adds the bitmap as a screen control and records it as recent. onOk merges the
 * controls through the parent and reports the queued usage labels.
 */
package cn.garrilix.motu.effectlib;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.ExifUtils;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.download.crypto.DesCipher;
import cn.garrilix.motu.image.DecorationIconAdapter;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.image.ScaleRotateControl;
import cn.garrilix.motu.image.cache.CacheRequest;
import cn.garrilix.motu.image.cache.ImageCache;
import cn.garrilix.motu.image.cache.ImageLoader;
import cn.garrilix.motu.layout.BottomItemLayout;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.material.model.AccessoryInfo;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.model.ProductManager;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.RecentAccessoryStore;
import cn.garrilix.motu.photowonder.PhotoWonder;

import com.baidu.photowonder.R;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.thirdsrc.bannerview.BannerView;

import java.util.ArrayList;
import java.util.List;

public class AddingDecorationEffect extends AddingEffect implements DecorationIconAdapter.OnIconClickListener, ImageEditor.ControlListener, BannerView.ScrollBoundsNotify {
	/**
	 * Whether the banner or options panel for the selected strip entry should be open. A repeat
	 * tap on the same entry toggles it, onHit and onSelected clear it, and getView reads it to
	 * decide what to show.
	 */
	private boolean iconsVisible;
	private LinearLayout optionsLayout;
	private DecorationListAdapter listAdapter;
	private DecorationIconAdapter iconAdapter;
	private HorizontalListView listView;
	private BannerView bannerView;
	/**
	 * Passed to findPositionById after loading, so it holds a product id, not a strip position; 0
	 * means select the first entry instead.
	 */
	private int initialPosition;
	/**
	 * Set by goBack so that the next showBanner passes true to resetPosition; showBanner then
	 * clears it.
	 */
	private boolean needsRefresh;
	private ProductManager materialModel;
	/**
	 * Loader for the banner's icons, created once by initCache and shared by every
	 * DecorationIconAdapter built in LoadTask.
	 */
	private ImageLoader imageCache = null;

	protected int placeholderRes = R.drawable.sd;

	public AddingDecorationEffect(EditLayoutController controller) {
		super(controller);
		initCache();
	}

	/**
	 * Builds the icon loader on first call only. It uses 0.04 as the memory-cache fraction and the
	 * placeholderRes bitmap as the loading image. If decoding the placeholder throws or runs out
	 * of memory, bmp stays null and the loader is given null.
	 */
	private void initCache() {
		if (imageCache == null) {
			imageCache = new ImageLoader(getActivity(), 0);
			ImageCache.CacheParams param = new ImageCache.CacheParams(getActivity(), "");
			param.setMemCacheSizePercent(0.04f);
			Bitmap bmp = null;
			try {
				bmp = BitmapFactory.decodeResource(getActivity().getResources(), placeholderRes);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			imageCache.setLoadingImage(bmp);
			imageCache.addImageCache(null, param);
		}
	}

	private String mMaterialTypeReport;

	@Override
	public void perform() {
		// Zeroing the tip resource before super.perform() makes the parent skip its start-up toast
		// for this mode.
		this.defaultTipRes = 0;
		super.perform();
		mMaterialTypeReport = null;
		setupViews();
		this.initialPosition = 0;
		// setupViews must run first because onPostExecute binds adapters to listView and
		// bannerView.
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void perform(String materialTypeReport, int position) {
		this.defaultTipRes = 0;
		super.perform(materialTypeReport, position);
		mMaterialTypeReport = materialTypeReport;
		setupViews();
		this.initialPosition = position;
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void updateView(String materialTypeReport, int position) {
		super.updateView(materialTypeReport, position);
		mMaterialTypeReport = materialTypeReport;
		// -1 keeps the id preselected on an earlier call.
		if (position != -1)
			initialPosition = position;
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Prepares the ground image and screen control for placing stickers, then inflates the strip,
	 * banner and options panel and adds them as the menu.
	 */
	private void setupViews() {
		setNewStateBack();
		getGroundImage().setTranslatable(true);
		getGroundImage().setScalable(true);
		getScreenControl().setCropMode(true);
		getScreenControl().clearControlList();
		getScreenControl().createBubbleBar();
		getScreenControl().resetSelection();
		getScreenControl().setControlListener(this);

		// A fresh list drops labels queued earlier; onSelected appends to it and onOk reports and
		// reads it.
		UmengCount.pendingLabels = new ArrayList<String>();

		DesCipher.initKey(getLayoutController().getActivity());

		// The dirty flag makes only the first onSelected after entering the mode show the hint
		// toast.
		getLayoutController().dirty = true;

		View decoRoot = LayoutInflater.from(getActivity()).inflate(R.layout.b9, null);
		optionsLayout = (LinearLayout) decoRoot.findViewById(R.id.j3);
		bannerView = (BannerView) decoRoot.findViewById(R.id.j2);
		listView = (HorizontalListView) decoRoot.findViewById(R.id.j1);
		bannerView.setScrollBoundsNotify(this);

		addMenuLayout(decoRoot);
	}

	@Override
	public boolean onOk() {
		// The parent returns false when no control was placed. Queued labels are reported either
		// way, but crop mode is turned off and the usage event sent only on success.
		boolean success = super.onOk();
		if (mMaterialTypeReport != null) {
			UmengCount
					.onEvent(getActivity(), "素材中心-各类素材用一用", "完成量" + mMaterialTypeReport);
		}
		if (UmengCount.pendingLabels != null) {
			for (String label : UmengCount.pendingLabels)
				UmengCount.onEvent(mContext, "素材之贴纸", label);
		}
		if (success) {
			getScreenControl().setCropMode(false);
			UmengCount.onEvent(mContext, "美化场景-使用素材次数", "装饰-贴纸使用素材");
		}
		return success;
	}
	
	@Override
	public boolean onCancel() {
		getScreenControl().setCropMode(false);
		return super.onCancel();
	}

	@Override
	public void onHit(int pointerId) {
		hideBanner();
		optionsLayout.setVisibility(View.INVISIBLE);
		iconsVisible = false;
	}

	@Override
	public void onBubbleAdded(ScaleRotateControl c) {
	}

	@Override
	public void onControlAdded(ImageControl c) {
	}

	@Override
	public void back() {
		listAdapter.goBack();
	}

	@Override
	public void moveForward() {
		listAdapter.moveForward();
	}

	private void showBanner() {
		if (bannerView != null) {
			if (imageCache != null){
				// The icon cache is cleared and flushed each time the banner opens.
				imageCache.clearCache();
				imageCache.flush();
			}
			bannerView.setVisibility(View.VISIBLE);
			bannerView.resetPosition(needsRefresh);
			needsRefresh = false;
		}
	}

	private void hideBanner() {
		if (bannerView != null) {
			bannerView.setVisibility(View.INVISIBLE);
		}
	}

	private void openSortPage() {
		UmengCount.onEvent(getLayoutController().getActivity(),
				"素材中心-排序功能使用", "素材中心-排序功能使用");
		((PhotoWonder) getActivity()).openDecorationSort();
	}

	/**
	 * Marks the decoration "new" state as seen, clears the badge on the bottom menu item and opens
	 * that item's menu. Any exception is only logged.
	 */
	@Override
	protected void setNewStateBack() {
		try {
			AppSettings.setDecorationNewShowed(true);
			if (AppSettings.isDecorationNewShowed()) {
				((BottomItemLayout) getLayoutController().getBottomMenu().findViewById(
						R.id.h3)).setNew(false);
			}
			getLayoutController().showMenuList(
					getLayoutController().getBottomMenu().findViewById(R.id.h3));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example, with 3 products the count is 6: 0 is the shop, 1 is recent, 2 to 4 are products
	 * and 5 is the sort entry.
	 */
	class DecorationListAdapter extends BaseAdapter {

		// products start after the sticker shop entry and the recent entry
		private int stickerPosition = 0;
		private int recentPosition = 1;
		/**
		 * The previously selected position. onItemSelected compares it with selectedIndex to tell
		 * a repeat tap, which toggles the banner, from a new selection, which loads icons.
		 */
		private int lastSelected = -1;
		private int selectedIndex = -1;
		private int footerPosition;
		private List<ProductInformation> products;
		private ProductInformation recentProduct;

		public DecorationListAdapter(ProductManager materialModel) {
			products = materialModel.getProductList();
			if (products == null)
				products = new ArrayList<ProductInformation>();
			recentProduct = materialModel.getDefaultProduct();
			if (recentProduct == null)
				recentProduct = new ProductInformation();
			// The sort entry sits right after the last product.
			footerPosition = 2 + products.size();
		}

		/**
		 * Prefers the recent entry when it has icons, otherwise the first product at position 2.
		 * If neither exists, selectedIndex keeps its value (-1 at first) and nothing is
		 * highlighted.
		 */
		public void selectFirstItem() {
			iconsVisible = true;
			if (recentProduct.mIconList != null) {
				selectedIndex = recentPosition;
				iconAdapter.setData(recentProduct, DecorationIconAdapter.ShowType.RECENT);
			} else {
				if (products.size() > 0) {
					selectedIndex = stickerPosition + 2;
					iconAdapter.setData(products.get(0), DecorationIconAdapter.ShowType.DOWNLOAD);
				}
			}
			lastSelected = selectedIndex;
			notifyDataSetChanged();
		}

		/**
		 * selectedIndex changes even for the shop and sort entries, but lastSelected does not, so
		 * the next tap on a real entry still counts as new.
		 */
		public void onItemSelected(View itemView, int position) {
			selectedIndex = position;
			optionsLayout.setVisibility(View.INVISIBLE);

			if (position == stickerPosition) {
				((PhotoWonder) getActivity()).openMaterialSecondary(ProductType.STICKER);
			} else if (position == footerPosition) {
				openSortPage();
			} else {
				if (selectedIndex != lastSelected) {
					if (position == recentPosition) {
						// If the recent set has no icons, the banner keeps its old data and
						// getView opens the options panel instead.
						if (recentProduct.mIconList != null) {
							iconAdapter.setData(recentProduct, DecorationIconAdapter.ShowType.RECENT);
						}
					} else {
						// The product is read from the tag that getView set on this item view, not
						// from the list.
						ProductInformation selectedProduct = (ProductInformation) itemView.getTag(R.id.l);
						iconAdapter.setData(selectedProduct, DecorationIconAdapter.ShowType.DOWNLOAD);
					}
					iconsVisible = true;
				} else {
					iconsVisible = !iconsVisible;
				}

				lastSelected = selectedIndex;
				hideBanner();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// The count is the products plus the shop, recent and sort entries.
			return products.size() + 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			return getItemName(position);
		}

		/**
		 * Takes an index into products, not a strip position. In getView the returned path serves
		 * as URL, local path and source of the cache key.
		 */
		public String getItemName(int position) {
			ProductInformation product = products.get(position);
			return product.getResourcePath();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());

			if (view == null) {
				view = inflater.inflate(R.layout.b_, parent, false);
			}

			ImageView frameView = (ImageView) view.findViewById(R.id.j5);
			frameView.setScaleType(ImageView.ScaleType.CENTER);
			ImageView badgeView = (ImageView) view.findViewById(R.id.j4);
			badgeView.setVisibility(View.INVISIBLE);

			if (position == selectedIndex) {
				frameView.setSelected(true);
			} else {
				frameView.setSelected(false);
			}

			if (position == stickerPosition) {
				if (AppSettings.hasOwnedAccessoryProducts())
					frameView.setImageResource(R.drawable.nt);
				else
					frameView.setImageResource(R.drawable.eh);
			} else if (position == recentPosition) {
				frameView.setImageResource(R.drawable.e6);
				view.setTag(R.id.l, recentProduct);
				if (selectedIndex == recentPosition && iconsVisible) {
					if (recentProduct.mIconList == null)
						optionsLayout.setVisibility(View.VISIBLE);
					else
						showBanner();
				}
			} else if (position == footerPosition) {
				frameView.setImageResource(R.drawable.e_);
			} else {
				int productIndex = toProductIndex(position);
				ProductInformation product = products.get(productIndex);
				view.setTag(R.id.l, product);
				if (selectedIndex == position && iconsVisible)
					showBanner();
				// Product id 0 gets a fixed drawable. Other products get their thumbnail from the
				// activity's image cache and a badge while selected.
				if (product.mProductId == 0) {
					frameView.setImageResource(R.drawable.e9);
				} else {
					frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					if (selectedIndex == position) {
						badgeView.setVisibility(View.VISIBLE);
					} else {
						badgeView.setVisibility(View.INVISIBLE);
					}
					CacheRequest r = new CacheRequest();
					r.url = getItemName(productIndex);
					// The key is the decimal text of the path's hashCode.
					r.key = "" + getItemName(productIndex).hashCode();
					r.type = 0;
					r.localPath = getItemName(productIndex);
					frameView.setTag(r);
					((PhotoWonder)getActivity()).getImageCache().loadImage(getItemName(productIndex), frameView, r.localPath, true);
				}
			}

			return view;
		}

		/**
		 * Before the footer, the two leading entries are subtracted, so position 4 maps to index
		 * 2. Positions past the footer also skip the footer itself.
		 */
		private int toProductIndex(int position) {
			return position >= footerPosition ? position - 1 - 2
					: position - 2;
		}

		/**
		 * Returns the strip position (index + 2) of the first product with that id, or -1. For
		 * example, a match at index 1 returns 3.
		 */
		private int findPositionById(int productId) {
			int i = 0;
			for (ProductInformation product : products) {
				if (product.mProductId == productId)
					return i + 2;
				i++;
			}
			return -1;
		}

		/**
		 * Steps the selection one entry left, stopping at the recent entry. For example, from 2 it
		 * moves to 1; if the recent set has no icons, it goes back to 2 and returns without
		 * updating anything.
		 */
		private void goBack() {
			selectedIndex--;

			if (selectedIndex <= 1) {
				selectedIndex = 1;
				if (recentProduct.mIconList != null) {
					iconAdapter.setData(recentProduct, DecorationIconAdapter.ShowType.RECENT);
				} else {
					selectedIndex++;
					return;
				}
			} else {
				iconAdapter.setData(products.get(selectedIndex - 2),
						DecorationIconAdapter.ShowType.DOWNLOAD);
			}

			listView.setSelection(selectedIndex);
			lastSelected = selectedIndex;
			needsRefresh = true;
			notifyDataSetChanged();
		}

		/**
		 * Steps right, to at least position 2, capped at the last product. For example, with 3
		 * products (footer 5), a step from 4 goes to 5 and is capped back to 4; at the cap nothing
		 * else is refreshed.
		 */
		private void moveForward() {
			selectedIndex++;
			if (selectedIndex < 2)
				selectedIndex = 2;

			if (selectedIndex >= footerPosition) {
				selectedIndex = footerPosition - 1;
			} else {
				iconAdapter.setData(products.get(selectedIndex - 2),
						DecorationIconAdapter.ShowType.DOWNLOAD);
				listView.setSelection(selectedIndex);
				lastSelected = selectedIndex;
				notifyDataSetChanged();
			}
		}

		/**
		 * Expects a product position of at least 2, as returned by findPositionById.
		 */
		private void selectPosition(int position) {
			iconsVisible = true;
			selectedIndex = position;
			lastSelected = selectedIndex;
			iconAdapter.setData(products.get(position - 2),
					DecorationIconAdapter.ShowType.DOWNLOAD);
			listView.setSelection(position);
			notifyDataSetChanged();
		}

		/**
		 * Rebuilds the recent set from the manager so that newly used stickers appear. The banner
		 * data is not reloaded here.
		 */
		private void refreshRecent() {
			if (materialModel != null)
				recentProduct = materialModel.createDefaultProduct();
		}
	}

	/**
	 * onPreExecute runs on the UI thread and creates a fresh ProductManager and progress dialog.
	 * doInBackground loads products on the pool thread, and onPostExecute replaces both adapters.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mDialog;

		@Override
		protected Void doInBackground(Void... params) {
			materialModel.loadProducts();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mDialog != null)
				mDialog.dismiss();
			iconAdapter = new DecorationIconAdapter(getActivity(), imageCache);
			iconAdapter.setListener(AddingDecorationEffect.this);
			bannerView.setAdapter(iconAdapter);
			bannerView.refresh();

			listAdapter = new DecorationListAdapter(materialModel);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					listAdapter.onItemSelected(view, position);
				}
			});

			// When the requested id is not found, position is -1 and no entry is selected.
			if (initialPosition == 0) {
				listAdapter.selectFirstItem();
			} else {
				int position = listAdapter.findPositionById(initialPosition);
				if (position > 0) {
					listAdapter.selectPosition(position);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			materialModel = new ProductManager(getActivity());
			mDialog = ProgressDialog
					.show(getLayoutController().getActivity(), null, getLayoutController()
							.getActivity().getString(R.string.iy));
		}
	}

	@Override
	public void onShowControls() {
	}

	@Override
	public void onHideControls() {
	}

	@Override
	public void onSelected(String filePath, boolean isDownload) {
		if (UmengCount.pendingLabels != null)
			if (isDownload)
				UmengCount.pendingLabels.add(filePath);
			else
				UmengCount.pendingLabels.add(UmengCount
						.getParentAndFileName(filePath));
		getScreenControl().addBitmapControl(
				ExifUtils.loadBitmap(getLayoutController().getActivity(), filePath, isDownload));
		RecentAccessoryStore.addRecent(new AccessoryInfo(filePath, isDownload), true);
		// iconAdapter and listAdapter are assigned together in onPostExecute, so a non-null
		// iconAdapter means listAdapter exists.
		if (iconAdapter != null)
			listAdapter.refreshRecent();

		if (getLayoutController().dirty) {
			getLayoutController().dirty = false;
			ToastUtils.showShortRes(R.string.bj);
		}
		hideBanner();
		this.iconsVisible = false;
	}
}
