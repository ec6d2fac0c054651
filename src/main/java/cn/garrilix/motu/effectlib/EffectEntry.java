/*
 * Describes one effect by title, class name and tag, read from a typed array or given directly,
 * and decides whether it is locked.
 */
package cn.garrilix.motu.effectlib;

import android.content.res.TypedArray;
import android.content.Context;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.PackageUtils;

import java.util.Set;

public class EffectEntry {
    private String title;
    private String mClassName;
    private String tag;
    private boolean needsCheck;

    /**
     * Reads indices 1 to 3. Index 4 supplies needsCheck only when the array has at least five
     * entries, so shorter arrays default to false.
     */
    public EffectEntry(TypedArray a) {
        title = a.getString(1);
        mClassName = a.getString(2);
        tag = a.getString(3);
        if (a.length() >= 5) {
            needsCheck = a.getBoolean(4, false);
        } else {
            needsCheck = false;
        }
    }

    /**
     * needsCheck keeps its default of false for entries built this way.
     */
    public EffectEntry(String title, String className, String tag) {
        this.title = title;
        this.mClassName = className;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Locked only when AppConfig.IS_GOOGLE_PLAY is set and the stored setting for tag, which
     * defaults to needsCheck, is true. Having any one of the tag's unlock packages installed
     * clears the lock, and a null unlock set keeps the stored value.
     */
    public boolean isLocked(final Context context) {
        if (AppConfig.IS_GOOGLE_PLAY) {
            boolean ret = AppSettings.getEffectSetting(tag, needsCheck);
            if (ret) {
                Set<String> apps = AppSettings.getUnlockApps(tag);
                if (apps != null) {
                    for (String app : apps) {
                        if (PackageUtils.isPackageInstalled(context, app)) {
                            ret = false;
                            break;
                        }
                    }
                }
            }
            return ret;
        }

        return false;
    }
}
