/*
 * Static checks on external storage: whether it is mounted, and whether its free space is under 5
 * MB.
 */
package cn.garrilix.motu.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 手机或者sd卡的util类
 */
public class StorageUtils {
    public static boolean isSdcardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 检查sdcard是否小于5M，如果小于返回true，大于返回false
     */
    public static boolean isSdcardSpaceLow() {
        String storagePath = Environment.getExternalStorageDirectory().getPath();
        File path = new File(storagePath);
        StatFs stats = new StatFs(path.getPath());
        long blockSize = stats.getBlockSize();
        long totalBlocks = stats.getAvailableBlocks();
        // Four blocks are held back before comparing; for example, 1284 available blocks of 4096
        // bytes give 1280 × 4096 = 5 MB exactly, which does not count as low.
        return (totalBlocks - 4) * blockSize < 5 * 1024 * 1024;
    }
}
