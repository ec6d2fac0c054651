/*
 * Base class for one share channel. Subclasses supply the name, description, availability, sort
 * order, file saving, logout and release, and override whichever share overloads they support; the
 * base overloads return false. shareWithText joins text, link and tag into one string and forwards
 * it to the (Activity, String, Uri, listener) overload. ShareTargetFactory sets the id and the
 * icon and title resources after construction.
 */
package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public abstract class ShareTarget {
	public interface ShareResultListener {
		public void onShareError(int type);
		public void onShareSuccess(int type, int share_channel_id);
	}
	private int shareId = 0;
	private int titleResId;
	private int iconResId;
	protected ShareResultListener callback;
	protected Activity activity;
	
	public static String defaultTag;

	public void setActivity(Activity act){
		activity = act;
	}
	public abstract String getDescription();
	public abstract Boolean isAvailable();

	public boolean share(Activity activity,String shareKey, String text,
			float textThreshold, int maxSize, String tag,
			ShareResultListener callback) {
		return false;
	}

	public boolean share(Activity Activity, Uri path, String tag,
			String text, String link, ShareResultListener callback,
			boolean abandonOriginPic) {
		return false;
	}

	public boolean share(Activity activity, String fileUri, Uri fileUri2,
			ShareResultListener callback) {

		return false;
	}
	
	/**
	 * Null or empty text becomes "", then the link and tag are appended, each after one space, the
	 * tag only if the text does not already contain it. Text "Hi", link "L" and tag "#t" give "Hi
	 * L #t".
	 */
	public boolean shareWithText(Activity Activity, Uri path, String tag,
			String text, String link, ShareResultListener callback,
			boolean abandonOriginPic) {
		if(TextUtils.isEmpty(text))
			text = "";
		if(!TextUtils.isEmpty(link))
			text +=" "+ link;
		if(!TextUtils.isEmpty(tag) && !text.contains(tag)){
			text += " " + tag;
		}
		return share(Activity, text, path, callback);
	}

	public void onActivityResult(Context activity, int requestCode, int resultCode, Intent data){}
	
	public abstract String getName();

	/**
	 * Forwards to the abstract two-argument saveFile that each subclass implements.
	 */
	public int saveFile(File file, String saveDir,boolean isPublic) {
		return saveFile(file, saveDir);
	}

	protected abstract int saveFile(File file, String saveDir);
	public void onInputChanged(String text){}

	public void setCallback(ShareResultListener callback) {
		this.callback = callback;
	}

	public int getShareId() {
		return shareId;
	}

	public void setShareId(int shareId) {
		this.shareId = shareId;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public abstract int getSortOrder();
	
	public abstract void logout();
	public abstract void release();
}
