/*
 * Builds storage paths under the root from LibUtil. getFilePath either joins a product-type path
 * with a file name, or maps an existing local file back to a material path. In the first mode the
 * path has no root: ICON_FILE gives "p/name", DATA_FILE gives "p_img/name", and any other type
 * gives "pname" with no separator.
 */
package cn.garrilix.motu.download;

import cn.garrilix.lib.LibUtil;
import cn.garrilix.motu.effectlib.AddingEffectType;
import cn.garrilix.motu.material.utils.ProductType;

import java.io.File;

public class DownloadStaticValues {

    public static String getEffectMaterialDir(AddingEffectType type) {
        return rootDir + "material/" + type.getPath() + "/";
    }

    public static String getEffectImageDir(AddingEffectType type) {
        return rootDir + "material/" + type.getPath() + "_img/";
    }

    //获取素材的路径
    public static String getFilePath(String filePath, DataType type, boolean isNew, ProductType productType) {

        if (isNew) { //组装资源路径
            String path;
            if (type == DataType.ICON_FILE) {
                path = productType.getPath() + "/" + filePath;
            }else if(type == DataType.DATA_FILE){
                path = productType.getPath() + "_img/" + filePath;
            }else{
                path = productType.getPath() + filePath;
            }

            return path;
        } else {
            // Local mode: the file must exist and not be a directory. Otherwise the result is
            // null.
            File f = new File(filePath);
            if (f.exists() && !f.isDirectory()) {

                final String parent = f.getParent();
                String dirName;
                if(parent.contains(".charge")){
                    dirName = parent.replace(".charge","");
                }else{
                    dirName = parent;
                }

                // Drops the last four characters of the parent directory after any ".charge" is
                // removed. For example, ".../sticker_img" with file a.png gives
                // ".../sticker/a.png".
                dirName = dirName.substring(0, dirName.length() - 4); //去除目录名末尾4个字符
                dirName = dirName + "/" + f.getName();
                return dirName;
            } else {    //路径错误
                return null;
            }
        }
    }

    /**
     * Passes null for the type and product type, which is allowed only because the local branch
     * never reads them.
     */
    public static String resolveLocalFilePath(String path) {
        return getFilePath(path, null, false, null);
    }

    public enum DataType {
        ICON_FILE, DATA_FILE, RENDER_FILE, RENDER2_FILE,THUMB_FILE, CONFIG_FILE, DEFAULT_FILE, ALL_FILE, XML_FILE, PACKAGE_FILE, ICON1_FILE, ICON2_FILE, ICON3_FILE, ICON4_FILE,
    }


    /**
     * Declared before the fields built from it, so static initialization in text order gives them
     * a non-null root.
     */
    private static final String rootDir = LibUtil.getStorageRootPath();
    public static final String tempDir = rootDir + "temp/"; //temp目录
    public static final String materialDir = rootDir + "material/"; //素材存放目录
    public static final String downloadDir = tempDir; //apk下载目录 (same folder as tempDir)


}
