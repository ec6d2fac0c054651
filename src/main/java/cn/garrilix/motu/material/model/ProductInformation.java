/*
 * Holds one material item: its id, type, display text, image and package URLs, pay flags and a
 * purchase or download state. An instance is built from a server JSON object, from a
 * language-keyed package description, or bare with id -10, which isEmpty treats as a placeholder.
 * The state drives the query helpers isPayRequired, isQueryLoading, canDownload and
 * isDownloadSuccess, and openProduct turns the item into an Intent for the next screen. Instances
 * sort by last-modified time but are equal by product id alone, and the class is Serializable so
 * it can travel as an Intent extra.
 */
package cn.garrilix.motu.material.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.lib.IntentLauncher;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.collage.model.CollageTemplate;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.incentiveadvertisment.AdShowStrategy;
import cn.garrilix.motu.material.activity.MaterialSecondaryActivity;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import com.baidu.photowonder.R;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品信息的实体类
 *
 */
public class ProductInformation implements Serializable, Comparable {
	private static final long serialVersionUID = -231733323960087908L;
	
	/**
	 * 本地默认的产品ID为负
	 */
	public int mProductId = -10;

	/**
	 * Filled from the "google_play_id" key only in the decoration and frame branches of parseJson;
	 * stays empty for other types.
	 */
	public String mGoogleId = "";
	
	/**
	 * Resolved from a numeric type id through ProductUtils.getTypeById; openProduct and parseJson
	 * dereference it without a null check.
	 */
	public ProductType mProductType;

	/**
	 * Created only for decoration types in parseJson; null on every other path.
	 */
	public AuthorInformation mAuthor;

	/**
	 * Set from the JSON "amount" for decorations, and recounted by ProductManager from assets,
	 * downloaded files or the recent-accessory store.
	 */
	public int itemAmount;

	/**
	 * The JSON "size" integer turned into text, so a missing key gives "0".
	 */
	public String itemSize;

	/**
	 * Holds different shapes depending on the source: a String[] of asset names, a List of path
	 * Strings, a List<File> or a List<AccessoryInfo>. Readers must check the runtime type before
	 * casting.
	 */
	public Object mIconList;

	public String mProductName;

	public String mDescription;

	/**
	 * 产品是否免费，不是免费的产品需要给用户进行支付
	 */
	public boolean mIsFree;
	
	/**
	 * 是否热门推荐
	 */
	public boolean mIsHot;

	/**
	 * The JSON baseurl joined to "icon"; TextBubble reuses it as a local or asset path.
	 */
	public String mIconUrl;

	/**
	 * For decorations, slot 0 holds the page image and slots 1 to n hold the thumbs; every other
	 * parsed type stores a single rendering image.
	 */
	public String[] mThumbUrls;
	
	/**
	 * Filled only for decorations, from the "small" array.
	 */
	public String[] mIconUrls = new String[4]; //最多抓取四张图片

	/**
	 * Prefixed with baseurl in every parseJson branch. For frames and single items it falls back
	 * to "imgurl" when "zipurl" is empty.
	 */
	public String mZipUrl;

	/**
	 * Set only for paid items when DeviceUtils.isChinaRegion is true and AppConfig.IS_GOOGLE_PLAY
	 * is false, as the yuan sign followed by "price_zh".
	 */
	public String mPrice;

	/**
	 * Zero means no known time. It is only read here, by compareLastModified and toString.
	 */
	public long mLastModified;
 
	
	/**
	 * ProductState标志着产品的状态
	 */
	public static enum ProductState {
		/**
		 * 0 没有选择
		 */
		NOT_CHOOSE(0),
		/**
		 * 1 后台中返回了，支付了，已下载完后
		 */
		DOWNLOAD_SUCCESS(1),

		/**
		 * 2 后台中返回了，支付了，下载失败
		 */
		DOWNLOAD_FAILED(2),

		/**
		 * 3 后台中返回了，支付了，正在下载
		 */
		DOWNLOADING(3),

		/**
		 * 4 返回了，支付了
		 */
		HAS_PAY(4),

		/**
		 * 5 返回了，没有付款
		 */
		NEED_PAY(5),

		/**
		 * 6 正在查询是否收费
		 */
		QUERY_LOADING(6),
		/**
		 * 7 查询是否收费失败
		 */
		QUERY_FAILED(7),

		/**
		 * 8 正在扣费
		 */
		PAYING(8);

		;

		/**
		 * Numeric code carried by each constant, equal to its position in the list above.
		 */
		private int val;

		ProductState(int val) {
			this.val = val;
		}

		public int getValue() {
			return val;
		}
	};

	/**
	 * product state
	 */
	public ProductState mState = ProductState.DOWNLOAD_FAILED;

	/**
	 * Starts true; TextBubble clears it when its TextModel has no file name.
	 */
	private boolean mInitialized = true;

	/**
	 * 表示是否该产品已经下载过了
	 */
	private boolean mIsDownload = false;
	/**
	 * 是否是asset中的素材
	 */
	private boolean mIsAssetType = false;

	/**
	 * 是否在商店显示
	 */
	private boolean mIsShowInMaterialCenter = true;

	/**
	 * After parseJson this is true only when the JSON flags the item as new and AppSettings still
	 * reports the new status as pending for this id.
	 */
	public boolean mIsNew = false;

	/**
	 * Leaves the id at -10, so isEmpty stays true until an id is assigned.
	 */
	public ProductInformation() {
	}

	public boolean isDownload() {
		return mIsDownload;
	}

	public void setDownload(boolean downloaded) {
		this.mIsDownload = downloaded;
	}

	public boolean isAssetType() {
		return mIsAssetType;
	}

	public void setAssetType(boolean assetType) {
		this.mIsAssetType = assetType;
	}

	public boolean isShowInMaterialCenter() {
		return mIsShowInMaterialCenter;
	}

	public void setShowInMaterialCenter(boolean isShowInMaterialCenter) {
		this.mIsShowInMaterialCenter = isShowInMaterialCenter;
	}

	/**
	 * Parse errors are swallowed inside parseJson, so fields may be left partly filled.
	 */
	public ProductInformation(JSONObject jsonObject) {
		this();
		parseJson(jsonObject);
	}
	/**
	 * isPkg selects the language-keyed package format; otherwise str is parsed as server JSON.
	 */
	public ProductInformation(String str, boolean isPkg, Context context) {
		this();

		initFromString(str, isPkg, context);
	}
	
	public Boolean mIsSelected = false;
	public boolean mIsHideContent = false;
	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}

	/**
	 * Takes one of three routes. With shouldSelect and an id other than -4, it returns RESULT_OK
	 * to the calling Activity with type and id, adding the whole object for jigsaw types, and
	 * finishes it. Id -4 opens the secondary material screen with request code 11. Anything else
	 * opens the image picker with request code 0. Every route casts context to Activity.
	 */
	public void openProduct(Context context, boolean shouldSelect) {
		// The event label is built from the type path, so mProductType must be non-null before any
		// route runs.
		UmengCount.onEvent(context, "素材中心-各类素材用一用", "点击量" + mProductType.getPath());
		if (shouldSelect && mProductId != -4) {
			Activity activity = (Activity) context;
			Intent intent = new Intent(activity, PhotoWonder.class);
			intent.putExtra("type", mProductType.getPath());
			intent.putExtra("id", mProductId);
			if (mProductType.isJigsaw()) {
				intent.putExtra("material_model", this);
			}
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else if(mProductId == -4) {
			Intent intent = new Intent(context, MaterialSecondaryActivity.class);
			intent.putExtra("is_from_edit", shouldSelect);
			intent.putExtra("type", mProductType.getPath());
			// Id -4 only works on a CollageTemplate instance; any other class throws
			// ClassCastException here.
			CollageTemplate template = (CollageTemplate) this;
			intent.putExtra("support_num", template.getSupportNum());
			IntentLauncher.startActivityForResultSafely((Activity)context, intent, 11);
			
			UmengCount.onEvent(context, "素材中心-进入商店", "来源场景" + mProductType.getPath());
		} else {
			Intent intent = new Intent(context, ImagePickerActivity.class);
			intent.putExtra("type", mProductType.getPath());
			intent.putExtra("id", mProductId);
			if (mProductType.isJigsaw()) {
				intent.putExtra("material_model", this);
			}
			// Non-jigsaw types open the picker in pick mode without clearing its status.
			if (!mProductType.isJigsaw()) {
				intent.putExtra("is_pick_mode", true);
				intent.putExtra("clear_status", false);
			}
			IntentLauncher.startActivityForResultSafely((Activity)context, intent, 0);
		}
	}

	public boolean isSkipped(Context context, boolean shouldSelect) {
		return false;
	}

	public int getProductId() {
		return mProductId;
	}

	public void setProductId(int productId) {
		this.mProductId = productId;
	}

	public boolean isNew() {
		return mIsNew;
	}

	public void setNew(boolean isNew) {
		this.mIsNew = isNew;
	}

	public boolean isDownloadSuccess() {
		return mState == ProductState.DOWNLOAD_SUCCESS;
	}

	/**
	 * A failed price query counts as needing payment, just like NEED_PAY. Free items never need
	 * payment, whatever their state.
	 */
	public boolean isPayRequired() {
		return !mIsFree
				&& (ProductState.NEED_PAY.equals(mState) || ProductState.QUERY_FAILED
						.equals(mState));
	}

	public boolean isQueryLoading() {
		return !mIsFree && ProductState.QUERY_LOADING.equals(mState);
	}

	/**
	 * Uses icon index 0 for this type and id.
	 */
	public String getResourcePath() {
		return ProductUtils.getIconPath(mProductType, mProductId, 0);
	}

	public int getIconResId() {
		return 0;
	}

	/**
	 * DOWNLOAD_FAILED is the initial state, so a free product can be downloaded without any state
	 * change.
	 */
	public boolean canDownload() {
		return ProductState.DOWNLOAD_FAILED.equals(mState)
				|| ProductState.HAS_PAY.equals(mState);
	}
	
	public boolean isSpecial() {
		// Ids -1 and -2 are the products ProductManager fills from RecentAccessoryStore; -1 is the
		// reset or default entry it creates.
		return mProductId == -2 || mProductId == -1;
	}
	
	/**
	 * 是否是默认的产品，默认产品不须要有图标和产品信息
	 */
	public boolean isEmpty() {
		return mProductId == -10;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Integer) {
			return obj.equals(mProductId);
		}
		if (obj instanceof ProductInformation) {
			return ((ProductInformation) obj).mProductId
					== mProductId;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "ProductInformation [mProductId=" + mProductId
				+ ", mProductType=" + mProductType + ", mGoogleId=" + mGoogleId + ", mProductName=" + mProductName +
				", mIsFree=" + mIsFree + ", mLastModified=" + mLastModified + "]";
	}
	

	public boolean isInitialized() {
		return mInitialized;
	}
	/**
	 *是否需要展示礼包广告。
	 */
	public boolean shouldShowIncentive(Context context){
	    // Returns false only when the name equals the R.string.nv text and
	    // AdShowStrategy.isAdDisabled() is false. A null name or any other name returns true.
	    String nameFirst = context.getString(R.string.nv);
	    if(mProductName == null)
	        return true;
	    else if(!mProductName.equals(nameFirst))
	        return true;
	    else if(AdShowStrategy.isAdDisabled())
	        return true;
	    else
	        return false;
	}

	public void setInitialized(boolean initialized) {
		this.mInitialized = initialized;
	}

	/**
	 * 通过最后更新时间与另外一个ProductInformation比较：本对象较新返回-1，相等返回0，较旧返回1；
	 * 本对象没有更新时间而另一个有时返回-1，两者都没有时返回0
	 */
	public int compareLastModified(ProductInformation proInfo) {
		// Default -1 covers "this has no time" (0) while the other has one; both without a time
		// gives 0. Examples:
		// 200 vs 100 gives -1, 100 vs 200 gives 1, 100 vs 100 gives 0, 100 vs 0 gives 1.
		int result = -1;
		if (mLastModified == 0) {
			if (proInfo.mLastModified == 0) {
				result = 0;
			}
		} else {
			if (proInfo.mLastModified == 0) {
				result = 1;
			} else {
				if (mLastModified <= proInfo.mLastModified) {
					result = mLastModified < proInfo.mLastModified ? 1 : 0;
				}
			}
		}
		return result;
	}

	@Override
	public int compareTo(Object another) {
		return compareLastModified((ProductInformation) another);
	}
	
	private void initFromString(String str, boolean isPkg, Context context) {
		if (!isPkg) {
			initFromJsonString(str);
		} else {
			try {
				JSONObject json = new JSONObject(str);

				// The name and description each fall back from the device language to English,
				// then to Chinese. optString returns "" for a missing key, so each fallback fires
				// on absence as well as on empty text.
				mProductName = json.optString("name_"
						+ DeviceUtils.getLanguageCode(context));
				if (mProductName.equals("")) {
					mProductName = json.optString("name_en");
				}
				if (mProductName.equals("")) {
					mProductName = json.optString("name_zh");
				}

				mDescription = json.optString("desc_"
						+ DeviceUtils.getLanguageCode(context));
				if (mDescription.equals("")) {
					mDescription = json.optString("desc_en");
				}
				if (mDescription.equals("")) {
					mDescription = json.optString("desc_zh");
				}

				// Both id and type_id become 0 when absent.
				mProductId = json.optInt("id");
				mProductType = ProductUtils.getTypeById(json
						.optInt("type_id"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initFromJsonString(String str) {
		try {
			JSONObject json = new JSONObject(str);

			parseJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseJson(JSONObject json) {
		try {
			// A missing baseurl gives an empty prefix on every URL built below.
			String baseUrl = json.optString("baseurl");
			mProductId = json.optInt("id");
			mIconUrl = baseUrl + json.optString("icon");
			int type = json.optInt("type");
			mProductType = ProductUtils.getTypeById(type);

		    if (json.has("name")) {
				mProductName = json.optString("name");
			}
			
			if(json.has("is_new")){//如果有is_new字段才对mIsNew赋值
				mIsNew = json.optBoolean("is_new");
				if(mIsNew){
					// A flagged-new item stays new only while AppSettings reports it pending for
					// this id.
					mIsNew = AppSettings.isNewMaterialStatusPending(mProductId);
				}
			}
			// Only decoration and frame types carry pay fields. Every other type takes the else
			// branch and is marked free.
			if (mProductType.isDecoration() || mProductType.isFrame()) {
				// A missing "small" or "thumb" array throws NullPointerException. The catch at the
				// end handles it, and the fields after that point stay unset.
				JSONArray smallIcons = json.optJSONArray("small");
            	if (mProductType.isDecoration()) {
            		// At most four small icons are copied, matching the size of mIconUrls.
            		for (int i = 0; i < smallIcons.length() && i < 4; i++) {
            			if (i < mIconUrls.length) {
            				mIconUrls[i] =  baseUrl + smallIcons.getString(i);
            			}
            		}

            		JSONArray thumbs = json.optJSONArray("thumb");
            		// One extra slot is kept for the page image written to index 0 below. For
            		// example, three thumbs give length 4, with the thumbs at indexes 1 to 3.
            		mThumbUrls = new String[1 + thumbs.length()];
            		for (int i = 0; i < thumbs.length(); i++) {
            			if (i < mThumbUrls.length) {
            				mThumbUrls[i+1] =  baseUrl + thumbs.getString(i);
            			}
            		}

            		mThumbUrls[0] =  baseUrl + json.optString("pageimg");

            		mAuthor = new AuthorInformation();
            		mAuthor.mAuthorName = json.optString("author_name");
            		mAuthor.mAuthorId = json.optInt("author_id");

            		mDescription = json.optString("desc");
            		mZipUrl = baseUrl + json.optString("zipurl");
            		mGoogleId = json.optString("google_play_id");
            		itemSize = json.optInt("size") + "";
					itemAmount = json.optInt("amount");
            		mAuthor.mHeadUrl = json.optString("author_headurl");
            		mAuthor.mDescription = json.optString("author_description");
            		mAuthor.mSignature = json.optString("author_signature");
            	} else {
            		mGoogleId = json.optString("google_play_id");
            		mThumbUrls = new String[1];
            		mThumbUrls[0] =  baseUrl + json.optString("renderings");
            		mZipUrl = json.optString("zipurl");
            		if (mZipUrl.equals("")) {
            			mZipUrl = json.optString("imgurl");
            		}
            		mZipUrl = baseUrl + mZipUrl;
            	}

	           	 // getString throws when "is_free" is missing, and the catch below handles it. Any
	           	 // text other than "true", in any letter case, counts as paid.
	           	 if (json.getString("is_free").equalsIgnoreCase("true")) {
					mIsFree = true;
				} else {
					mIsFree = false;
					
					if (DeviceUtils.isChinaRegion(PhotoWonderApplication.getInstance()) && !AppConfig.IS_GOOGLE_PLAY) {
						int status = json.optInt("status");
						// Status 0 and 5 mean unpaid, 1 means paid and 3 means paying. Any other
						// code keeps the current state, which defaults to DOWNLOAD_FAILED.
						switch(status) {
							case 0:
								mState = ProductState.NEED_PAY;
								break;
							case 1:
								mState = ProductState.HAS_PAY;
								break;
							case 3:
								mState = ProductState.PAYING;
								break;
							case 5:
								mState = ProductState.NEED_PAY;
								break;
						}
						mPrice = "￥" + json.optString("price_zh");
						Logger2.d("productinfo", "get mprice " + mPrice + "status " + status);
					} else {
						// Outside that region and build the pay status is not read from JSON; the
						// item waits in QUERY_LOADING instead.
						mState = ProductState.QUERY_LOADING;
					}
				}
			} else {
				//单个滤镜或者装饰类的素材不需要解析是否free
				mThumbUrls = new String[1];
				mThumbUrls[0] =  baseUrl + json.optString("renderings");
				mZipUrl = json.optString("zipurl");
				if (mZipUrl.equals("")) {
					mZipUrl = json.optString("imgurl");
				}
				mZipUrl = baseUrl + mZipUrl;
				mIsFree = true;
            }

			// Read last, so any exception earlier skips it and leaves mIsHot false.
			mIsHot = json.optBoolean("is_hot");

		} catch (JSONException e) {
        	e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 素材作者的信息
	 */
	public static class AuthorInformation implements Serializable {
		/**
		 * The nested class must be Serializable itself, because mAuthor is serialized along with
		 * the product.
		 */
		private static final long serialVersionUID = 2419705133390584726L;

		public int mAuthorId;

		public String mAuthorName;

		public String mHeadUrl;

		public String mDescription;

		public String mSignature;
	}
}
