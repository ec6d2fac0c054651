/*
 * Sums the free bytes of each storage volume that StorageVolumes lists and StatFs can read.
 * getVolumeInfos makes one VolumeInfo per internal path (type 0) and per external path (types 1,
 * 2, … by list position), then fills each from StatFs. On API 18 and above it uses the byte
 * getters through reflection, and elsewhere it multiplies block counts. Volumes that StatFs
 * rejects, that are under 200 MB, or whose figures throw are dropped before getAvailableSpace adds
 * up availableBytes.
 */
package com.baidu.scenery.storage;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DiskUsage {

    /**
     * Per-volume figures: byte totals, progress as the used share in percent, and the type
     * numbering set in getVolumeInfos.
     */
    public static class VolumeInfo {
        public String path;
        public long totalBytes;
        public long availableBytes;
        public int progress;
        public int type;
    }

    /**
     * Returns 0 when no volume survives the filtering in getVolumeInfos.
     */
    public static long getAvailableSpace(Context context) {
        long sum = 0;
        for (VolumeInfo infoBean : getVolumeInfos(context)) {
            sum += infoBean.availableBytes;
        }
        return sum;
    }

    private static List<VolumeInfo> getVolumeInfos(Context context) {
        long availableSize;
        long totalSize;
        StorageVolumes storageVolumes = new StorageVolumes(context);
        List<String> internalVolumePaths = storageVolumes.getInternalVolumePaths();
        List<String> externalVolumePaths = storageVolumes.getExternalVolumePaths();
        List<VolumeInfo> infoBeanList = new ArrayList<>();
        // Rejected entries are gathered here and removed after the loop, because removing from
        // infoBeanList while iterating it would throw ConcurrentModificationException.
        List<VolumeInfo> removeList = new ArrayList<>();
        if (internalVolumePaths != null && !internalVolumePaths.isEmpty()) {
            for (String path : internalVolumePaths) {
                VolumeInfo infoBean = new VolumeInfo();
                infoBean.type = 0;
                infoBean.path = path;
                infoBeanList.add(infoBean);
            }
        }
        if (externalVolumePaths != null && !externalVolumePaths.isEmpty()) {
            for (int i = 0; i < externalVolumePaths.size(); i++) {
                VolumeInfo infoBean2 = new VolumeInfo();
                infoBean2.type = i + 1;
                infoBean2.path = externalVolumePaths.get(i);
                infoBeanList.add(infoBean2);
            }
        }
        for (VolumeInfo infoBean3 : infoBeanList) {
            StatFs statFs = null;
            try {
                // A path that StatFs cannot stat is flagged for removal and skipped.
                statFs = new StatFs(infoBean3.path);
            } catch (Exception e) {
                removeList.add(infoBean3);
                continue;
            }
            // The byte getters are found by reflection; if they are missing or fail, the catch
            // falls back to block arithmetic.
            if (Build.VERSION.SDK_INT >= 18) {
                try {
                    Method getAvailableBytesMethod = statFs.getClass().getMethod("getAvailableBytes");
                    Method getTotalBytesMethod = statFs.getClass().getMethod("getTotalBytes");
                    availableSize = (Long) getAvailableBytesMethod.invoke(statFs);
                    totalSize = (Long) getTotalBytesMethod.invoke(statFs);
                } catch (Exception e) {
                    long[] byteSize = getStatBytes(statFs);
                    totalSize = byteSize[0];
                    availableSize = byteSize[1];
                }
            } else {
                long[] byteSize2 = getStatBytes(statFs);
                totalSize = byteSize2[0];
                availableSize = byteSize2[1];
            }
            // In the else branch total is at least 209,715,200, so the percentage never divides by
            // zero.
            try {
                long total = totalSize;
                // Volumes smaller than 200 MB are ignored
                if (total < 209715200) {
                    removeList.add(infoBean3);
                } else {
                    // Progress is the used share: total minus free, floored at 0. With total
                    // 1,000,000,000 and free 250,000,000, availableBytes is 250,000,000 and
                    // progress is 75.
                    long ava = total - availableSize;
                    if (ava < 0) {
                        ava = 0;
                    }
                    infoBean3.totalBytes = total;
                    infoBean3.availableBytes = availableSize;
                    infoBean3.progress = (int) ((100 * ava) / total);
                }
            } catch (Exception e) {
                removeList.add(infoBean3);
            }
        }
        // VolumeInfo does not override equals, so removeAll drops exactly the flagged objects,
        // even when two entries share a path.
        infoBeanList.removeAll(removeList);
        return infoBeanList;
    }

    /**
     * Returns {total, available} in bytes, widening each int to long before multiplying. For
     * example, 4096-byte blocks × 1,000,000 blocks = 4,096,000,000, which is past the int range.
     */
    private static long[] getStatBytes(StatFs statFs) {
        long[] byteSize = new long[2];
        int blockSize = statFs.getBlockSize();
        int blockCount = statFs.getBlockCount();
        int availableBlocks = statFs.getAvailableBlocks();
        byteSize[0] = ((long) blockCount) * ((long) blockSize);
        byteSize[1] = ((long) blockSize) * ((long) availableBlocks);
        return byteSize;
    }
}
