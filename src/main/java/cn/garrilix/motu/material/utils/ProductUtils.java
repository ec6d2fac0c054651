/*
 * Maps numeric category ids and category names to ProductType values, builds the on-disk paths for
 * each type's content, configuration and image folders, and scans those folders and the bundled
 * assets to build ProductInformation lists. Two static lookup tables are filled lazily on first
 * use and shared by the id, name and type conversions. Every path helper starts from
 * LibUtil.getRootPath() plus ProductType.getPath(). The loaders pair each image or config entry
 * with a same-named content entry, delete entries that have no pair, and sort the result.
 * isProductAvailable and updateProductState derive download state from what exists on disk, and
 * deleteProduct removes a product's folders and reports the outcome through ProductDeleteListener.
 */
package cn.garrilix.motu.material.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.CloseUtils;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.collage.model.CollageTemplate;
import cn.garrilix.motu.download.crypto.DesCipher;
import cn.garrilix.motu.download.crypto.EncryptedBitmapLoader;
import cn.garrilix.motu.material.download.DownloadManager;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.model.ProductInformationFactory;
import cn.garrilix.motu.storage.ZipExtractor;

import com.baidu.photowonder.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductUtils {

    /**
     * Table from numeric category id to category name. It stays null until initProductNameById
     * runs and is read by getIdByName, getNameById and getTypeById.
     */
    private static SparseArray<String> productNameById;

    /**
     * Fills the id table only while the field is null, so later calls return at once. The name
     * strings must match the keys in productTypeByName exactly, spelling included, for getTypeById
     * to resolve an id; for example id 5 gives "sticker", which maps to STICKER.
     */
    private static void initProductNameById() {
        if (productNameById == null) {
            productNameById = new SparseArray<String>();
            productNameById.put(39, "recommand");
            productNameById.put(1111, "picks");
            productNameById.put(37, "all");
            productNameById.put(1, "accessory");
            productNameById.put(5, "sticker");
            productNameById.put(45, "purchased_decoration");
            productNameById.put(3, "text");
            productNameById.put(6, "hot");
            productNameById.put(11, "jigsaw_bg");
            productNameById.put(13, "jigsaw_frame");
            productNameById.put(23, "jigsaw_poster");
            productNameById.put(25, "collage_free");
            productNameById.put(51, "collage_simple");
            productNameById.put(56, "collage_simple11");
            productNameById.put(55, "collage_simple34");
            productNameById.put(52, "jigsaw_sticker");
            productNameById.put(53, "collage_joint");
            productNameById.put(54, "collage_classic");
            productNameById.put(41, "nb_mv");
            productNameById.put(42, "nb_ktv");
            productNameById.put(43, "nb_news");
            productNameById.put(7, "frame_n");
            productNameById.put(9, "frame_hv");
            productNameById.put(61, "bubble");
            productNameById.put(71, "mosaic");
            productNameById.put(81, "scrawl");
            productNameById.put(91, "effect_portrait");
            productNameById.put(92, "effect_classic");
            productNameById.put(93, "effect_scene");
            productNameById.put(94, "effect_art");

            productNameById.put(15, "korea_stk");
            productNameById.put(31, "korea_acce");
            productNameById.put(35, "korea_text");
            productNameById.put(33, "korea_sticker");

        }
    }

    /**
     * Table from category name to ProductType, filled lazily. It uses the same name strings as
     * productNameById.
     */
    private static Map<String, ProductType> productTypeByName;

    /**
     * Built once on first use. Each of the 34 names in the id table has an entry here, so any id
     * known to productNameById resolves to a non-null type.
     */
    private static void initProductTypeByName() {
        if (productTypeByName == null) {
            productTypeByName = new HashMap<String, ProductType>();
            productTypeByName.put("recommand", ProductType.RECOMMAND);
            productTypeByName.put("picks", ProductType.PICKS);
            productTypeByName.put("all", ProductType.ALL);
            productTypeByName.put("accessory", ProductType.ACCESSORY);
            productTypeByName.put("sticker", ProductType.STICKER);
            productTypeByName.put("text", ProductType.TEXT);
            productTypeByName.put("hot", ProductType.HOT);
            productTypeByName.put("purchased_decoration", ProductType.PURCHASED_DECORATION);
            productTypeByName.put("jigsaw_bg", ProductType.JIGSAW_BG);
            // The key spellings here differ from the enum constant names ("jigsaw_frame" gives
            // JIGSAW_F, and the "collage_" names give the JIGSAW_ constants), so lookups must use
            // the keys as written.
            productTypeByName.put("jigsaw_frame", ProductType.JIGSAW_F);
            productTypeByName.put("jigsaw_poster", ProductType.JIGSAW_POSTER);

            productTypeByName.put("collage_free", ProductType.JIGSAW_FREE);
            productTypeByName.put("collage_simple", ProductType.JIGSAW_SIMPLE);
            productTypeByName.put("collage_simple11", ProductType.JIGSAW_SIMPLE_1_1);
            productTypeByName.put("collage_simple34", ProductType.JIGSAW_SIMPLE_3_4);
            productTypeByName.put("jigsaw_sticker", ProductType.JIGSAW_STICKER);
            productTypeByName.put("collage_joint", ProductType.JIGSAW_JOINT);
            productTypeByName.put("collage_classic", ProductType.JIGSAW_CLASSIC);
            productTypeByName.put("nb_mv", ProductType.NB_MV);
            productTypeByName.put("nb_ktv", ProductType.NB_KTV);
            productTypeByName.put("nb_news", ProductType.NB_NEWS);
            productTypeByName.put("frame_n", ProductType.FRAME_N);
            productTypeByName.put("frame_hv", ProductType.FRAME_HV);

            productTypeByName.put("bubble", ProductType.BUBBLE);
            productTypeByName.put("mosaic", ProductType.MOSAIC);
            productTypeByName.put("scrawl", ProductType.SCRAWL);

            productTypeByName.put("effect_portrait", ProductType.EFFECT_PORTRAIT);
            productTypeByName.put("effect_classic", ProductType.EFFECT_CLASSIC);
            productTypeByName.put("effect_scene", ProductType.EFFECT_SCENE);
            productTypeByName.put("effect_art", ProductType.EFFECT_ART);


            productTypeByName.put("korea_stk", ProductType.KOREA_STK);
            productTypeByName.put("korea_acce", ProductType.KOREA_ACCE);
            productTypeByName.put("korea_text", ProductType.KOREA_TEXT);
            productTypeByName.put("korea_sticker", ProductType.KOREA_STICKER);
        }
    }

    /**
     * 获取产品Id
     */
    public static int getIdByName(String typeName) {
        // Reverse lookup by a linear scan of the sparse array. A null or empty name and an unknown
        // name both return 1, which is also the id stored for "accessory", so a miss looks like an
        // accessory hit; for example "text" gives 3 and "unknown" gives 1.
        int defaultId = 1;
        if (TextUtils.isEmpty(typeName)) {
            return defaultId;
        }
        if (productNameById == null) {
            initProductNameById();
        }
        // Names are unique in the table, so the first match is the only one and the scan order
        // does not change the result.
        int size = productNameById.size();
        for (int index = 0; index < size; index++) {
            String proName = productNameById.valueAt(index);
            if (proName.equals(typeName)) {
                return productNameById.keyAt(index);
            }
        }
        return defaultId;
    }

    /**
     * 获取产品名称
     */
    public static String getNameById(int id) {
        if (productNameById == null) {
            initProductNameById();
        }
        // SparseArray.get returns null for an absent key, so an unknown id yields null rather than
        // a default name.
        return productNameById.get(id);
    }

    /**
     * A null or empty name yields ACCESSORY. A non-empty name that is not in the table yields
     * null, because HashMap.get returns null for a missing key, so callers that pass arbitrary
     * names must handle a null type.
     */
    public static ProductType getTypeByName(String typeName) {
        if (productTypeByName == null) {
            initProductTypeByName();
        }
        ProductType productType = ProductType.ACCESSORY;
        if (!TextUtils.isEmpty(typeName)) {
            productType = productTypeByName.get(typeName);
        }
        return productType;
    }

    public static ProductType getTypeById(int id) {
        if (productTypeByName == null) {
            initProductTypeByName();
        }
        // Chains id to name to type. An unknown id gives a null name, which getTypeByName treats
        // as empty and turns into ACCESSORY; for example id 71 gives "mosaic" and then MOSAIC,
        // while id 2 gives null and then ACCESSORY.
        return getTypeByName(getNameById(id));
    }

    /**
     * 获取对应ProductType的根目录路径,非静默的path
     */
    public static String getTypeRootDir(ProductType productType, boolean isFree) {
        // isFree does not enter the result: the path is always the root, the type path and a
        // slash, so free and paid products share one type directory.
        return LibUtil.getRootPath() + productType.getPath() + "/";
    }

    /**
     * 获取对应ProductType的目录路径,静默的path
     */
    public static String getTypeDir(ProductType productType) {
        // Returns the same string as getTypeRootDir for this type, because that method ignores its
        // flag.
        return getTypeRootDir(productType, true);
    }

    /**
     * 获取对应ProductType及其ProductId的祖先节点目录路径
     */
    public static String getProductDir(ProductType productType, int productId) {
        // A product's folder sits directly under the type directory; for a type path P and id 12
        // this is root + P + "/12/".
        return getTypeDir(productType) + productId + "/";
    }

    /**
     * 获取对应ProductType的图片根目录路径
     */
    public static String getImgRootDir(ProductType productType, boolean isFree) {
        // The image root is a sibling of the type directory, not inside it: free images go to root
        // + P + "_img/" and paid images to root + P + ".charge_img/", whose name starts with a
        // dot.
        String imgFile = LibUtil.getRootPath() + productType.getPath()
                + (isFree ? "_img/" : ".charge_img/");
        return imgFile;
    }

    /**
     * 获取对应ProductType的配置文件根目录路径
     */
    public static String getConfRootDir(ProductType productType, boolean isFree) {
        // Config roots follow the same sibling layout as the image roots: root + P + "_conf/" for
        // free products and root + P + ".charge_conf/" for paid ones.
        String imgFile = LibUtil.getRootPath() + productType.getPath()
                + (isFree ? "_conf/" : ".charge_conf/");
        return imgFile;
    }

    /**
     * 获取默认根目录路径,如静默时的conf_path
     */
    public static String getDefaultConfDir(ProductType productType) {
        // The default config directory is always the free variant.
        return getConfRootDir(productType, true);
    }

    /**
     * 获取产品配置文件路径
     */
    public static String getConfFilePath(ProductInformation product) {
        // The config file is named by the bare product id inside the free or paid config root; for
        // example paid id 12 gives root + P + ".charge_conf/12".
        return getConfRootDir(product.mProductType, product.mIsFree) + product.mProductId;
    }

    /**
     * 获取对应ProductType及其ProductId的子节点解压目录,非静默的path
     */
    public static String getProductSubDir(ProductType productType, int productId) {
        // The id appears twice, giving root + P + "/12/12/" for id 12. isProductAvailable and
        // deleteProduct treat this folder as the extracted content.
        return getProductDir(productType, productId) + productId + "/";
    }

    /**
     * 获取对应ProductType及其ProductId的子节点图片解压目录,非静默的path
     */
    public static String getProductImgDir(ProductType productType, int productId) {
        // Gives root + P + "/12/12_img/" for id 12. isProductAvailable requires each file here to
        // have a same-named entry in getProductSubDir's folder.
        return getProductDir(productType, productId) + productId + "_img/";
    }

    /**
     * 获取对应ProductType及其ProductId的icon节点路径
     */
    public static String getIconPath(ProductType productType, int productId, int index) {
        String iconName = "icon";
        // An index of zero or below yields plain "icon", while index 3 yields "icon3".
        if (index > 0) {
            iconName += index;
        }
        return getProductDir(productType, productId) + iconName;
    }

    /**
     * 获取对应ProductType及其ProductId的缩略图节点路径
     */
    public static String getThumbPath(ProductType productType, int productId, int index) {
        // Unlike getIconPath, the index is always appended, so index 0 gives "thumb0".
        return getProductDir(productType, productId) + "thumb" + index;
    }

    /**
     * 获取对应ProductType及其ProductId的产品文件路径
     */
    public static String getProductPath(ProductType productType, int productId) {
        // Has no trailing slash: it names the product's entry itself, root + P + "/12", which the
        // loaders check to decide whether an image has a matching product.
        return getTypeDir(productType) + productId;
    }

    /**
     * 获取对应ProductType及其ProductId的图片路径
     */
    public static String getImgPath(ProductType productType, boolean isFree, int productId) {
        // The image file for a product, for example root + P + "_img/12" when free; used for
        // availability checks, deletion and cover loading.
        return getImgRootDir(productType, isFree) + productId;
    }

    /**
     * 获取对应产品模板的文件路径
     */
    public static String getTemplateFilePath(ProductType productType, String productName) {
        // For product name "12" this gives root + P + "/12/t12", which readProductName opens as a
        // serialized stream.
        return getTypeDir(productType) + productName + "/t" + productName;
    }

    /**
     * 获取对应产品的项目路径
     */
    public static String getTemplateDir(ProductType productType, String productName) {
        // For name "12" this gives root + P + "/12/12/"; loadIconFolderProducts lists the template
        // entries found here.
        return getTypeDir(productType) + productName + "/" + productName + "/";
    }

    /**
     * 获取对应产品模板的项目路径
     */
    public static String getTemplateImgDir(ProductType productType, String productName) {
        // For name "12" this gives root + P + "/12/12_img/"; each template entry in getTemplateDir
        // needs a same-named file here.
        return getTypeDir(productType) + productName + "/" + productName + "_img/";
    }

    /**
     * util function to read a CLOSED file to string
     */
    public static String readFileToString(String path) {
        // Returns null when the file is missing or reading fails, otherwise the full text with
        // '\n' after every line, decoded with the platform default charset.
        String content = null;
        File file = new File(path);

        if (file != null && file.exists()) {
            try {
                StringBuilder builder = new StringBuilder();
                InputStream stream = new FileInputStream(path);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine strips "\n" and "\r\n" terminators, so the result always uses '\n'
                    // and gains one at the end even when the file had none.
                    builder.append(line).append('\n');
                }
                stream.close();

                content = builder.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * util function to read a Stream to string
     */
    public static String readStreamToString(InputStream stream) {
        // A null stream yields null. Text is gathered line by line with '\n' after each, as in
        // readFileToString.
        String content = null;
        if (stream != null) {
            try {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append('\n');
                }
                // The caller's stream is closed here once it is fully read, so the caller must not
                // read from it again.
                stream.close();

                content = builder.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Loads paid decoration products from the paid config folder of each requested type. Each
     * config file's text is parsed into a ProductInformation, marked paid and downloaded, and kept
     * only if isProductAvailable confirms its files exist. The list is sorted before it is
     * returned.
     */
    public static List<ProductInformation> loadLocalProducts(Context context, ProductType productType) {

        ArrayList<ProductInformation> infoList = new ArrayList<ProductInformation>();
        ProductType[] types = null;
        // HOT, ACCESSORY, STICKER and TEXT each map to themselves, while ALL expands to the three
        // decoration types, so one call scans up to three folders.
        if (productType == ProductType.HOT) {
            types = new ProductType[1];
            types[0] = ProductType.HOT;
        } else if (productType == ProductType.ACCESSORY) {
            types = new ProductType[1];
            types[0] = ProductType.ACCESSORY;
        } else if (productType == ProductType.STICKER) {
            types = new ProductType[1];
            types[0] = ProductType.STICKER;
        } else if (productType == ProductType.TEXT) {
            types = new ProductType[1];
            types[0] = ProductType.TEXT;
        } else if (productType == ProductType.ALL) {
            types = new ProductType[3];
            types[0] = ProductType.ACCESSORY;
            types[1] = ProductType.STICKER;
            types[2] = ProductType.TEXT;
        }
        int length = types.length;
        List<File> files = null;
        for (int index = 0; index < length; index++) {
            ProductType realType = types[index];
            // Reads the paid config root (".charge_conf/") of each type.
            File confDir = new File(getConfRootDir(realType, false));
            File[] listFiles = confDir.listFiles();
            files = null;

            if (listFiles != null && listFiles.length > 0) {
                files = Arrays.asList(listFiles);
            }
            // listFiles returns null for a missing folder and an empty array for an empty one;
            // both cases skip the type.
            if (files == null || files.size() == 0) {
                continue;
            }
            for (File file : files) {
                String path = file.getPath();
                InputStream stream = null;

                // The entry is checked again before it is opened, so a file removed after the
                // listing is skipped instead of failing to open.
                File productFile = new File(path);
                if (!productFile.exists()) {
                    continue;
                }
                try {

                    StringBuilder builder = new StringBuilder();
                    stream = new FileInputStream(path);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append('\n');
                    }
                    stream.close();

                    // The product id comes from parsing the config text; the fields set after this
                    // line override whatever the parse left for paid state, download state,
                    // timestamp and type.
                    ProductInformation information = new ProductInformation(builder.toString(), true, context);
                    information.mIsFree = false;
                    information.mState = ProductInformation.ProductState.DOWNLOAD_SUCCESS;
                    // The timestamp comes from the config file, not from the product's content.
                    information.mLastModified = file.lastModified();
                    information.mProductType = realType;
                    // This check can delete orphaned image files as a side effect, which happens
                    // in the decoration branch of isProductAvailable.
                    if (ProductUtils.isProductAvailable(information.mProductType, information.mProductId, information.mIsFree)) {
                        infoList.add(information);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Orders by ProductInformation's own natural ordering.
        sort(infoList);
        return infoList;
    }

    /**
     * Sorts the caller's list in place by the natural order of ProductInformation.
     */
    public static void sort(List<ProductInformation> collageList) {
        Collections.sort(collageList);

    }

    /**
     * Builds the list for one type in one of two ways. Non-decoration types scan image folders and
     * pair each image with a content entry. Decoration types and ALL parse free config files and
     * then append paid ones from loadLocalProducts, while Korea types go to
     * loadIconFolderProducts. needPayed is unboxed, so it must not be null.
     */
    public static List<ProductInformation> loadProducts(ProductType productType, Boolean needPayed, Context context) {

        List<ProductInformation> infoList = new ArrayList<ProductInformation>();

        // ALL is sent to the decoration branch, where it expands into three types.
        if (!productType.isDecoration() && productType != ProductType.ALL) {
            ProductType[] types = null;
            // Each listed type maps to a one-element array holding itself.
            if (productType == ProductType.FRAME_N) {
                types = new ProductType[1];
                types[0] = ProductType.FRAME_N;
            } else if (productType == ProductType.FRAME_HV) {
                types = new ProductType[1];
                types[0] = ProductType.FRAME_HV;
            }
            if (productType == ProductType.JIGSAW_BG) {
                types = new ProductType[1];
                types[0] = ProductType.JIGSAW_BG;
            } else if (productType == ProductType.JIGSAW_F) {
                types = new ProductType[1];
                types[0] = ProductType.JIGSAW_F;
            }
            if (productType == ProductType.BUBBLE) {
                types = new ProductType[1];
                types[0] = ProductType.BUBBLE;
            }

            if (productType == ProductType.SCRAWL) {
                types = new ProductType[1];
                types[0] = ProductType.SCRAWL;
            }

            if (productType == ProductType.MOSAIC) {
                types = new ProductType[1];
                types[0] = ProductType.MOSAIC;
            }

            if (productType == ProductType.EFFECT_PORTRAIT) {
                types = new ProductType[1];
                types[0] = ProductType.EFFECT_PORTRAIT;
            }

            if (productType == ProductType.EFFECT_CLASSIC) {
                types = new ProductType[1];
                types[0] = ProductType.EFFECT_CLASSIC;
            }

            if (productType == ProductType.EFFECT_SCENE) {
                types = new ProductType[1];
                types[0] = ProductType.EFFECT_SCENE;
            }

            if (productType == ProductType.EFFECT_ART) {
                types = new ProductType[1];
                types[0] = ProductType.EFFECT_ART;
            }

            if (productType == ProductType.NB_NEWS) {
                types = new ProductType[1];
                types[0] = ProductType.NB_NEWS;
            }
            if (productType == ProductType.NB_KTV) {
                types = new ProductType[1];
                types[0] = ProductType.NB_KTV;
            }
            int length = types.length;
            File[] listFiles = null;
            for (int index = 0; index < length; index++) {
                ProductType realType = types[index];
                // Content entries live in the type directory under the same names as the image
                // files.
                String realPath = getTypeDir(realType);

                // 先记录静默下载的素材
                String imgPath = getImgRootDir(realType, true);

                File imgDir = new File(imgPath);
                listFiles = imgDir.listFiles();

                if (listFiles != null) {
                    for (File file : listFiles) {
                        // Pairs the image with its content; image "12" in P_img/ needs the entry
                        // root + P + "/12" to exist.
                        String absolutePath = realPath + file.getName();
                        File realFile = new File(absolutePath);
                        if (realFile != null && realFile.exists()) {
                            // The factory chooses the concrete ProductInformation class from the
                            // type and the image path.
                            ProductInformation information = ProductInformationFactory.createForType(realType, file.getPath());
                            try {
                                // Image file names must be integer ids. A non-numeric name is
                                // logged and skipped but, unlike an unpaired image, is not
                                // deleted.
                                information.mProductId = Integer.valueOf(file.getName());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                continue;
                            }
                            information.mProductType = realType;
                            information.mLastModified = file.lastModified();
                            information.mIsFree = true;
                            infoList.add(information);
                        } else {
                            // An image whose content entry is missing is deleted, so it does not
                            // show up again in later scans.
                            file.delete();
                        }
                    }
                }
                // 接着记录已解压的付费素材
                if (needPayed) {
                    imgPath = getImgRootDir(realType, false);
                    imgDir = new File(imgPath);
                    listFiles = imgDir.listFiles();
                    if (listFiles != null) {
                        for (File file : listFiles) {
                            String absolutePath = realPath + file.getName();
                            File realFile = new File(absolutePath);
                            if (realFile != null && realFile.exists()) {
                                ProductInformation information = ProductInformationFactory.createForType(realType, file.getPath());
                                try {
                                    information.mProductId = Integer.valueOf(file.getName());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                information.mProductType = realType;
                                information.mLastModified = file.lastModified();
                                information.mIsFree = false;
                                infoList.add(information);
                            } else {
                                file.delete();
                            }
                        }
                    }
                }
            }

            if (infoList != null) {
                // Free and paid entries are sorted together, so the order they were added in does
                // not survive.
                sort(infoList);
            }

        } else {

            List<File> files = null;
            ProductType[] types = null;
            // The same type expansion as in loadLocalProducts, so the free and paid halves cover
            // the same folders.
            if (productType == ProductType.HOT) {
                types = new ProductType[1];
                types[0] = ProductType.HOT;
            } else if (productType == ProductType.ACCESSORY) {
                types = new ProductType[1];
                types[0] = ProductType.ACCESSORY;
            } else if (productType == ProductType.STICKER) {
                types = new ProductType[1];
                types[0] = ProductType.STICKER;
            } else if (productType == ProductType.TEXT) {
                types = new ProductType[1];
                types[0] = ProductType.TEXT;
            } else if (productType == ProductType.ALL) {
                types = new ProductType[3];
                types[0] = ProductType.ACCESSORY;
                types[1] = ProductType.STICKER;
                types[2] = ProductType.TEXT;
            } else if (productType.isKorea()) {
                // Korea types return at once, so neither the config scan nor needPayed applies to
                // them.
                return loadIconFolderProducts(productType);
            }
            for (int index = 0; index < types.length; index++) {
                ProductType realType = types[index];
                // files is reset for each type and ends up holding only the last type's listing.
                files = new ArrayList<File>();

                // Reads the free config root, so every entry built in this loop is free.
                File confDir = new File(getDefaultConfDir(realType));
                File[] listFiles = confDir.listFiles();

                if (listFiles != null) {
                    files.addAll(Arrays.asList(listFiles));
                }

                for (int count = 0; count < files.size(); count++) {
                    File file = files.get(count);
                    String path = file.getPath();
                    InputStream stream = null;

                    File productFile = new File(path);
                    if (!productFile.exists()) {
                        continue;
                    }
                    try {

                        StringBuilder builder = new StringBuilder();
                        stream = new FileInputStream(path);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line).append('\n');
                        }
                        stream.close();

                        // The factory parses the config text for realType; the id it yields drives
                        // the availability check below.
                        ProductInformation information = ProductInformationFactory.createFromPath(builder.toString(), true, context, realType);
                        information.mIsFree = true;
                        File confFile = new File(path);
                        information.mLastModified = confFile.lastModified();
                        information.mProductType = realType;
                        information.mIsFree = true;
                        // The check uses the free image and content paths, because mIsFree was
                        // just set to true.
                        if (ProductUtils.isProductAvailable(information.mProductType, information.mProductId, information.mIsFree)) {
                            infoList.add(information);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            // 添加付费的
            if (needPayed) {
                // loadLocalProducts repeats the ALL expansion for the paid folders and returns
                // only products whose files are present.
                List<ProductInformation> localList = loadLocalProducts(context, productType);
                infoList.addAll(localList);
            }
            // files is non-null once the loop has run at least once, so the combined free and paid
            // list is sorted as a whole.
            if (files != null) {
                sort(infoList);
            }
        }

        return infoList;
    }

    /**
     * Builds the built-in free collage templates for one ratio from the app's assets. Each entry
     * name in the ratio folder is a template id, and only results that are CollageTemplate
     * instances are loaded and returned.
     */
    public static List<ProductInformation> loadAssetFreeTemplates(Context context, int specifyRatio) {
        List<ProductInformation> templateInfos = new ArrayList<ProductInformation>();
        AssetManager am = context.getAssets();
        // 加载所有的模板
        try {
            // The ratio is a folder name; ratio 2, for example, lists "collage/" + P + "/2" for
            // the JIGSAW_FREE type path P.
            String[] files = am.list("collage/" + ProductType.JIGSAW_FREE.getPath() + "/" + specifyRatio);
            if (files != null && files.length > 0) {
                ProductInformation information = null;
                int length = files.length;
                for (int integer = 0; integer < length; integer++) {
                    String id = files[integer];
                    // Empty entry names are skipped; every other name must parse as an integer at
                    // the valueOf call below.
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    // The image path puts the ratio folder inside the "_img" asset folder,
                    // matching the template folder layout above.
                    information = ProductInformationFactory.createForType(ProductType.JIGSAW_FREE, "collage/" + ProductType.JIGSAW_FREE.getPath()
                            + "_img/" + specifyRatio + "/" + id);
                    information.mProductId = Integer.valueOf(id);
                    information.mProductType = ProductType.JIGSAW_FREE;
                    information.mProductName = id;
                    information.mIsFree = true;
                    // The asset flag makes updateProductState report the template as downloaded
                    // and makes loadProductBitmap read its cover from assets.
                    information.setAssetType(true);
                    // Factory results that are not CollageTemplate instances are dropped, so the
                    // list holds only loaded templates.
                    if (information instanceof CollageTemplate) {
                        CollageTemplate template = (CollageTemplate) information;
                        template.loadTemplate(context);
                        templateInfos.add(template);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return templateInfos;
    }

    /**
     * Collects collage templates that support the requested ratio: first downloaded ones whose
     * image has a matching content entry, then, when isShow is false, templates bundled in assets.
     * Downloaded templates are sorted; asset templates follow in listing order.
     */
    public static List<ProductInformation> loadCollageTemplates(ProductType productType, Context context, int specifyRatio, boolean isShow) {

        List<ProductInformation> infoList = new ArrayList<ProductInformation>();

        String realPath = getTypeDir(productType);

        // 先记录文件夹中（可能静默下载）的素材
        String imgPath = getImgRootDir(productType, true);

        File imgDir = new File(imgPath);
        File[] listFiles = imgDir.listFiles();
        // Pairs image files with content entries by name, deleting unpaired images, as
        // loadProducts does.
        if (listFiles != null) {
            for (File file : listFiles) {
                String absolutePath = realPath + file.getName();
                File realFile = new File(absolutePath);
                if (realFile != null && realFile.exists()) {
                    ProductInformation information = ProductInformationFactory.createForType(productType, file.getPath());
                    try {
                        // A non-numeric image name is skipped without being deleted.
                        information.mProductId = Integer.valueOf(file.getName());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        continue;
                    }
                    information.mProductType = productType;
                    information.mLastModified = file.lastModified();
                    information.mIsFree = true;
                    // isShow is stored on every template and also decides whether asset templates
                    // are added.
                    information.setShowInMaterialCenter(isShow);
                    information.setAssetType(false);
                    if (information instanceof CollageTemplate) {
                        CollageTemplate template = (CollageTemplate) information;
                        template.loadTemplate(context);
                        // A template is kept only if it supports the ratio, and it is then fixed
                        // to that ratio; the others are dropped silently.
                        if (template.supportsRatio(context, specifyRatio)) {
                            template.setRatio(specifyRatio);
                            infoList.add(template);
                        }
                    }
                } else {
                    file.delete();
                }
            }

            // Only the downloaded part is sorted; asset templates appended below stay after it, in
            // AssetManager's listing order.
            if (infoList != null && infoList.size() > 0) {
                sort(infoList);
            }
        }
        // 加载asset目录的素材
        if (!isShow) {
            AssetManager am = context.getAssets();
            try {
                String[] files = am.list("collage/" + productType.getPath());
                if (files != null && files.length > 0) {
                    ProductInformation information = null;
                    int length = files.length;
                    for (int integer = 0; integer < length; integer++) {
                        String id = files[integer];
                        if (TextUtils.isEmpty(id)) {
                            continue;
                        }
                        // Unlike loadAssetFreeTemplates, this asset image path has no ratio
                        // folder.
                        information = ProductInformationFactory.createForType(productType, "collage/" + productType.getPath() + "_img/" + id);
                        information.mProductId = Integer.valueOf(id);
                        information.mProductType = productType;
                        information.mIsFree = true;
                        information.setShowInMaterialCenter(isShow);
                        information.setAssetType(true);
                        if (information instanceof CollageTemplate) {
                            CollageTemplate template = (CollageTemplate) information;
                            // JIGSAW_BG templates skip loadTemplate but still go through the ratio
                            // check.
                            if (template.mProductType != ProductType.JIGSAW_BG) {
                                template.loadTemplate(context);
                            }
                            if (template.supportsRatio(context, specifyRatio)) {
                                template.setRatio(specifyRatio);
                                infoList.add(template);
                            }
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return infoList;
    }

    /**
     * Returns raw image files, not ProductInformation, for frame and jigsaw background or frame
     * types, newest first. A key is initialized from the context and checked first; an invalid key
     * or any other type returns an empty list.
     */
    public static List<File> listProductFiles(ProductType productType, Boolean needPayed, Context context) {

        List<File> files = new ArrayList<File>();
        DesCipher.initKey(context);
        if (!DesCipher.isKeyValid()) {
            return files;
        }
        ProductType[] types = null;
        // Either frame type lists both frame types, HV before N, and the final sort mixes them by
        // time.
        if (productType == ProductType.FRAME_N || productType == ProductType.FRAME_HV) {
            types = new ProductType[2];
            types[0] = ProductType.FRAME_HV;
            types[1] = ProductType.FRAME_N;
        } else if (productType == ProductType.JIGSAW_BG) {
            types = new ProductType[1];
            types[0] = ProductType.JIGSAW_BG;
        } else if (productType == ProductType.JIGSAW_F) {
            types = new ProductType[1];
            types[0] = ProductType.JIGSAW_F;
        }
        if (types != null) {
            for (int index = 0; index < types.length; index++) {
                ProductType realType = types[index];
                String realPath = getTypeDir(realType);

                // 先记录文件夹中（可能静默下载）的素材
                String imgPath = getImgRootDir(realType, true);

                File imgDir = new File(imgPath);
                File[] listFiles = imgDir.listFiles();
                if (listFiles != null) {
                    for (File file : listFiles) {
                        String absolutePath = realPath + file.getName();
                        File realFile = new File(absolutePath);
                        if (realFile != null && realFile.exists()) {
                            // Only images with a content entry are returned, and unpaired images
                            // are deleted as in loadProducts.
                            files.add(file);
                        } else {
                            file.delete();
                        }
                    }
                }

                // 接着记录付费素材
                if (needPayed) {
                    imgPath = getImgRootDir(realType, false);
                    imgDir = new File(imgPath);
                    listFiles = imgDir.listFiles();
                    if (listFiles != null) {
                        for (File file : listFiles) {
                            String absolutePath = realPath + file.getName();
                            File realFile = new File(absolutePath);
                            if (realFile != null && realFile.exists()) {
                                files.add(file);
                            } else {
                                file.delete();
                            }
                        }
                    }
                }

            }
            // 根据修改时间逆序
            if (files != null) {
                // Sorts across all types and across free and paid by descending modification time;
                // for example times 300, 100 and 200 come out as 300, 200, 100.
                Collections.sort(files, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareFiles((File) lhs, (File) rhs);
                    }

                    public int compareFiles(File lhs, File rhs) {
                        // Returning -1, 1 or 0 instead of the difference of the two times keeps
                        // the long values from being cut down to an int result.
                        if (lhs.lastModified() > rhs.lastModified()) {
                            return -1;
                        } else if (lhs.lastModified() < rhs.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

            }
        }
        return files;
    }

    /**
     * Builds products for Korea types from their icon folders. Each subfolder of the type
     * directory is one product named by its id, and it counts only if it holds the icon "i" + name
     * and every template entry has a same-named resource file. Other types give an empty list.
     */
    public static List<ProductInformation> loadIconFolderProducts(ProductType productType) {
        List<ProductInformation> productList = new ArrayList<ProductInformation>();

        if (productType.isKorea()) {
            String realPath = getTypeDir(productType);
            File imgDir = new File(realPath);
            File[] listFiles = imgDir.listFiles();

            File iconFile = null;
            List<File> templatesFiles = new ArrayList<File>();
            if (listFiles != null) {
                for (File file : listFiles) {
                    // The template list is reused across folders, so it is cleared before each
                    // one.
                    templatesFiles.clear();
                    String productName = file.getName();
                    // For folder "12" the icon is expected at ".../12/i12".
                    iconFile = new File(file.getPath() + "/i" + productName);
                    // 确保icon文件的存在
                    if (iconFile != null && iconFile.exists()) {
                        // Lists the template entries of root + P + "/12/12/"; a missing folder
                        // leaves listConf null and skips the product.
                        File[] listConf = new File(getTemplateDir(productType, productName)).listFiles();
                        if (listConf != null) {
                            for (File conf : listConf) {
                                String absolutePath = getTemplateImgDir(productType, productName) + conf.getName();
                                File realFile = new File(absolutePath);
                                // 确保资源文件存在
                                if (realFile != null && realFile.exists()) {
                                    templatesFiles.add(conf);
                                } else {
                                    // The first template without a resource aborts the folder: the
                                    // entry and the icon are deleted and the list is cleared. With
                                    // the icon gone, later scans skip this folder at the icon
                                    // check.
                                    conf.delete();
                                    iconFile.delete();
                                    templatesFiles.clear();
                                    break;
                                }
                            }

                            // An empty template folder also gives an empty list, so such a product
                            // is skipped.
                            if (templatesFiles != null && templatesFiles.size() > 0) {
                                ProductInformation information = new ProductInformation();
                                information.mProductType = productType;

                                try {
                                    // A folder name that is not numeric gets id 0 instead of being
                                    // skipped, so its name is then read from the path for id 0,
                                    // not for the folder's own name.
                                    information.mProductId = Integer.valueOf(productName);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    information.mProductId = 0;
                                }
                                // The display name comes from the "t" + id file; a failed read
                                // gives null.
                                information.mProductName = readProductName(information);
                                information.mIconUrl = iconFile.getPath();
                                if (information.mProductName == null || information.mProductName.isEmpty()) {
                                    // A null or empty name is replaced with a fixed literal.
                                    information.mProductName = "acme pruduct";
                                }

                                information.mState = ProductInformation.ProductState.DOWNLOAD_SUCCESS;
                                information.mLastModified = file.lastModified();

                                productList.add(information);
                            }
                        }

                    }
                }

            }
        }
        return productList;
    }

    /**
     * The file must begin with an ObjectOutputStream header, because the ObjectInputStream
     * constructor reads one, and its first item must be a string written with writeUTF. A missing
     * file or any failure returns null.
     */
    private static String readProductName(ProductInformation product) {
        String confPath = getTemplateFilePath(product.mProductType, "" + product.mProductId);
        String iconName = null;

        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(confPath);
            ois = new ObjectInputStream(fis);
            iconName = ois.readUTF();
            ois.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            iconName = null;
        } finally {
            // The underlying file stream is closed in every case, while the object stream is
            // closed only after a successful read.
            CloseUtils.closeQuietly(fis);
        }
        return iconName;
    }

    public static boolean isProductAvailable(ProductType productType, int productId, boolean isFree) {
        boolean result = false;
        // Id -4 counts as available at once, without any file check.
        if (productId == -4) {
            return true;
        }
        if (productType.isNotDecoration()) {
            // Non-decoration types need only their image file; paid id 12, for example, checks
            // root + P + ".charge_img/12".
            String imgPath = getImgPath(productType, isFree, productId);
            File imgFile = new File(imgPath);
            if (imgFile.exists()) {
                result = true;
            }
        } else {
            // Decoration types first need their free or paid config file, while the image and
            // content folders checked below depend only on type and id.
            String confPath = getConfRootDir(productType, isFree) + productId;
            File confFile = new File(confPath);
            // 先确认配置文件存在
            if (confFile.exists()) {
                // This variable holds the content folder root + P + "/12/12/", which is paired
                // against the files in root + P + "/12/12_img/".
                String imgPath = getProductSubDir(productType, productId);
                File imgDir = new File(getProductImgDir(productType, productId));
                File[] listFiles = imgDir.listFiles();
                if (listFiles != null) {
                    // Returns true at the first image file that has a same-named content entry.
                    // Unpaired files found before that one are deleted, files after it are not
                    // examined, and an empty or missing image folder gives false.
                    for (File file : listFiles) {
                        String absolutePath = imgPath + file.getName();
                        File realFile = new File(absolutePath);
                        if (realFile != null && realFile.exists()) {
                            return true;
                        }
                        // 对应的资源不存在时删除该文件
                        else {
                            file.delete();
                        }
                    }
                }
            }

        }
        return result;
    }

    /**
     * Sets the state in a fixed order: files on disk give DOWNLOAD_SUCCESS, an asset product also
     * gives DOWNLOAD_SUCCESS, a live download task gives DOWNLOADING, and otherwise states whose
     * value is below NEED_PAY's become DOWNLOAD_FAILED. HAS_PAY, and any state whose value is at
     * least NEED_PAY's, are left as they are.
     */
    public static void updateProductState(ProductInformation information) {
        if (isProductAvailable(information.mProductType, information.mProductId, information.mIsFree)) {
            information.mState = ProductInformation.ProductState.DOWNLOAD_SUCCESS;
        }
        // asset中的素材直接显示
        else if (information.isAssetType()) {
            information.mState = ProductInformation.ProductState.DOWNLOAD_SUCCESS;
        } else {
            // Download tasks are looked up by the bare product id as a string, for example "12".
            if (DownloadManager.getInstance().getTask("" + information.mProductId) != null) {
                information.mState = ProductInformation.ProductState.DOWNLOADING;
            }
            // 非正在下载并且未处于正在查询的就是真实的下载失败状态
            else if (information.mState.getValue() < ProductInformation.ProductState.NEED_PAY.getValue()) {
                // HAS_PAY keeps its state even though its value falls in the failed range.
                if (information.mState.getValue() == ProductInformation.ProductState.HAS_PAY.getValue()) {

                } else {
                    information.mState = ProductInformation.ProductState.DOWNLOAD_FAILED;
                }
            } else if (information.mState == ProductInformation.ProductState.QUERY_LOADING) {
            }
        }
    }

    /**
     * 删除素材操作
     */
    public static void deleteProduct(ProductInformation info, ProductDeleteListener listener) {
        // A null product throws at once, before anything is logged or the listener is called.
        if (info == null) {
            throw new RuntimeException("The deletion operation can't be performed because ProductInformation is null.");
        }

        Logger2.i("ProductConstant", "------>Try to delete : " + info);
        // Decoration types take the first branch before hasCustomEditor is checked, and
        // hasCustomEditor is checked before isNotDecoration, so a type that matches several checks
        // takes the first one.
        if (info.mProductType.isDecoration()) {
            if (info.mProductType.isKorea()) {
                // Korea decorations remove only the content folder root + P + "/12/12/" and report
                // whether that removal succeeded.
                String path = ProductUtils.getProductSubDir(info.mProductType, info.mProductId);
                boolean success = ZipExtractor.removeFolder(path);
                Logger2.i("ProductConstant", "Path exists-->[" + success + "] when delete icon folder : " + path);
                if (listener != null) {
                    listener.onDeleteFinished(success ? ProductDeleteListener.RESULT_ON_DELETE_OP_SUCCESS
                            : ProductDeleteListener.RESULT_ON_DELETE_OP_FAIL, info);
                }
            } else {
                String path = getConfFilePath(info);
                // The config file path is also passed to removeFolder; its result is logged but
                // not reported.
                boolean success1 = ZipExtractor.removeFolder(path);
                Logger2.i("ProductConstant", "Path exists-->[" + success1 + "] when delete conf file : " + path);

                path = ProductUtils.getProductSubDir(info.mProductType, info.mProductId);
                boolean success2 = ZipExtractor.removeFolder(path);
                Logger2.i("ProductConstant", "Path exists-->[" + success2 + "] when delete icon folder : " + path);

                path = ProductUtils.getProductImgDir(info.mProductType, info.mProductId);
                boolean success3 = ZipExtractor.removeFolder(path);
                Logger2.i("ProductConstant", "Path exists-->[" + success3 + "] when delete img folder : " + path);

                if (listener != null) {
                    // Only the image folder removal decides the reported result; failures to
                    // remove the config or content are logged only.
                    listener.onDeleteFinished(success3 ? ProductDeleteListener.RESULT_ON_DELETE_OP_SUCCESS
                            : ProductDeleteListener.RESULT_ON_DELETE_OP_FAIL, info);
                }
            }
        } else if (info.mProductType.hasCustomEditor()) {
            // This branch always uses the free image root, whatever mIsFree says, and never calls
            // the listener.
            String path = ProductUtils.getImgRootDir(info.mProductType, true) + info.mProductId;
            boolean success = ZipExtractor.removeFolder(path);
            Logger2.i("ProductConstant", "Path exists-->[" + success + "] when delete icon folder : " + path);
        } else if (info.mProductType.isNotDecoration()) {
            String path = getImgRootDir(info.mProductType, info.mIsFree) + info.mProductId;
            File file = new File(path);
            boolean success = false;
            // success reflects whether the file existed before deletion, not the return value of
            // delete.
            if (file.exists()) {
                file.delete();
                success = true;
            }
            Logger2.i("ProductConstant", "Path exists-->[" + success + "] when delete img folder : " + path);
            if (listener != null) {
                listener.onDeleteFinished(success ? ProductDeleteListener.RESULT_ON_DELETE_OP_SUCCESS
                        : ProductDeleteListener.RESULT_ON_DELETE_OP_FAIL, info);
            }
        } else {
            if (listener != null) {
                // Types that match none of the branches are reported as not supporting deletion,
                // and nothing is removed.
                listener.onDeleteFinished(ProductDeleteListener.RESULT_NOT_SUPPORT_DELETE, info);
            }
        }

        Logger2.i("ProductConstant", "------>Delete over.");

    }

    /**
     * 删除空串
     */
    public static String[] removeEmptyStrings(String[] data) {

        // Null or empty input returns null, not an empty array. Otherwise null and zero-length
        // entries are dropped in order, so {"a", "", null, "b"} gives {"a", "b"}, and input made
        // only of empty strings gives a zero-length array.
        String[] result = null;
        if (data == null || data.length == 0) {
            return result;
        }
        List<String> stringList = Arrays.asList(data);
        List<String> dealResult = new ArrayList<String>();
        if (stringList != null && stringList.size() > 0) {
            for (String str : stringList) {
                if (str != null && str.length() > 0) {
                    dealResult.add(str);
                }
            }
            result = new String[dealResult.size()];
            dealResult.toArray(result);
        }
        return result;
    }

    /**
     * 通过产品文件路径中获取产品id
     */
    public static int getProductIdFromPath(String productPath) {
        // Takes the id from the name of the file's parent folder; for example ".../12/t12" gives
        // 12. A missing file or a non-numeric parent name gives 0.
        int productId = 0;
        File file = new File(productPath);
        if (file != null && file.exists()) {
            File productFile = file.getParentFile();
            String productIdString = productFile.getName();
            try {
                productId = Integer.valueOf(productIdString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return productId;
    }

    /**
     * 获取主页的素材列表
     */
    public static List<ProductInformation> getHomeProductList(Context context) {

        // Builds the home list: loads the three decoration types with paid products, sorts them,
        // and appends an extra entry. It then moves the products named in the stored HOT sort
        // order to the end, in that order.
        List<ProductInformation> homeList = new ArrayList<ProductInformation>();
        List<ProductInformation> all = new ArrayList<ProductInformation>();

        // A null context returns an empty list before any loading.
        if (context == null) {
            return all;
        }

        ProductType[] types = {ProductType.ACCESSORY, ProductType.STICKER, ProductType.TEXT};

        for (int type = 0; type < types.length; type++) {
            // homeList is reassigned on each call and reused as the buffer for the ordered picks
            // once it has been cleared.
            homeList = ProductUtils.loadProducts(types[type], true, context);
            all.addAll(homeList);
        }

        Collections.sort(all);

        // 添加一个额外的条目
        ProductInformation more = new ProductInformation();
        more.mProductId = 0;
        more.mProductType = ProductType.ACCESSORY;
        more.mProductName = context.getString(R.string.gw);
        all.add(more);

        // 获取素材列表的排序
        String json = AppSettings.getProductSortJson(ProductType.HOT);

        // A blank stored order skips the reordering and returns the sorted list with the extra
        // entry last.
        if (json.trim().equals("")) {
            return all;
        }

        // 解析排序的Json
        try {
            JSONArray cgs = new JSONArray(json);

            // 组织所有素材的数据
            LinkedHashMap<Integer, ProductInformation> infoData = new LinkedHashMap<Integer, ProductInformation>();
            for (int i = 0; i < all.size(); i++) {
                infoData.put(all.get(i).mProductId, all.get(i));
            }

            homeList.clear();
            // 按排序Json依次取出素材添加到列表中
            for (int i = 0; i < cgs.length(); i++) {
                int pid = cgs.getInt(i);
                // remove takes each id at most once, so a repeated id in the JSON adds its product
                // only once, and ids with no product are ignored.
                ProductInformation s = infoData.remove(pid);
                if (s != null) {
                    homeList.add(s);
                }
            }

            // 将取出的素材移到列表末尾
            all.removeAll(homeList);
            all.addAll(homeList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return all;
    }

    /**
     * 获取素材的封面
     */
    public static Bitmap loadProductBitmap(Context context, ProductInformation productInfo) {
        // Asset products decode their cover from "collage/" + P + "_img/" + id and pass it through
        // convertBitmap. Other products load the image file at getImgPath through the encrypted
        // bitmap loader.
        Bitmap bitmap = null;
        // asset类型的素材直接在asset中寻找
        if (productInfo.isAssetType()) {
            bitmap = BitmapUtils.decodeAsset(context, "collage/" + productInfo.mProductType.getPath() + "_img/" + productInfo.mProductId);
            bitmap = BitmapUtils.convertBitmap(bitmap, true);
        }
        // 其他情况从本地文件获取
        else {
            String imagPath = ProductUtils.getImgPath(productInfo.mProductType, productInfo.mIsFree, productInfo.mProductId);
            bitmap = EncryptedBitmapLoader.loadEncryptedBitmap(imagPath);
        }
        return bitmap;
    }

    /**
     * Callback for deleteProduct, called on the caller's thread with 0 for success, 1 for failure
     * or 2 for unsupported. It is not called for types that take the custom-editor branch or when
     * no listener is given.
     */
    public interface ProductDeleteListener {
        int RESULT_NOT_SUPPORT_DELETE = 2;
        int RESULT_ON_DELETE_OP_FAIL = 1;
        int RESULT_ON_DELETE_OP_SUCCESS = 0;

        void onDeleteFinished(int result, ProductInformation productInfo);
    }

}
