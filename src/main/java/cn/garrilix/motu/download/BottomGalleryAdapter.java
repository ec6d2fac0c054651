/*
 * Feeds the bottom strip of material thumbnails, mixing materials bundled in assets with files on
 * external storage, with an optional header cell at position 0. With a ProductType, any frame type
 * becomes FRAME_N and initItems counts stored frame files and then the asset names. With an
 * AddingEffectType, only the asset names under that type's path are counted. setProducts instead
 * sizes the list from ProductInformation entries. Positions map to sources in the order header,
 * localFiles, assetFileNames, and length must equal that total. getView turns a position into a
 * cell, using loadBitmap or loadBitmapFromStorage to fetch the thumbnail.
 */
package cn.garrilix.motu.download;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.exception.DataTypeException;
import cn.garrilix.lib.exception.EncryptException;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.motu.download.DownloadStaticValues.DataType;
import cn.garrilix.motu.download.crypto.DesCipher;
import cn.garrilix.motu.download.crypto.EncryptedBitmapLoader;
import cn.garrilix.motu.effectlib.AddingEffectType;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.model.TextBubble;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * 底部素材列表的适配器
 * 包括：assets自带的素材，sdcard中下载的素材
 */
public class BottomGalleryAdapter extends BaseAdapter {
    /** 本地材料列表，主要存边框的 */
    public List<File> localFiles = new ArrayList<File>();
    /**
     * Names under the type's asset path; they are indexed after the header and after every entry
     * in localFiles.
     */
    public String[] assetFileNames;
    /** 材料列表 */
    private List<ProductInformation> products = null;

    private AddingEffectType effectType;
    private ImageEditor editorSession;

    private Context mContext;

    // 总共数量
    private int length = 0;
    private boolean hasHeader = true;

    /**
     * Null when the adapter is built from an AddingEffectType; getView then takes its thumbnails
     * from loadBitmapFromStorage.
     */
    private ProductType productType;

    /**
     * -1 means nothing is selected; getView adds a border to the cell at this position.
     */
    private int selectedIndex = -1;

    /**
     * Assigned by the effect-type constructor and by initItems. A non-frame ProductType adapter
     * never assigns it.
     */
    AssetManager assetManager;

    // 特效数据目录
    private String dataDir;
    // 特效图标目录
    private String iconDir;

    /**
     * Returns null for the header and for any position when products has not been set.
     */
    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    /**
     * DesCipher.initKey runs before any encrypted thumbnail is loaded, and a StackOverflowError
     * from it is printed and ignored. A non-frame ProductType leaves length at 0 until setProducts
     * is called.
     */
    public BottomGalleryAdapter(Context context, ProductType productType, boolean hasHeader, ImageEditor editorSession) {
        this.mContext = context;
        this.editorSession = editorSession;
        this.productType = productType;
        this.hasHeader = hasHeader;
        try {
            DesCipher.initKey(context);
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }
        // Every frame variant collapses to FRAME_N, so the later isFrame checks and getPath calls
        // all use one frame path.
        if(this.productType.isFrame()) {
            this.productType = ProductType.FRAME_N;
            initItems(hasHeader);
        }
    }

    /**
     * A list of the bundled materials of an effect type (assets under its path), with the same
     * header entry rule.
     */
    public BottomGalleryAdapter(Context context, AddingEffectType effectType, boolean hasHeader, ImageEditor editorSession) {
        this.mContext = context;
        this.editorSession = editorSession;
        this.effectType = effectType;
        this.hasHeader = hasHeader;
        length = hasHeader ? 1 : 0;
        assetManager = mContext.getAssets();
        try {
            // If listing throws, assetFileNames stays null and only the header is counted.
            assetFileNames = assetManager.list(effectType.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetFileNames != null) {
            length += assetFileNames.length;
        }
    }

    /**
     * Position 0 is the entry to the material center.
     */
    public boolean hasMaterialEntry() {
        return hasHeader;
    }

    /**
     * Replaces the count with header plus result.size(), dropping any local and asset counts; for
     * example, a header and 12 products give 13. result must not be null, or size() throws.
     */
    public void setProducts(ArrayList<ProductInformation> result) {
        if (hasHeader) {
            length = 1;
        } else {
            length = 0;
        }
        products = result;
        length += products.size();
        notifyDataSetChanged();
    }

    /**
     * 读取数据的方法
     *
     * @param headerFlag
     *            是否有header
     */
    private void initItems(boolean headerFlag) {

        // Overwrites the constructor's hasHeader with the flag passed in and restarts the count
        // from the header alone.
        hasHeader = headerFlag;
        if (hasHeader) {
            length = 1;
        } else {
            length = 0;
        }
        // 本地读取
        localFiles = ProductUtils.listProductFiles(ProductType.FRAME_N, true, mContext);

        // 读取sdcard
        iconDir = DownloadStaticValues.getEffectMaterialDir(AddingEffectType.DYNAMIC_FRAME);
        dataDir = DownloadStaticValues.getEffectImageDir(AddingEffectType.DYNAMIC_FRAME);
        File dataFiles = new File(dataDir);

        // listFiles returns null when the directory is missing or is not a directory, so the loop
        // is skipped.
        File[] files = dataFiles.listFiles();
        if (files != null) {
            for (File f : files) {
                File iconFile = new File(iconDir + f.getName());
                // A data file is kept only if an icon with the same name exists in iconDir; a data
                // file without its icon is deleted from storage.
                if (iconFile != null && iconFile.exists()) {
                    localFiles.add(f);
                } else {
                    // 删除无效数据
                    f.delete();
                }
            }
        }

        // Only one orientation of static frames is scanned: FRAME_LAND when the ground image is
        // horizontal, otherwise FRAME, including when there is no ground image.
        AddingEffectType type = AddingEffectType.FRAME;

        if (editorSession.getGroundImage() != null) {
            if (editorSession.getGroundImage().isHorizontal()) {
                type = AddingEffectType.FRAME_LAND;
            }
        }

        iconDir = DownloadStaticValues.getEffectMaterialDir(type);
        dataDir = DownloadStaticValues.getEffectImageDir(type);
        dataFiles = new File(dataDir);
        files = dataFiles.listFiles();
        if (files != null) {
            for (File f : files) {
                File iconFile = new File(iconDir + f.getName());
                if (iconFile != null && iconFile.exists()) {
                    localFiles.add(f);
                } else {
                    // 删除无效数据
                    f.delete();
                }
            }
        }

        if (localFiles != null) {
            // For example, a header, 3 local files and 5 assets give a count of 9.
            length += localFiles.size();
        }

        // Loading effects from asset
        assetManager = mContext.getAssets();
        try {
            assetFileNames = assetManager.list(ProductType.FRAME_N.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetFileNames != null) {
            length += assetFileNames.length;
        }
    }

    /**
     * 选择一项
     *
     * @param index
     */
    public void selectItem(int index) {
        // An index outside 0 to length-1 is ignored, and the previous selection stays.
        if (index >= 0 && index < length) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return length;
    }

    /**
     * With a header and 4 products, position 0 returns null, 1 returns products[0], 4 returns
     * products[3] and 5 returns null.
     */
    public ProductInformation getProduct(int pos) {
        int i = 0;
        // 有header时需要 + 1
        if (hasHeader) {
            i = 1;
        }
        if (products != null && products.size() + i > pos && pos - i >= 0) {
            return products.get(pos - i);
        }
        return null;
    }

    /**
     * Returns an adapter position, which includes the header offset: with a header, an id at list
     * index 2 gives 3. Returns -1 when the id is absent or no products are set.
     */
    public int findPositionByProductId(int Id) {
        if (products != null) {
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).getProductId() == Id) {
                    return i + (hasHeader ? 1 : 0);
                }
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Bitmap bitmap = null;
        try {
            // Frame types take thumbnails from localFiles and assets, BUBBLE takes them from each
            // product's own icon, and every other case reads from storage and assets. Errors,
            // including OutOfMemoryError, leave bitmap null, and the cell is then collapsed.
            if (productType != null && productType.isFrame()) {
                bitmap = loadBitmap(position, DataType.ICON_FILE);
            } else if (productType != null && productType.equals(ProductType.BUBBLE)) {
                if (position == 0 && hasHeader) {
                    bitmap = null;
                } else {
                    bitmap = ((TextBubble) getProduct(position)).getIconBitmap();
                }
            } else {
                bitmap = loadBitmapFromStorage(position, DataType.ICON_FILE);
            }
            if (position == selectedIndex) {
                // With no productType or with a non-frame type, the border applies at any
                // position; frame types skip it at position 0. If addBorder returns null, the
                // plain thumbnail is kept.
                if (productType == null || !productType.isFrame() && !productType.equals("bubble") || position != 0) {
                    Bitmap tmp = null;
                    if ((tmp = BitmapUtils.addBorder(bitmap, mContext.getResources().getDimension(R.dimen.d2),
                            mContext.getResources().getColor(R.color.dg), 3)) != null) {
                        bitmap = tmp;
                    }
                }
            }
        } catch (DataTypeException e) {
            e.printStackTrace();
        } catch (EncryptException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        RelativeLayout contentView = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (hasHeader && position == 0) {
            contentView = (RelativeLayout) (inflater.inflate(R.layout.cc, parent, false)).findViewById(R.id.me);
            ImageView image = (ImageView) contentView.findViewById(R.id.mf);
            // The header icon depends on whether AppSettings reports a positive product count for
            // the type's path.
            if (AppSettings.getProductCount(productType != null ? productType.getPath() : effectType.getPath()) > 0) {
                image.setImageResource(R.drawable.vo);
            } else {
                image.setImageResource(R.drawable.ej);
            }
        } else {
            // A recycled view is reused only if it is a visible RelativeLayout that is not the
            // header cell. Collapsed cells are never reused, because their width was forced to 0.
            if (convertView == null || !(convertView instanceof RelativeLayout) || (convertView.getId() == R.id.me)
                    || convertView.getVisibility() != View.VISIBLE) {
                View view = inflater.inflate(R.layout.cc, parent, false);
                // Frame types and other types use different cells, md and mc, taken from the same
                // inflated layout.
                if ((productType != null) && productType .isFrame()) {
                    contentView = (RelativeLayout) view.findViewById(R.id.md);
                } else {
                    contentView = (RelativeLayout) view.findViewById(R.id.mc);
                }
            } else {
                contentView = (RelativeLayout) convertView;
            }

            if (null != bitmap) {
                ((ImageView) contentView.findViewById(R.id.image)).setImageBitmap(bitmap);
            } else {
                // With no thumbnail, the cell gets zero width and is GONE, so it takes no space in
                // the strip.
                ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                lp.width = 0;
                contentView.setLayoutParams(lp);
                contentView.setVisibility(View.GONE);
            }
        }
        // A cell found inside the inflated layout still has that layout as its parent. It must be
        // detached, because the list cannot add a view that already has a parent.
        if (contentView.getParent() != null) ((ViewGroup) contentView.getParent()).removeView(contentView);
        return contentView;
    }

    /**
     * 获取图片bitmap
     */
    public Bitmap loadBitmap(int position, DataType type) throws DataTypeException, EncryptException, OutOfMemoryError {
        Bitmap bitmap = null;
        int i = 0;
        if (hasHeader) {
            i = 1;
        }
        if (hasHeader && position == 0) {
            // header没有图片
        } else if (localFiles != null && position < localFiles.size() + i) {
            String file = null;
            try {
                if (type == DataType.ICON_FILE) {
                    file = DownloadStaticValues.resolveLocalFilePath(localFiles.get(position - i).getPath());
                    bitmap = EncryptedBitmapLoader.loadEncryptedBitmap(file);
                } else if (type == DataType.DATA_FILE) {
                    file = localFiles.get(position - i).getPath();
                    bitmap = EncryptedBitmapLoader.loadEncryptedBitmap(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position < length) {
            // load from assets
            int length = 0, offset = i;
            if (null != localFiles) {
                length = localFiles.size();
            }
            try {
                InputStream input;
                String ext, path = null, name;
                if (type == DataType.ICON_FILE) {
                    ext = "/";
                } else if (type == DataType.DATA_FILE) {
                    ext = "_img/";
                } else {
                    throw new DataTypeException("BottomGalleryAdapter on assets");
                }
                name = assetFileNames[position - length - offset];
                if (productType != null && productType.isFrame()) {
                    path = productType.getPath() + ext + name;
                    input = new BufferedInputStream(assetManager.open(path));
                } else {
                    path = effectType.getPath() + ext + name;
                    input = new BufferedInputStream(assetManager.open(path));
                }

                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * Local files are used only when there is a header, and are read from iconDir or dataDir plus
     * the file name; DYNAMIC_FRAME data images are never loaded and give null. After the local
     * files come the assets: with a header, no local files and assets a.png and b.png, position 2
     * loads b.png from the effect type's path.
     */
    private Bitmap loadBitmapFromStorage(int position, DataType type) throws DataTypeException, EncryptException, OutOfMemoryError {
        Bitmap bitmap = null;
        int i = 0;
        if (hasHeader) {
            i = 1;
        }
        // 第一个假图
        if (hasHeader && position == 0) {
        } else if (hasHeader && localFiles != null && position < localFiles.size() + i) {
            try {
                String ext, path = null, name;

                if (type == DataType.ICON_FILE) {
                    ext = iconDir;
                } else if (type == DataType.DATA_FILE) {
                    ext = dataDir;
                } else {
                    throw new DataTypeException("BottomGalleryAdapter on sdcard");
                }
                name = localFiles.get(position - i).getName();
                path = ext + name;
                // 动态边框不加载数据图
                if (effectType== AddingEffectType.DYNAMIC_FRAME && type == DataType.DATA_FILE){
                }else {
                    bitmap = EncryptedBitmapLoader.loadEncryptedBitmap(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position < length) {
            // load from assets
            int length = 0, offset = i;
            if (null != localFiles) {
                length = localFiles.size();
            }
            try {
                InputStream input;
                String ext, path = null, name;
                if (type == DataType.ICON_FILE) {
                    // Bubble icons come from a separate "_en/" asset folder when the device locale
                    // is not Chinese.
                    if (effectType == AddingEffectType.BUBBLE && !DeviceUtils.isChineseLocale(mContext)) {
                        ext = "_en/";
                    } else {
                        ext = "/";
                    }
                } else if (type == DataType.DATA_FILE) {
                    ext = "_img/";
                } else {
                    throw new DataTypeException("BottomGalleryAdapter on assets");
                }
                name = assetFileNames[position - length - offset];
                path = effectType.getPath() + ext + name;
                if (type == DataType.DATA_FILE && (effectType== AddingEffectType.FRAME
                        ||effectType == AddingEffectType.FRAME_LAND)) {
                    // For static frame data, the asset name with every ".png" removed is stored in
                    // UmengCount.lastEventId.
                    UmengCount.lastEventId = name;
                    UmengCount.lastEventId = UmengCount.lastEventId.replace(".png", "");
                }
                input = new BufferedInputStream(assetManager.open(path));

                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }
}
