/*
 * Represents a text-bubble material: the product fields plus a TextModel and lazily loaded
 * bitmaps. A bubble built from a TypedArray is bundled, and one built from a file path is
 * downloaded; either way, a model without a file name marks it uninitialized. setProductId derives
 * mIconUrl and mZipUrl from the id and the model's file name, and the bitmap getters load from
 * those paths, reading files from disk when downloaded and app assets through a Context otherwise.
 * The Context and bitmaps are transient, so after deserialization the Context must be set again.
 */
package cn.garrilix.motu.material.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;

import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.motu.download.crypto.EncryptedBitmapLoader;
import cn.garrilix.motu.image.text.TextModel;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;

import org.json.JSONObject;

public class TextBubble extends ProductInformation {
	private static final long serialVersionUID = 4979939776906261735L;
	private TextModel mParam = null;
	private transient Context mContext;
	private transient Bitmap mDataBitmap;
	private transient Bitmap mIconBitmap;

	public TextBubble()
	{
		
	}
	
	public TextBubble(JSONObject json)
	{
		super(json);
	}
	public TextBubble(String path, boolean isPkg, Context context)
	{
		super(path, isPkg, context);
	}
	/**
	 * Marking the bubble as not downloaded makes later setProductId calls and the bitmap getters
	 * use asset paths.
	 */
	public TextBubble(TypedArray typedArray)
	{
		mProductType = ProductType.BUBBLE;
		setDownload(false);

		initFromTypedArray(typedArray);

		if (getParam().mFileName == null) {
			setInitialized(false);
		}
	}
	
	public TextBubble(String filePath) {
		mProductType = ProductType.BUBBLE;
		setDownload(true);

		initFromText(filePath);

		if (getParam().mFileName == null) {
			setInitialized(false);
		}
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * 初始化产品信息中的 从文件中提取出的产品信息
	 */
	public boolean initFromText(String fileName) {
		setDownload(true);
		TextModel param = new TextModel(fileName);
		setParam(param);
		return true;
	}

	/**
	 * 初始化产品信息中的 从typedArray中提取的产品信息
	 */
	public boolean initFromTypedArray(TypedArray typedArray) {

		TextModel param = new TextModel(typedArray);
		setParam(param);
		return true;
	}

	public TextModel getParam() {
		return mParam;
	}
	
	public void setParam(TextModel param) {

		this.mParam = param;

	}

	@Override
	public String getResourcePath() {
		return ProductUtils.getProductPath(mProductType, mProductId);
	}

	@Override
	public int getIconResId() {
		return R.drawable.uw;
	};

	/**
	 * Caches the first non-null result. A null result is not cached, so each call tries again.
	 */
	public Bitmap getIconBitmap()
	{
		if(mIconBitmap != null)
		{
			return mIconBitmap;
		}else
		{
			if(isDownload())
			{
				mIconBitmap = EncryptedBitmapLoader.loadEncryptedBitmap(mIconUrl);
			}else
			{
				// Bundled bubbles need a Context; without one, null is returned and nothing is
				// cached.
				if(getContext() == null)
				{
					return null;
				}
				mIconBitmap = BitmapUtils.decodeAsset(getContext(), mIconUrl);
			}
			return mIconBitmap;
		}
	}
	
	public Bitmap getDataBitmap()
	{
		if(mDataBitmap != null)
		{
			return mDataBitmap;
		}else
		{
			if(isDownload())
			{
				mDataBitmap = BitmapUtils.loadBitmap(mZipUrl);
			}else
			{
				if(getContext() == null)
				{
					return null;
				}
				mDataBitmap = BitmapUtils.decodeAsset(getContext(), mZipUrl);
			}
			return mDataBitmap;
		}
	}
	
	@Override
	public void setProductId(int productId) {
		super.setProductId(productId);
		if(isDownload())
		{
			mIconUrl = ProductUtils.getTypeDir(mProductType) + productId;
			mZipUrl = ProductUtils.getImgRootDir(mProductType, true) + productId + "/" + getParam().mFileName;
		}else
		{
			// Bundled icons come from the path/ folder for Chinese locales and from path_en/
			// otherwise, and images always come from path_img/. This branch needs the Context.
			if (DeviceUtils.isChineseLocale(getContext())) {
				mIconUrl =  mProductType.getPath() + "/" + getParam().mFileName;
			} else {
				mIconUrl =  mProductType.getPath() + "_en/" + getParam().mFileName;
			}
            mZipUrl = mProductType.getPath() + "_img/" + getParam().mFileName;
		}
        // The id is also pushed into the model, keeping the two in step.
        getParam().setProductId(productId);
    }
}
