/*
 * Brush model with three construction paths: a bundled resource TypedArray, a downloaded JSON
 * string, or the base-class parsers. The brush type picks the branch. isInRange7To11 types become
 * MOSAIC with one data bitmap, type 100 becomes SCRAWL with images and spacing, and isInRange1To6
 * types become SCRAWL with one color. Other types are marked uninitialized. Downloaded brushes
 * load their bitmaps lazily from paths that setProductId builds, so setProductId must follow the
 * JSON constructor. Lock state is kept in AppSettings under the key from getLockStatusId.
 */
package cn.garrilix.motu.material.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.motu.download.crypto.EncryptedBitmapLoader;
import cn.garrilix.motu.advertisement.util.PackageChecker;
import cn.garrilix.motu.image.RangeChecks;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawBrush extends ProductInformation {
    private static final long serialVersionUID = -2320680819273045785L;
    private int mBrushType;
    private int mColor;
    private int mSpace;
    private int mImgRes;
    /**
     * Data file names. One entry is used for mosaic and one per image for type 100, and
     * setProductId turns each into a full path for downloaded brushes.
     */
    private String[] mName;
    private Bitmap mIconBitmap;
    /**
     * Bitmaps matching mName by index. Slot 0 holds the single mosaic bitmap.
     */
    private Bitmap[] mDataDrawable;

    private final String BRUSH_TYPE = "brushtype";
    private final String BRUSH_COLOR = "brushcolor";
    private final String BRUSH_DATA = "data";
    private final String BRUSH_SPACE = "space";
    private int mShareImageResourceID;

    /**
     * Indexes into the bundled TypedArray. Space and color share index 3 because only type 100
     * reads space and only the isInRange1To6 types read color.
     */
    private final int INDEX_TYPE = 0;
    private final int INDEX_ICON = 1;
    private final int INDEX_DATA = 2;
    private final int INDEX_SPACE = 3;
    private final int INDEX_COLOR = 3;
    /**
     * Cached AppSettings key built lazily by getLockStatusId.
     */
    private String mLockStatusID;
    private boolean mLocked;
    private Context mContext;

    public DrawBrush() {
    }

    /**
     * Entry 0 holds the type (default 8), entry 1 the icon, entry 2 a data bitmap or image
     * resource, and entry 3 the space (default 200) or color (default black).
     */
    public DrawBrush(Context context, int productId, TypedArray typedArray) {
        if (typedArray == null) {
            setInitialized(false);
            return;
        }
        // The context must be set before the lock check, because PackageChecker reads mContext.
        setContext(context);
        setProductId(productId);
        setBrushType(typedArray.getInt(INDEX_TYPE, 0x8));
        setIconDrawable(typedArray.getDrawable(INDEX_ICON));
        if (RangeChecks.isInRange7To11(getBrushType())) {
            setDataBitmap(((BitmapDrawable) typedArray.getDrawable(INDEX_DATA)).getBitmap());
            mProductType = ProductType.MOSAIC;
        } else if (RangeChecks.isCode100(getBrushType())) {
            setImgRes(typedArray.getResourceId(INDEX_DATA, 0));
            setSpace(typedArray.getInt(INDEX_SPACE, 200));
            mProductType = ProductType.SCRAWL;
        } else if (RangeChecks.isInRange1To6(getBrushType())) {
            setColor(typedArray.getColor(INDEX_COLOR, Color.BLACK));
            mProductType = ProductType.SCRAWL;
        } else {
            setInitialized(false);
            return;
        }
        // Outside Google Play builds, or when PackageChecker.isFacebookInstalled is true, the
        // trailing lock entries are read; otherwise mLocked stays false.
        if (!AppConfig.IS_GOOGLE_PLAY || PackageChecker.isFacebookInstalled(mContext)) {
            // The last entry holds the lock flag, the one before it the share image
            TypedValue value = typedArray.peekValue(typedArray.length() - 1);
            // An array without a trailing boolean stays unlocked, and its share image id keeps the
            // field default 0.
            if (value.type == TypedValue.TYPE_INT_BOOLEAN) {
                mLocked = typedArray.getBoolean(typedArray.length() - 1, false);
                mShareImageResourceID = typedArray.getResourceId(typedArray.length() - 2, -1);
                if (mLocked) {
                    // A flagged brush stays locked only while AppSettings reports its lock key
                    // enabled; setLocked writes that same key.
                    mLocked = AppSettings.isMaterialEnabled(getLockStatusId());
                }
            }
        }
        // Not downloaded, so the bitmap getters return what was set here and never read files.
        setDownload(false);
        setInitialized(true);
    }

    public DrawBrush(String productInfo, boolean isEncrypted, Context context) {
        super(productInfo, isEncrypted, context);
    }

    public DrawBrush(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * "brushtype" picks the branch. Color types parse "brushcolor" with Color.parseColor, type 100
     * copies the whole "data" array and reads "space", and mosaic keeps only data[0]. An unknown
     * type returns before setDownload.
     */
    public DrawBrush(String productInfo) {
        try {
            JSONObject jsonObject = new JSONObject(productInfo);
            setBrushType(jsonObject.optInt(BRUSH_TYPE));
            if (RangeChecks.isInRange1To6(getBrushType())) {
                setColor(Color.parseColor(jsonObject.optString(BRUSH_COLOR)));
                mProductType = ProductType.SCRAWL;
            } else if (RangeChecks.isCode100(getBrushType())) {
                JSONArray jsonArray = jsonObject.optJSONArray(BRUSH_DATA);
                mName = new String[jsonArray.length()];
                for (int i = 0; i < mName.length; i++) {
                    mName[i] = jsonArray.getString(i);
                }
                setSpace(jsonObject.optInt(BRUSH_SPACE));
                mProductType = ProductType.SCRAWL;
            } else if (RangeChecks.isInRange7To11(getBrushType())) {
                JSONArray jsonArray = jsonObject.optJSONArray(BRUSH_DATA);
                setName(jsonArray.getString(0));
                mProductType = ProductType.MOSAIC;
            } else {
                setInitialized(false);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error still falls through to setDownload(true) below.
            setInitialized(false);
        }
        // Marks the brush downloaded, so a later setProductId builds the file paths the lazy
        // getters use.
        setDownload(true);
    }

    @Override
    public String getResourcePath() {
        return ProductUtils.getProductPath(mProductType, mProductId);
    }

    @Override
    public int getIconResId() {
        // Only scrawl brushes have a fallback icon; mosaic and others get 0.
        if (mProductType == ProductType.SCRAWL) {
            return R.drawable.w7;
        }
        return 0;
    }

    public int getBrushType() {
        return mBrushType;
    }

    public void setBrushType(int brushType) {
        this.mBrushType = brushType;
    }

    /**
     * A cached or bundled icon is returned as is. A downloaded brush decrypts its icon from
     * mIconUrl on first use, so setProductId must have set that URL.
     */
    public Bitmap getIconBitmap() {
        if (mIconBitmap != null) {
            return mIconBitmap;
        }
        if (isDownload()) {
            mIconBitmap = EncryptedBitmapLoader.loadEncryptedBitmap(mIconUrl);
        }
        return mIconBitmap;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        // The drawable must be a BitmapDrawable, otherwise the cast throws.
        mIconBitmap = ((BitmapDrawable) iconDrawable).getBitmap();
    }

    public Bitmap getDataBitmap() {
        // Creates the one-slot array on demand. If the load yields null, the next call tries
        // again.
        if (null == mDataDrawable) {
            mDataDrawable = new Bitmap[1];
        }
        if (mDataDrawable == null || mDataDrawable[0] == null) {
            if (isDownload()) {
                mDataDrawable[0] = BitmapUtils.loadBitmap(getName());
            }
        }
        return mDataDrawable[0];
    }

    public void setDataBitmap(Bitmap dataDrawable) {
        if (null == mDataDrawable) {
            mDataDrawable = new Bitmap[1];
        }
        mDataDrawable[0] = dataDrawable;
    }

    public String getName() {
        // Returns the first name or null; mosaic brushes use only this one.
        return (null == mName) ? null : mName[0];
    }

    public String[] getNames() {
        return mName;
    }

    public void setName(String name) {
        if (null == mName) {
            mName = new String[1];
        }
        mName[0] = name;
    }

    public int getImgRes() {
        return mImgRes;
    }

    public void setImgRes(int imgRes) {
        this.mImgRes = imgRes;
    }

    public int getSpace() {
        return mSpace;
    }

    public void setSpace(int space) {
        this.mSpace = space;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    /**
     * Built once and cached, for example path "p" and id 12 give "p_lock_12". Later changes to the
     * type or id do not change the key.
     */
    public String getLockStatusId() {
        if (TextUtils.isEmpty(mLockStatusID)) {
            mLockStatusID = mProductType.getPath() + "_lock_" + mProductId;
        }
        return mLockStatusID;
    }

    public int getShareImageResourceId() {
        return mShareImageResourceID;
    }

    public int getTitleResId() {
        if (mProductType == ProductType.MOSAIC) {
            return R.string.ig;
        } else if (mProductType == ProductType.SCRAWL) {
            return R.string.k_;
        }
        // -1 for any product type other than mosaic or scrawl.
        return -1;
    }

    public boolean isLocked() {
        return mLocked;
    }

    /**
     * Persists the new state under the lock key, so the resource constructor sees it next time.
     */
    public void setLocked(boolean locked) {
        mLocked = locked;
        AppSettings.setMaterialEnabled(getLockStatusId(), locked);
    }

    public ProductType getBrushProductType() {
        // Derived from mBrushType alone: isInRange7To11 types are MOSAIC, and every other type is
        // SCRAWL.
        return RangeChecks.isInRange7To11(getBrushType()) ? ProductType.MOSAIC : ProductType.SCRAWL;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * For downloaded brushes, sets mIconUrl to the type directory plus the id. Each bare name
     * becomes the image root, the id, "/" and the name, so "a.png" with id 12 ends as root +
     * "12/a.png". It needs mProductType already set and should run once, because a second call
     * prefixes the paths again.
     */
    @Override
    public void setProductId(int productId) {
        super.setProductId(productId);
        if (isDownload()) {
            mIconUrl = ProductUtils.getTypeDir(mProductType) + getProductId();
            if (null != mName) {
                for (int i = 0; i < mName.length; i++) {
                    mName[i] = ProductUtils.getImgRootDir(mProductType, true) + getProductId() + "/" + mName[i];
                }
            }
        }
    }

    public Bitmap[] getDataBitmaps() {
        // The array is sized from the names only when none exists yet; an array made by
        // setDataBitmap keeps its single slot.
        if ((mDataDrawable == null) && (getNames() != null) && (getNames().length > 0)) {
            mDataDrawable = new Bitmap[getNames().length];
        }
        // Every call reloads every slot from its name, replacing bitmaps already held.
        for (int i = 0; i < mDataDrawable.length; i++) {
            mDataDrawable[i] = BitmapUtils.loadBitmap(getNames()[i]);
        }
        return mDataDrawable;
    }

    public String appendTypePath(String str) {
        // Appends "_" and the brush product type path, so "key" becomes "key_" + path.
        return str + "_" + getBrushProductType().getPath();
    }
}
