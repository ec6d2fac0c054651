/*
 * Defines named tokens for adding effects, each identified by a short path string. A token is
 * parceled as its path, and reading it back returns the matching shared constant, so identity
 * checks such as isFrameType still hold after parceling. fromPath returns null for a path it does
 * not list.
 */
package cn.garrilix.motu.effectlib;

import android.os.Parcel;
import android.os.Parcelable;

public class AddingEffectType implements Parcelable {
    /**
     * The only state, and the whole parcel payload.
     */
    private String mPath;

	/**
	 * The constructor is private, so the only instances are the static constants.
	 */
	private AddingEffectType(String path) {
		this.mPath = path;
	}

	public String getPath() {
		return mPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the path is written. createFromParcel reads it back and returns the matching
		// constant rather than a new object.
		dest.writeString(mPath);
	}

	public static final Parcelable.Creator<AddingEffectType> CREATOR = new Parcelable.Creator<AddingEffectType>() {
		@Override
		public AddingEffectType createFromParcel(Parcel source) {
			return readEffectType(source);
		}

		@Override
		public AddingEffectType[] newArray(int size) {
			return newArrayOf(size);
		}

		public AddingEffectType[] newArrayOf(int size) {
			return new AddingEffectType[size];
		}

		public AddingEffectType readEffectType(Parcel source) {
			String cheat = source.readString();
			AddingEffectType effect = AddingEffectType.fromPath(cheat);
			return effect;
		}
	};

	/**
	 * Matches the path against the constants checked below in order; any other path yields null.
	 * The path must be non-null because equals is called on it.
	 */
	private static AddingEffectType fromPath(String path) {
		AddingEffectType result = null;

		if (path.equals(FRAME.getPath())) {
			result = FRAME;
		} else if (path.equals(FRAME_LAND.getPath())) {
			result = FRAME_LAND;
		} else if (path.equals(DYNAMIC_FRAME.getPath())) {
			result = DYNAMIC_FRAME;
		} else if (path.equals(BUBBLE.getPath())) {
			result = BUBBLE;
		} else if (path.equals(BLUSH.getPath())) {
			result = BLUSH;
		} else if (path.equals(ACCE.getPath())) {
			result = ACCE;
		} else if (path.equals(CUSTOM.getPath())) {
			result = CUSTOM;
		} else if (path.equals(JOKE.getPath())) {
			result = JOKE;
		} else if (path.equals(WORD.getPath())) {
			result = WORD;
		} else if (path.equals(COLLAGE_FREE_BG.getPath())) {
			result = COLLAGE_FREE_BG;
		} else if (path.equals(COLLAGE_TEMPLATE_BG.getPath())) {
			result = COLLAGE_TEMPLATE_BG;
		} else if (path.equals(EYE_LINE.getPath())) {
			result = EYE_LINE;
		} else if (path.equals(COOL_EYE.getPath())) {
			result = COOL_EYE;
		} else if (path.equals(LIPSTICK.getPath())){
		    result = LIPSTICK;
        }
		
		return result;
	}

	// all possible adding effect types ///////////////////////////////////
	// 饰品
	public static final AddingEffectType ACCE = new AddingEffectType("acce");
	// 素材
	public static final AddingEffectType FRAME = new AddingEffectType("frame");
	// 横版素材
	public static final AddingEffectType FRAME_LAND = new AddingEffectType(
			"frame_land");

	// 动态素材
	public static final AddingEffectType DYNAMIC_FRAME = new AddingEffectType(
			"dynamic_frame");

	// 气泡
	public static final AddingEffectType BUBBLE = new AddingEffectType("bubble");
	// 脸红
	public static final AddingEffectType BLUSH = new AddingEffectType("blush");
	// 贴纸
	public static final AddingEffectType CUSTOM = new AddingEffectType("custom");
	// 表情
	public static final AddingEffectType JOKE = new AddingEffectType("joke");
	// 动漫文字
	public static final AddingEffectType WORD = new AddingEffectType("word");

	public static final AddingEffectType COLLAGE_FREE_BG = new AddingEffectType(
			"collagefreebg");
	public static final AddingEffectType COLLAGE_TEMPLATE_BG = new AddingEffectType(
			"collagetemplatebg");
	
	// 眼线
    public static final AddingEffectType EYE_LINE = new AddingEffectType("eyeline");
    // 主题
    public static final AddingEffectType THEME = new AddingEffectType("theme");
    // 事业线
    public static final AddingEffectType CLEAVAGE = new AddingEffectType("cleavage");
    // 炫彩唇
    public static final AddingEffectType LIPSTICK = new AddingEffectType("lipstick");
    // 酷眼添加素材
    public static final AddingEffectType COOL_EYE = new AddingEffectType("cooleye");
    

	/**
	 * Uses reference comparison, which works because parceling always yields the shared constants.
	 */
	public boolean isFrameType() {
		if (this == FRAME || this == FRAME_LAND || this == DYNAMIC_FRAME) {
			return true;
		} else {
			return false;
		}
	}
}
