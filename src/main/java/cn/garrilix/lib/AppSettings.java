/*
 * Keeps the app's persisted preferences as static get/set pairs over Android SharedPreferences,
 * spread across several private files: "setting" for most values, "AD_INFO" and "settings_ad" for
 * ad state, and "settings_charging", "material_use", "effect_setting",
 * "effect_setting_unlock_apps" and "new_material_status" for narrower data. Getters open their
 * file on every call and fall back to a default when the key is absent, and setters write through
 * a synchronous commit(). init must run once before any method that relies on the stored
 * application context; the few methods that take their own Context do not need it. Some reads
 * normalize stored values, such as the image size index, the save type and the camera type.
 * setAdContext calls the registered ContextChangeListener only when the stored context string
 * actually changes.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import cn.garrilix.camera.util.CameraHelper;
import cn.garrilix.motu.incentiveadvertisment.AdShowStrategy;
import cn.garrilix.motu.material.utils.ProductType;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class AppSettings {
	/**
	 * Application context saved by init. Each method that opens preferences without being given a
	 * Context dereferences it, so those calls throw NullPointerException until init has run.
	 */
	private static Context appContext;
	/**
	 * Single listener slot used by setAdContext; setListener replaces whatever was stored, and
	 * null turns notification off.
	 */
	private static ContextChangeListener listener;
	public static String KEY_DAPIAN_START = "dapian_start";
	public static String KEY_DAPIAN_FIRST_START = "dapian_first_start";
	public static String KEY_DAPIAN_MOOD_FIRST_START = "dapian_mood_first_start";

    public static void init(Context c){
    	// Keeps the application context rather than c itself, so the static field does not hold on
    	// to an activity; AdShowStrategy still receives the original c.
    	appContext = c.getApplicationContext();
		AdShowStrategy.init(c);
    }

	public static void putSettingBoolean(int key, boolean value) {
		// Keys are "settings_" plus the decimal int, so key 5 is stored as "settings_5" in the
		// "setting" file; both getBoolean overloads build the same form.
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("settings_" + String.valueOf(key), value).commit();
	}
    
    public static boolean getBoolean(int key) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
	   return sharedPreferences.getBoolean("settings_" + String.valueOf(key),false);
	}
    
    public static boolean getBoolean(int key, boolean defValue) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
	   return sharedPreferences.getBoolean("settings_" + String.valueOf(key), defValue);
	}

	public static long getAdTimestamp() {
		// -1 marks that no ad timestamp was ever stored, whereas getAdLoadTimestamp defaults to 0.
		return appContext.getSharedPreferences("AD_INFO", Context.MODE_PRIVATE).getLong("timestamp", -1);
	}

	public static void setAdTimestamp(long timestamp) {
		Editor edit = appContext.getSharedPreferences("AD_INFO", Context.MODE_PRIVATE).edit();
		edit.putLong("timestamp", timestamp);
		// commit() writes synchronously and returns whether it succeeded; the result is ignored
		// here, as in every setter except setNotificationSetting.
		edit.commit();
	}

	public static long getAdLoadTimestamp() {
		return appContext.getSharedPreferences("AD_INFO", Context.MODE_PRIVATE).getLong("load_timestamp", 0);
	}

	public static void setAdLoadTimestamp(long timestamp) {
		Editor edit = appContext.getSharedPreferences("AD_INFO", Context.MODE_PRIVATE).edit();
		edit.putLong("load_timestamp", timestamp);
		edit.commit();
	}

	/*==============弹出广告时间==================*/
	public static long getWelcomePagePopAdShowTime() {
		// Welcome-page and save/share pop ad state live in the separate "settings_ad" file as a
		// time, a count and a shown flag, defaulting to 0, 0 and false.
		return appContext.getSharedPreferences("settings_ad", Context.MODE_PRIVATE).getLong("welcome_page_pop_ad_show_time", 0);
	}

	public static void setWelcomePagePopAdShowTime(long time) {
		appContext.getSharedPreferences("settings_ad", Context.MODE_PRIVATE).edit().putLong("welcome_page_pop_ad_show_time", time).commit();
	}

	public static void setWelcomePagePopAdShowCount(int count) {
		appContext.getSharedPreferences("settings_ad", Context.MODE_PRIVATE).edit().putInt("welcome_page_pop_ad_show_count", count).commit();
	}

	public static int getWelcomePagePopAdShowCount() {
		return appContext.getSharedPreferences("settings_ad", Context.MODE_PRIVATE).getInt("welcome_page_pop_ad_show_count", 0);
	}

	public static void setWelcomePagePopAdShown(boolean isShown) {
		appContext.getSharedPreferences("settings_ad", Context.MODE_PRIVATE).edit().putBoolean("welcome_page_pop_ad_show", isShown).commit();
	}

	public static boolean isWelcomePagePopAdShown() {
		return appContext.getSharedPreferences("settings_ad", Context.MODE_PRIVATE).getBoolean("welcome_page_pop_ad_show", false);
	}

	public static void setSaveSharePopAdShowTime(long time) {
		appContext.getSharedPreferences("settings_ad", Context.MODE_PRIVATE).edit().putLong("save_share_pop_ad_show_time", time).commit();
	}

	public static long getSaveSharePopAdShowTime() {
		return appContext.getSharedPreferences("settings_ad", Context.MODE_PRIVATE).getLong("save_share_pop_ad_show_time", 0);
	}

	public static void setSaveSharePopAdShowCount(int count) {
		appContext.getSharedPreferences("settings_ad", Context.MODE_PRIVATE).edit().putInt("save_share_pop_ad_show_count", count).commit();
	}

	public static int getSaveSharePopAdShowCount() {
		return appContext.getSharedPreferences("settings_ad", Context.MODE_PRIVATE).getInt("save_share_pop_ad_show_count", 0);
	}

	public static void setSaveSharePopAdShown(boolean isShown) {
		appContext.getSharedPreferences("settings_ad", Context.MODE_PRIVATE).edit().putBoolean("save_share_pop_ad_show", isShown).commit();
	}

	public static boolean isSaveSharePopAdShown() {
		return appContext.getSharedPreferences("settings_ad", Context.MODE_PRIVATE).getBoolean("save_share_pop_ad_show", false);
	}
	/*==============弹出广告时间==================*/

	/*===================充电提醒首次展示时间================*/
	public static long getChargingAlertFirstShownDate() {
		// 0 means no first-shown date has been recorded; otherwise it is whatever long was passed
		// to setChargingAlertFirstShownDate.
		return appContext.getSharedPreferences("settings_charging", Context.MODE_PRIVATE).getLong("charging_alert_first_shown_date", 0);
	}

	public static void setChargingAlertFirstShownDate(long date) {
		appContext.getSharedPreferences("settings_charging", Context.MODE_PRIVATE).edit().putLong("charging_alert_first_shown_date", date).commit();
	}


	public static void setTouchswitchNew(String touchswitchNew) {
		// Written into the "AD_INFO" file next to the ad timestamps and the ad context.
		Editor edit = appContext.getSharedPreferences("AD_INFO", Context.MODE_PRIVATE).edit();
		edit.putString("touchswitch_new", touchswitchNew);
		edit.commit();
	}
	
	
	public static String getAdContext() {
		// null until setAdContext stores a non-null value.
		return appContext.getSharedPreferences("AD_INFO", Context.MODE_PRIVATE).getString("context", null);
	}

	public static void setAdContext(String context) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("AD_INFO", Context.MODE_PRIVATE);
		String oldContext = sharedPreferences.getString("context", null);
		// A null argument is ignored, and an unchanged value neither writes nor notifies. The
		// first non-null value after install counts as a change because oldContext is then null.
		if(context != null && !context.equals(oldContext)){
			Editor edit = sharedPreferences.edit();
			edit.putString("context", context);
			edit.commit();
			// Called after commit, on the calling thread, so the listener already sees the new
			// value through getAdContext.
			if(listener != null){
				listener.onContextChanged();
			}
		}
	}
	
	public static void setListener(ContextChangeListener l){
		listener = l;
	}


	/**
	 * Callback registered through setListener and invoked by setAdContext after the stored context
	 * changes.
	 */
	public interface ContextChangeListener{
		public void onContextChanged();
	}

    /**
     * 获取用户设置的输出照片大小
     */
    public static int[] getImageSizes() {
        // Indices 0, 1 and 2 select 800x600, 1200x900 and 1600x1200; with the default index 2 the
        // result is {1600, 1200}.
        int[] imageSize = null;
        try{
            imageSize = new int[2];
            int sizeIndex = getImgSizeIndex();//输出图片大小设置
            // An index outside 0..2, such as a stored -2 that getImgSizeIndex passes through,
            // throws ArrayIndexOutOfBoundsException here; the catch turns that into the fallback
            // {1200, 900}.
            imageSize[0] = new int[]{800, 1200, 1600}[sizeIndex];
            imageSize[1] = new int[]{600, 900, 1200}[sizeIndex];
        } catch (Exception e){
            e.printStackTrace();
            imageSize = new int[]{
                1200, 900
            };
        }

        return imageSize;
    }

    @Deprecated
    public static boolean isLegacyDisabled() {
        // Constant false; no preference is read.
        return false;
    }

	/**
	 * 获取之前图片输出大小设置索引
	 */
	public static int getSizeIndex(){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		// Reads the older "size_ind" key and returns -1 when it is absent; getImgSizeIndex
		// migrates away from this key.
		return sharedPreferences.getInt("size_ind", -1);
	}

	/**
	 * 获取图片输出大小设置索引
	 */
	public static int getImgSizeIndex() {
		int index = 0;
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);

		// Only a legacy value of 4 triggers migration. The old key is removed and the default
		// index is written to "img_size_ind", so later calls take the else branch; any other
		// legacy value stays stored but is not consulted.
		if (sharedPreferences.contains("size_ind") && getSizeIndex() == 4) {
			//旧设置的索引为4时，删除旧设置并使用默认选择
			appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().remove("size_ind").commit();
			index = getDefaultImgSizeIndex();
			setImgSizeIndex(index);

		} else {
			//获取新的照片大小索引
			index = sharedPreferences.getInt("img_size_ind", getDefaultImgSizeIndex());
			//如果用户选择的索引非法，则重置为默认选项
			if (index == -1 || index > 2) {
				index = getDefaultImgSizeIndex();
			}
		}

		return index;
	}

	public static int getDefaultImgSizeIndex() {
		// Index 2 selects the largest entry in getImageSizes, 1600x1200.
		return 2;
	}

	/**
	 * 设置图片输出大小设置索引
	 */
	public static void setImgSizeIndex(int index) {
		Editor edit = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
		// No range check on write; getImgSizeIndex replaces -1 and values above 2 with the default
		// when reading.
		edit.putInt("img_size_ind", index);
		edit.commit();
	}

	/**
	 * 获取保存选项，只能为0或1，默认为1
	 */
	public static int getSaveType() {
		int type = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("SAVE_TYPE", 1);
		// Any stored value other than 0 or 1 reads as 1, so after setSaveType(5) this returns 1.
		if(type != 0 && type != 1){
			type = 1;
		}
		return type;
	}

	/**
	 * 设置保存选项
	 */
	public static void setSaveType(int type){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt("SAVE_TYPE", type).commit();
	}
	
	/**
	 * 获取界面选项。未设置时根据设备和系统版本选择1或2
	 */
	public static int getCameraType() {
        // 0 doubles as "not chosen": both a missing key and an explicitly stored 0 lead to
        // automatic selection.
        int ret = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("CAMERA_TYPE", 0);
		if (ret == 0) {
			// Picks 1 when CameraHelper prefers the classic camera or the API level is below 8,
			// otherwise 2. The choice is recomputed on each call and never saved.
			if (CameraHelper.prefersClassicCamera() || Build.VERSION.SDK_INT < 8) {
				ret = 1;
			} else {
				ret = 2;
			}
		}
		return ret;
	}

	/**
	 * 设置界面选项
	 */
	public static void setCameraType(int type) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("CAMERA_TYPE",type).commit();
	}
	
	public static int getCameraSound() {
        // Stored as an int flag rather than a boolean, with 1 as the default.
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("CAMERA_SOUND", 1);
	}
	
	public static void setCameraSound(int isOpen) {
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("CAMERA_SOUND", isOpen).commit();
	}
	
	public static void setFirstLoginDate(Date date){
		// Stores the date as epoch milliseconds; a null date throws NullPointerException.
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putLong("FIRST_LOGIN_DATE", date.getTime()).commit();
	}
	
	public static Long getFirstLoginDate(){
		// Returns a boxed Long that is -1 when no first login date was stored.
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong("FIRST_LOGIN_DATE", -1);
	}
	
	/**
	 * 获取是否拥有附属绘图的商品
	 */
	public static boolean hasOwnedAccessoryProducts() {
		// Short-circuits on the first of the accessory, sticker and text types that has a positive
		// count in getProductCount.
		if (getProductCount(ProductType.ACCESSORY.getPath()) > 0
				|| getProductCount(ProductType.STICKER.getPath()) > 0
				|| getProductCount(ProductType.TEXT.getPath()) > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取是否拥有框的商品
	 */
	public static boolean hasOwnedFrameProducts() {
		// Same positive-count test over the two frame types.
		if (getProductCount(ProductType.FRAME_HV.getPath()) > 0
				|| getProductCount(ProductType.FRAME_N.getPath()) > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取是否拥有拼图的商品
	 */
	public static boolean hasOwnedJigsawProducts() {
        // Same positive-count test over the five jigsaw types, stopping at the first match.
        if ((getProductCount(ProductType.JIGSAW_BG.getPath()) > 0)
                || (getProductCount(ProductType.JIGSAW_SIMPLE_3_4.getPath()) > 0)
                || (getProductCount(ProductType.JIGSAW_SIMPLE.getPath()) > 0)
                || (getProductCount(ProductType.JIGSAW_SIMPLE_1_1.getPath()) > 0)
                || (getProductCount(ProductType.JIGSAW_JOINT.getPath()) > 0))
			return true;
		else
			return false;
	}
	
	/**
	 * 获取指定商品类型的商品个数
	 */
	public static int getProductCount(String productName) {
		// A product path p is stored under p + "_count" in the "setting" file; the result is 0
		// when that key is absent.
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt(
				productName + "_count", 0);
	}
	
	/**
	 * 添加指定商品类型的商品个数到SharedPreferences
	 */
	public static void addProductCount(String productName, int productCount) {
		// Read-then-write: the stored count plus productCount is plain int addition, so a negative
		// productCount lowers it and a sum beyond Integer.MAX_VALUE wraps.
		int oldcount = getProductCount(productName);
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt(
				productName + "_count", oldcount + productCount).commit();
	}

	/**
	 * 设置SharedPreferences中商品个数
	 */
	public static void setProductCount(String productName, int productCount) {
		// Overwrites the count outright instead of adding to it as addProductCount does.
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt(
				productName + "_count", productCount).commit();
	}

	
	/**
	 * 记录分享话题
	 */
	public static void setShareTopic(String shareTopic) {
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("share_topic", shareTopic).commit();
	}
	
	/**
	 * 返回分享话题
	 */
	public static String getShareTopic(){
		// Empty string when no topic has been stored.
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("share_topic", "");
	}

	/**
	 * [功能]涂鸦是否显示new标志
	 * @param isShowed 需要显示传true,否则传false;
	 */
	public static void setScrawlNewShowed(boolean isShowed){
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("is_scrawl_new_showed339", isShowed).commit();
	}
	/**
	 * [功能]获取涂鸦是否需要显示new标志
	 * @return true：显示，false:不显示
	 */
	public static Boolean isScrawlNewShowed(){
		return true;
	}

	/**
	 * [功能]装饰是否显示new标志
	 * @param isShowed 需要显示传true,否则传false;
	 */
	public static void setDecorationNewShowed(boolean isShowed){
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("is_decoration_new_showed314", isShowed).commit();
	}
	/**
	 * [功能]获取装饰是否需要显示new标志
	 * @return true：显示，false:不显示
	 */
	public static Boolean isDecorationNewShowed(){
		return true;
	}

	/**
	 * [功能]文字泡泡是否显示new标志
	 * @param isShowed 需要显示传true,否则传false;
	 */
	public static void setTextBubbleNewShowed(boolean isShowed){
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("is_text_bubble_new_showed3310", isShowed).commit();
	}
	/**
	 * [功能]获取文字泡泡是否需要显示new标志
	 * @return true：显示，false:不显示
	 */
	public static Boolean isTextBubbleNewShowed(){
		return true;
	}

	/**
	 * [功能]马赛克是否显示new标志
	 * @param isShowed 需要显示传true,否则传false;
	 */
	public static void setMosaicNewShowed(boolean isShowed){
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("is_MOSAIC_new_showed360", isShowed).commit();
	}
	/**
	 * [功能]获取马赛克是否需要显示new标志
	 * @return true：显示，false:不显示
	 */
	public static Boolean isMosaicNewShowed(){
		return true;
	}
	
	/**
	 * 设置361新添加的功能new标志已经删除
	 */
	public static void set361FunctionNew(String function, boolean isNew){
		// Each function gets its own key, "361function_new_" + function; is361FunctionNew returns
		// false for any function never written.
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("361function_new_"+function, isNew).commit();
	}
	
	/**
	 * 获取361新添加的功能new标志是否已经删除
	 */
	public static Boolean is361FunctionNew(String function){
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("361function_new_"+function, false);
	}
	
	/**
	 * 设置物品的new标志删除
	 */
	public static void setTagNew(String tag, boolean isNew){
		// Per-tag key "tag_new_" + tag; isTagNew returns false until a value is written for that
		// tag.
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("tag_new_"+tag, isNew).commit();
	}
	
	/**
	 * 获取物品的new标志是否已经删除
	 */
	public static Boolean isTagNew(String tag){
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("tag_new_"+tag, false);
	}
	
	/**
	 * [功能]是否开启MOTU_CAMERA
	 */
	public static Boolean isMotuCameraEnabled(){
		// Defaults to true, so the camera counts as enabled until setMotuCameraEnabled(false) is
		// stored.
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("motu_camera333", true);
	}
	
	public static void setMotuCameraEnabled(boolean isEnabled){
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("motu_camera333", isEnabled).commit();
	}
	
	public static void setMotuPickEnabled(boolean isEnabled){
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("motu_pick321", isEnabled).commit();
	}
	
	public static void setEyeEnlarge(int value){
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("eyeenlarge", value).commit();
	}
	
	public static int getThin(){
		// Beauty strength defaults: thin, red-eye removal and skin smoothing are 25, skin
		// whitening is 75.
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("thin", 25);
	}
	
	public static void setThin(int value){
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("thin", value).commit();
	}
	
	public static int getRedEyeRemove(){
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("redeyeremove", 25);
	}
	
	public static void setRedEyeRemove(int value){
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("redeyeremove", value).commit();
	}

	public static int getSkinWhite(){
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("skinwhite", 75);
	}
	
	public static void setSkinWhite(int value){
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("skinwhite", value).commit();
	}
	
	public static int getSkinSmooth(){
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("skinsmooth", 25);
	}
	
	public static void setSkinSmooth(int value){
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("skinsmooth", value).commit();
	}

    public static void setAutoBeautyLevel(int intensity) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("autobeautylevel_306",intensity).commit();
	}

    public static int getAutoBeautyLevel() {
		// Level 2 when no auto beauty level has been saved.
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("autobeautylevel_306", 2);
	}

	/**
	 * 记录上次使用的马赛克笔刷
	 */
	public static void setMosaicBrushId(int brushId) {
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("mosaic_brush_id", brushId).commit();
	}
	
	/**
	 * 记录产品品类的排序
	 */
	public static void setProductSortJson(ProductType productType, String sortJson){
		// One string per product type, keyed by its path plus "_sort_json"; it is stored as given,
		// without parsing.
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString(productType.getPath() + "_sort_json", sortJson).commit();
	}

	/**
	 * 获取产品品类的sort json
	 */
	public static String getProductSortJson(ProductType productType){
		// Empty string when no sort order is stored for the type.
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getString(productType.getPath() + "_sort_json", "");
	}

	/**
	 * 获取镜头旋转方向，-1代表使用默认
	 */
	public static int getCameraRotation(boolean isFrontCamera, boolean isPreview) {
		String key;
		// The two flags select one of four keys. setCameraRotation repeats the identical mapping,
		// so a key changed in one method must be changed in the other or stored rotations are no
		// longer found.
		if (isFrontCamera && isPreview) {
			key = "camera_rotate_preview_front";
		} else if (isFrontCamera && !isPreview) {
            key = "camera_rotete_picture_front";
		} else if (!isFrontCamera && isPreview) {
            key = "camera_rotete_preview_back";
		} else {
            key = "camera_rotete_picture_back";
		}
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt(key, -1);
	}

	/**
	 * 设置拍摄镜头方向设置，参数见getCameraRotation
	 */
	public static void setCameraRotation(boolean isFrontCamera, boolean isPreview, int rotation) {
		String key;
		if (isFrontCamera && isPreview) {
            key = "camera_rotate_preview_front";
		} else if (isFrontCamera && !isPreview) {
            key = "camera_rotete_picture_front";
		} else if (!isFrontCamera && isPreview) {
            key = "camera_rotete_preview_back";
		} else {
            key = "camera_rotete_picture_back";
		}
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt(key, rotation).commit();
	}

    /**
     * 是否选择了默认保存路径 true:是默认路径   false:选择了自定义路径
     */
	public static Boolean isDirectoryDefault(){
	    // Defaults to true, so the default directory is assumed until setDirectoryDefault(false)
	    // is written.
	    return appContext.getSharedPreferences("setting",Context.MODE_PRIVATE).getBoolean("directory_is_default",true);
    }
    public static void setDirectoryDefault(boolean isDefault){
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("directory_is_default",isDefault).commit();
    }
    /**
     * 缓存自定义保存路径
     */
    public static String getDirectoryDefaultPath(){
        // The fallback LibUtil.getDefaultSaveDirectory() runs on every call, even when a path is
        // stored, because Java evaluates arguments before getString runs.
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getString("directory_default_path", LibUtil.getDefaultSaveDirectory());
    }
    public static void setDirectoryDefaultPath(String defaultPath){
        appContext.getSharedPreferences("setting",Context.MODE_PRIVATE).edit().putString("directory_default_path",defaultPath).commit();
    }


	public static int getWelcomeGuideVersion(Context context){
		// Uses the application context of the given Context, so it works without init; 0 means no
		// guide version has been recorded.
		return context.getApplicationContext()
				.getSharedPreferences("setting", Context.MODE_PRIVATE)
				.getInt("welcome_guide_version", 0);
	}

	public static void setWelcomeGuideVersion(Context context){
		// Stores the running app's version code from AppConfig, which getWelcomeGuideVersion then
		// returns.
		context.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE)
				.edit().putInt("welcome_guide_version", AppConfig.getAppVersionCode(context)).commit();
	}

	/**
	 * 是否已经新用户介绍界面打过新用户标记 true是 false否 默认false
	 */
	public static boolean isNewUser(Context context){
		return context.getApplicationContext().getSharedPreferences("setting",Context.MODE_PRIVATE).getBoolean("new_user_mark", false);
	}
	/**
	 * 打一个新用户标记 true:新用户   false:不是新用户
	 */
	public static void setNewUserMark(Context c, boolean value) {
		c.getApplicationContext().getSharedPreferences("setting",Context.MODE_PRIVATE).edit().putBoolean("new_user_mark", value).commit();
	}

	//上次检测素材的时间
	public static void setLastMaterialCheck(long tm){
		// Stored as given; getLastMaterialCheck returns 0 when no check time exists.
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putLong("last_material_check", tm).commit();
	}

	public static long getLastMaterialCheck(){
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong("last_material_check", 0);
	}

	public static void clearFirstStartupFlag() {
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean("first_startup_ver_313", false).commit();
	}

	public static boolean isFirstStartup() {
		// true until clearFirstStartupFlag writes false; no method in this class writes true back.
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE)
				.getBoolean("first_startup_ver_313", true);
	}

	/**
	 * 返回用户是否使用过该物品
	 */
	public static boolean isMaterialUsed(int materialID){
		// Keys are the decimal material ID in the "material_use" file, which isMaterialEnabled
		// also reads with path keys.
		return appContext.getSharedPreferences("material_use", Context.MODE_PRIVATE).getBoolean(materialID+"", false);
	}

	/**
	 * 记录素材的使用状况
	 */
	public static void setMaterialUsed(int materialID, boolean enable){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("material_use", Context.MODE_PRIVATE);
		// false removes the key instead of storing false; either way isMaterialUsed reads false
		// because that is its default.
		if(enable){
			sharedPreferences.edit().putBoolean(materialID+"", enable).commit();
		}
		else{
			sharedPreferences.edit().remove(""+materialID).commit();
		}
	}

	/**
	 * 记录新上素材的首次下载结果
	 */
	public static void setNewMaterialFirstDownloadSuccess(boolean result) {
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE)
				.edit().putBoolean("new_material_first_download_success", result).commit();
	}

	/**
	 * 返回新上素材的首次下载结果
	 */
	public static boolean isNewMaterialFirstDownloadSuccess() {
		// false until a first download result is recorded.
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE)
				.getBoolean("new_material_first_download_success", false);
	}

	/**
	 * 记录结果页引导是否展示过
	 */
	public static void setResultPageGuideViewShowed(boolean showed){
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE)
				.edit().putBoolean("result_page_guide_view_showed", showed).commit();
	}

	/**
	 * 返回结果页引导是否展示过
	 */
	public static boolean isResultPageGuideViewShowed() {
		// false until setResultPageGuideViewShowed(true) has been stored.
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE)
				.getBoolean("result_page_guide_view_showed", false);
	}

	public static int getCameraScreenWidth() {
		// 0 means no camera screen width is stored; the height getter below uses the same default.
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("camera_screen_width_333", 0);
	}

	public static void setCameraScreenWidth(int width) {
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("camera_screen_width_333", width).commit();
	}

	public static int getCameraScreenHeight() {
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("camera_screen_height_333", 0);
	}

	public static void setCameraScreenHeight(int height) {
		appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("camera_screen_height_333", height).commit();
	}

	/**
	 * 设置推送
	 */
	public static void setNotificationSetting(int open) {
		// commit() returns whether the write succeeded, and the branch below reports a different
		// event label for success and for failure.
		boolean result = appContext.getSharedPreferences ("setting",Context.MODE_PRIVATE).edit().putInt("notification", open).commit();
		if (result) {
			// On success the label depends on open: 1 picks one label, and every other value picks
			// the other.
			UmengCount.onEvent(appContext, "\u63a8\u9001\u8bbe\u7f6e", 
					open == 1 ? "\u63a8\u9001\u8bbe\u7f6e-\u6253\u5f00" : "\u63a8\u9001\u8bbe\u7f6e-\u5173\u95ed");
		}
		else {
			UmengCount.onEvent(appContext, "\u63a8\u9001\u8bbe\u7f6e", 
					"\u63a8\u9001\u8bbe\u7f6e\u5931\u8d25");
		}
	}

	/**
	 * 获取推送设置，默认为1
	 */
	public static int getNotificationSetting() {
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("notification", 1);
	}

	//移除广告
	public static boolean isAdRemoved() {
		// false unless "ad_remove" has been stored as true.
		return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("ad_remove", false);
	}

	public static boolean isMaterialEnabled(String path){
		// Defaults to true, so a material path never written counts as enabled; this shares the
		// "material_use" file with the ID keys of setMaterialUsed.
		return appContext.getSharedPreferences("material_use", Context.MODE_PRIVATE).getBoolean(path, true);
	}
	/**
	 * 设置是否使用该素材
	 */
	public static void setMaterialEnabled(String path, boolean enable){
		appContext.getSharedPreferences("material_use", Context.MODE_PRIVATE).edit().putBoolean(path, enable).commit();
	}

	/**
	 * 获取效果设置值
	 */
	public static boolean getEffectSetting(String key, boolean defaultValue) {
		// Effect flags live in "effect_setting"; addUnlockApp sets them and
		// getEffectsUnlockedByApp reads them.
		return appContext.getSharedPreferences("effect_setting", Context.MODE_PRIVATE)
				.getBoolean(key, defaultValue);
	}

	/**
	 * 设置效果设置值
	 */
	public static void setEffectSetting(String key, boolean value) {
		appContext.getSharedPreferences("effect_setting", Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}

    /**
     * Returns immediately and ignores cond; noOpCameraHookB behaves the same way.
     */
    public static void noOpCameraHookA(int cond) {
        // This method is intentionally empty.
        return;
    }

    public static void noOpCameraHookB(int cond) {
        // This method is intentionally empty.
        return;
    }

    // The following 3 functions is to support unlocking apps
    public static void addUnlockApp(String key, String app) {
        // Sets the effect flag before touching the app list, so the flag is true even when the set
        // below is left unchanged.
        setEffectSetting(key, true);
        SharedPreferences sp = appContext.getSharedPreferences("effect_setting_unlock_apps",
                Context.MODE_PRIVATE);
        // null when key has no set yet. A set returned by getStringSet is not modified in place,
        // so a new HashSet is built before adding.
        Set<String> apps = sp.getStringSet(key, null);
        Set<String> newApps = null;
        if (apps == null)
            newApps = new HashSet<String>();
        else if (!apps.contains(key)) {
            newApps = new HashSet<String>(apps);
        }
        // newApps stays null only when a stored set exists and contains the string key itself; in
        // that case nothing is added or written.
        if (newApps != null) {
            newApps.add(app);
            // The whole set is written back under key; for example, a stored {"a"} plus app "b"
            // becomes {"a", "b"}.
            sp.edit().putStringSet(key, newApps).commit();
        }
    }

    public static Set<String> getUnlockApps(String key) {
        SharedPreferences sp = appContext.getSharedPreferences("effect_setting_unlock_apps",
                Context.MODE_PRIVATE);
        // null when no app has ever been recorded for key.
        return sp.getStringSet(key, null);
    }

    public static HashSet<String> getEffectsUnlockedByApp(String app) {
        SharedPreferences sp = appContext.getSharedPreferences("effect_setting_unlock_apps",
                Context.MODE_PRIVATE);
        // Every entry in this file is written by addUnlockApp as a string set, which the unchecked
        // cast below depends on.
        Map<String, ?> dump = sp.getAll();
        HashSet<String> effects = new HashSet<String>();
        for (Map.Entry<String, ?> e : dump.entrySet()) {
            // An effect is listed only if its flag in "effect_setting" is still true and its app
            // set contains app; disabled effects are skipped even when app is in their set.
            if (getEffectSetting(e.getKey(), false) && ((Set<String>) e.getValue()).contains(app)) {
                effects.add(e.getKey());
            }
        }
        return effects;
    }

	/**
	 * 已展示过该素材"NEW"标志
	 */
	public static void addEffectNewDownloadShown(ProductType type, int productID){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Product IDs shown for a type are kept as a JSON array string under the type path plus
		// "_effect_new_download_showed"; "" means none.
		String shownDownJson = sharedPreferences.getString(type.getPath()+"_effect_new_download_showed", "");
		JSONArray array = null;
		if(shownDownJson == null || shownDownJson.equals("")){
			array = new JSONArray();
			// An absent or empty value starts a one-element array, so productID 7 gives "[7]".
			array.put(productID);
		}
		else{
			try {
				array = new JSONArray(shownDownJson);
				// Appends without checking for duplicates, so adding 7 twice stores "[7,7]".
				array.put(productID);
			} catch (JSONException e) {
				e.printStackTrace();
				// Unparseable stored text is discarded and replaced by an array holding only
				// productID.
				array = new JSONArray();
				array.put(productID);
			}
		}
		sharedPreferences.edit().putString(type.getPath()+"_effect_new_download_showed", array.toString()).commit();
	}

	/**
	 * 取消展示
	 */
	public static void removeEffectNewDownloadShown(ProductType type, int productID){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String shownDownJson = sharedPreferences.getString(type.getPath()+"_effect_new_download_showed", "");
		if(shownDownJson == null || shownDownJson.equals("")){
			// With nothing stored there is nothing to remove, and no write happens.
			return;
		}
		else{
			JSONArray array = null;
			try {
				array = new JSONArray(shownDownJson);
				for(int i=0; i<array.length(); i++){
					if(array.getInt(i) == productID){
						// Matches are overwritten with -1 rather than deleted, so the array keeps
						// its length, and every occurrence is replaced: "[7,3,7]" minus 7 becomes
						// "[-1,3,-1]".
						array.put(i, -1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sharedPreferences.edit().putString(type.getPath()+"_effect_new_download_showed", array.toString()).commit();
		}
	}

	/**
	 * 清空新下载标志
	 */
	public static void clearEffectNewDownloadShown(ProductType type){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Writes an empty string, which both the add and remove methods treat as an empty list.
		sharedPreferences.edit().putString(type.getPath()+"_effect_new_download_showed", "").commit();
	}

	/**
	 * 检查新素材状态，默认为true
	 */
	public static boolean isNewMaterialStatusPending(int mid){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("new_material_status", Context.MODE_PRIVATE);
		// Keys are the decimal mid in the "new_material_status" file, and any mid never marked
		// reads as pending.
		return sharedPreferences.getBoolean(String.valueOf(mid), true);
	}

	/**
	 * 将新素材状态置为false
	 */
	public static void setNewMaterialStatusShown(int mid){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("new_material_status", Context.MODE_PRIVATE);
		// No method here writes true back, so a mid marked shown stays non-pending.
		sharedPreferences.edit().putBoolean(String.valueOf(mid) , false).commit();
	}

	//首页的跳出banner信息
	public static void setWelcomeBannerInfo(String bannerInfoJson){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("welcome_banner_info", bannerInfoJson).commit();
	}
	//获取首页的跳出banner信息
	public static String getWelcomeBannerInfo(){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// null when no banner string is stored; it is saved and returned without parsing.
		return sharedPreferences.getString("welcome_banner_info", null);
	}

	//设置用户上次统计已安装App时间
	public static void setLocalAppsUploadDate(){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Stores the current wall-clock time in epoch milliseconds; getLocalAppsUploadDate returns
		// 0 when it was never set.
		sharedPreferences.edit().putLong("local_apps_upload_date",
				Calendar.getInstance().getTimeInMillis()).commit();
	}
	//获取用户上次统计已安装App时间
	public static long getLocalAppsUploadDate(){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sharedPreferences.getLong("local_apps_upload_date", 0);
	}

	//屏保id
	public static String getScreenSaverFbid(){
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// null when no value is stored.
		return sharedPreferences.getString("screen_saver_fbid", null);
	}

	public static long getPastaKeySign() {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// 0 when no value is stored; the string under "pasta_key_signature" is a separate key read
		// by getPastaKeySignature.
		return sharedPreferences.getLong("pasta_key_sign", 0);
	}

	public static void setPastaKeySign(long sign) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong("pasta_key_sign", sign).commit();
	}
	
	public static String getPastaReferrer() {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sharedPreferences.getString("pasta_referrer", null);
	}

	public static void setPastaReferrer(String referrer) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("pasta_referrer", referrer).commit();
	}

	public static void setPastaInstallInfoDone() {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Only ever written as true, so this class offers no way to clear the flag.
		sharedPreferences.edit().putBoolean("pasta_install_info", true).commit();
	}
	
	public static boolean isPastaInstallInfoDone() {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("pasta_install_info", false);
	}
	
	public static String getPastaKeySignature() {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// null when no signature string has been stored.
		return sharedPreferences.getString("pasta_key_signature", null);
	}

	public static void setPastaKeySignature(String signature) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("pasta_key_signature", signature).commit();
	}
}
