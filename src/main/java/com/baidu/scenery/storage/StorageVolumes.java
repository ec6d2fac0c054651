/*
 * Lists the mount paths of storage volumes, split into non-removable (internal) and removable
 * (external) sets. On API 14 and above it calls the storage system service by reflection
 * (getVolumeList, getVolumeState, and each volume's getPath and isRemovable) and keeps only
 * volumes reported as "mounted". Below API 14 it uses the primary external storage directory, plus
 * writable vfat/fuse entries parsed from /proc/mounts for the removable set. When nothing is
 * found, the lists usually come back as null rather than empty. Mount-line patterns are compiled
 * on first use and cached per instance.
 */
package com.baidu.scenery.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.baidu.scenery.SceneryConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class StorageVolumes {

    /**
     * Read once when the class loads; it only decides whether caught exceptions print stack
     * traces.
     */
    private static final boolean debugEnabled = SceneryConfig.isDebug();

    private Context context = null;
    /**
     * Service object reached only through the reflected methods below. If any lookup fails, those
     * fields stay null and collectVolumePaths returns null.
     */
    private Object storageManager = null;
    private Method getVolumeListMethod = null;
    private Method getVolumePathsMethod = null;
    private Method getVolumeStateMethod = null;

    /**
     * Null until compilePatterns first runs from isExcludedMount.
     */
    private Pattern rootPathPattern = null;
    private Pattern fsTypePattern = null;
    private Pattern rwOptionPattern = null;
    private Pattern noautoDaAllocPattern = null;
    private Pattern asecPattern = null;
    private Pattern userIdPattern = null;
    private Pattern groupIdPattern = null;
    private Pattern uidPattern = null;
    private Pattern gidPattern = null;
    private Pattern barrierPattern = null;

    public StorageVolumes(Context context) {
        this.context = context;
        // Below API 14 or with a null context no reflection is set up, and collectVolumePaths
        // takes the mergeVolumePaths route instead.
        if (this.context != null && Build.VERSION.SDK_INT >= 14) {
            this.storageManager = this.context.getSystemService("storage");
            try {
                this.getVolumeListMethod = this.storageManager.getClass().getMethod("getVolumeList");
                this.getVolumePathsMethod = this.storageManager.getClass().getMethod("getVolumePaths");
                this.getVolumeStateMethod = this.storageManager.getClass().getMethod("getVolumeState", String.class);
            } catch (Exception e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ArrayList<String> getInternalVolumePaths() {
        return collectVolumePaths(false);
    }

    public ArrayList<String> getExternalVolumePaths() {
        return collectVolumePaths(true);
    }

    /**
     * Gives a one-element list holding the primary external directory when its state is "mounted",
     * else null.
     */
    private ArrayList<String> getPrimaryExternalPath() {
        ArrayList<String> pathList = new ArrayList();
        if (Environment.getExternalStorageState().equals("mounted")) {
            pathList.add(Environment.getExternalStorageDirectory().getPath());
        }
        if (pathList.isEmpty()) {
            return null;
        }
        return pathList;
    }

    /**
     * False below API 9, or if the reflective call throws.
     */
    private boolean isExternalStorageRemovable() {
        boolean removable = false;
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                Method methodStrage = Environment.class.getMethod("isExternalStorageRemovable", new Class[0]);
                if (methodStrage != null) {
                    removable = ((Boolean) methodStrage.invoke(Environment.class, new Object[0])).booleanValue();
                }
            } catch (Exception e) {
                if (debugEnabled && debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return removable;
    }

    /**
     * The primary external path joins the result only when the requested removability matches the
     * primary storage's. For removable requests, /proc/mounts paths not already known are
     * appended. For example, when primary storage is not removable, the internal request yields
     * just the primary path and the external request yields only the extra vfat/fuse mounts.
     */
    private ArrayList<String> mergeVolumePaths(ArrayList<String> volumePaths, boolean isExternalRemovable) {
        ArrayList<String> volumePathList = volumePaths;
        ArrayList<String> primaryExternalPaths = getPrimaryExternalPath();
        if (isExternalRemovable == isExternalStorageRemovable()) {
            if (volumePathList == null) {
                volumePathList = new ArrayList();
            }
            if (!(primaryExternalPaths == null || primaryExternalPaths.isEmpty())) {
                volumePathList.addAll(primaryExternalPaths);
            }
            // Turns an empty list into null, though the removable branch below can still return an
            // empty list.
            if (volumePathList != null && volumePathList.isEmpty()) {
                volumePathList = null;
            }
        }
        // primaryExternalPaths becomes the exclusion list for readMountPaths: the primary path
        // plus any volume paths not already in it. With no primary path it is the same list object
        // as volumePathList.
        if (isExternalRemovable) {
            if (primaryExternalPaths == null || primaryExternalPaths.isEmpty()) {
                primaryExternalPaths = volumePathList;
            } else if (!(volumePathList == null || volumePathList.isEmpty())) {
                for (int i = 0; i < volumePathList.size(); i++) {
                    if (!primaryExternalPaths.contains(volumePathList.get(i))) {
                        primaryExternalPaths.add(volumePathList.get(i));
                    }
                }
            }
            ArrayList<String> mountPathList = readMountPaths(primaryExternalPaths);
            if (!(mountPathList == null || mountPathList.isEmpty())) {
                if (volumePathList == null || volumePathList.isEmpty()) {
                    volumePathList = mountPathList;
                } else {
                    volumePathList.addAll(mountPathList);
                }
            }
        }
        return volumePathList;
    }

    private ArrayList<String> collectVolumePaths(boolean isExternalRemovable) {
        // The API 14 check comes before the reflection fields are used, since they are never set
        // on older systems.
        if (Build.VERSION.SDK_INT < 14) {
            return mergeVolumePaths(new ArrayList<String>(), isExternalRemovable);
        }
        ArrayList<String> volumePaths = new ArrayList();
        if (!(this.storageManager == null || this.getVolumeListMethod == null || this.getVolumeStateMethod == null)) {
            try {
                // A null or zero-length volume array means there is nothing to report, so the
                // method returns null.
                Object[] volumes = (Object[]) this.getVolumeListMethod.invoke(this.storageManager, new Object[0]);
                if (volumes == null || volumes.length == 0) {
                    return null;
                }
                // getPath and isRemovable are resolved on the first volume's class and then
                // invoked on each element of the array.
                Method getPathMethod = volumes[0].getClass().getMethod("getPath", new Class[0]);
                Method isRemovableMethod = volumes[0].getClass().getMethod("isRemovable", new Class[0]);
                if (getPathMethod == null || isRemovableMethod == null) {
                    return null;
                }
                for (int i = 0; i < volumes.length; i++) {
                    // Keeps only volumes whose removability matches the request and whose state
                    // string equals "mounted".
                    if (isExternalRemovable == ((Boolean) isRemovableMethod.invoke(volumes[i], new Object[0])).booleanValue()) {
                        String volumePath = (String) getPathMethod.invoke(volumes[i], new Object[0]);
                        if ("mounted".equals(this.getVolumeStateMethod.invoke(this.storageManager, new Object[]{volumePath}))) {
                            volumePaths.add(volumePath);
                        }
                    }
                }
            } catch (Exception e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
            }
            if (volumePaths.isEmpty()) {
                volumePaths = null;
            }
            return volumePaths;
        }
        // Reached when the service or a required method was not found in the constructor.
        return null;
    }

    // Collects mount points from /proc/mounts that are not already in the given list.
    private ArrayList<String> readMountPaths(ArrayList<String> volumePathList) {
        BufferedReader reader = null;
        ArrayList<String> mountPathList = new ArrayList();
        try {
            // If /proc/mounts cannot be opened, reader stays null, the loop is skipped and null is
            // returned.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/mounts"))));
        } catch (FileNotFoundException e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
        }
        while (reader != null) {
            try {
                String line = reader.readLine();
                // End of file: the reader is closed and set to null, which ends the loop.
                if (line == null) {
                    reader.close();
                    reader = null;
                } else if (!isExcludedMount(line)) {
                    // Field 1 of a space-split mount line is the mount point, and lines with fewer
                    // than four fields are skipped. For "/dev/block/vold/179:1 /mnt/sdcard vfat rw
                    // 0 0" the path is /mnt/sdcard.
                    String[] args = line.split(" ");
                    if (args.length >= 4) {
                        String path = args[1];
                        // Paths already in the given list, or already collected from an earlier
                        // line, are not added twice.
                        if (!((volumePathList != null && volumePathList.contains(path)) || mountPathList.contains(path))) {
                            mountPathList.add(path);
                        }
                    }
                }
            } catch (Exception e) {
                break;
            }
        }
        if (reader != null) {
            try {
                reader.close();
                reader = null;
            } catch (Exception e) {
            }
        }
        if (mountPathList.isEmpty()) {
            return null;
        }
        return mountPathList;
    }

    // A mount line is kept only if it is an absolute, writable vfat/fuse mount without system-only options.
    private boolean isExcludedMount(String mount) {
        // Returns true, meaning excluded, for a null line and for every line when pattern
        // compilation fails. A line must pass all three positive patterns and match none of the
        // seven negative ones to be kept.
        if (mount == null || !compilePatterns() || !this.rootPathPattern.matcher(mount).find() || !this.fsTypePattern.matcher(mount).find() || !this.rwOptionPattern.matcher(mount).find() || this.noautoDaAllocPattern.matcher(mount).find() || this.asecPattern.matcher(mount).find() || this.userIdPattern.matcher(mount).find() || this.groupIdPattern.matcher(mount).find() || this.uidPattern.matcher(mount).find() || this.gidPattern.matcher(mount).find() || this.barrierPattern.matcher(mount).find()) {
            return true;
        }
        return false;
    }

    /**
     * Compiles each pattern once and caches it in its field, so later lines reuse the compiled
     * forms.
     */
    private boolean compilePatterns() {
        boolean compiled = false;
        try {
            if (this.rootPathPattern == null) {
                this.rootPathPattern = Pattern.compile("^\\/");
            }
            if (this.fsTypePattern == null) {
                // The alternation matches either whitespace followed by "vfat" or "fuse" followed
                // by whitespace.
                this.fsTypePattern = Pattern.compile("\\s(vfat)|(fuse)\\s");
            }
            if (this.rwOptionPattern == null) {
                this.rwOptionPattern = Pattern.compile("\\brw\\b");
            }
            if (this.noautoDaAllocPattern == null) {
                this.noautoDaAllocPattern = Pattern.compile("\\bnoauto_da_alloc\\b");
            }
            if (this.asecPattern == null) {
                this.asecPattern = Pattern.compile("(\\basec)|(asec\\b)");
            }
            if (this.userIdPattern == null) {
                this.userIdPattern = Pattern.compile("\\buser_id=0\\b");
            }
            if (this.groupIdPattern == null) {
                this.groupIdPattern = Pattern.compile("\\bgroup_id=0\\b");
            }
            if (this.uidPattern == null) {
                this.uidPattern = Pattern.compile("\\buid=0\\b");
            }
            if (this.gidPattern == null) {
                this.gidPattern = Pattern.compile("\\bgid=0\\b");
            }
            if (this.barrierPattern == null) {
                this.barrierPattern = Pattern.compile("\\bbarrier=1\\b");
            }
            // Reached only when no compile call threw; any exception leaves compiled false.
            compiled = true;
        } catch (Exception e) {
        }
        return compiled;
    }
}
