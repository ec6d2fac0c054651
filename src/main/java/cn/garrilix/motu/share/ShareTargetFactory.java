/*
 * Creates ShareTarget objects for numeric channel ids and builds the lists of targets offered to
 * the user. create picks the subclass for an id, tags it with that id and applies either the
 * caller's icon and title resources or the defaults. getAvailableTargets and getTargets decide
 * which ids to offer from DeviceUtils checks, AppConfig flags and whether a package is installed.
 * The ids are the same ones ShareChannelNames uses.
 */
package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.DeviceUtils;

import com.baidu.photowonder.R;

import java.util.ArrayList;
import java.util.List;

public class ShareTargetFactory {
    /**
     * Passing -1 for both resources makes applyIconAndTitle use the defaults for the id.
     */
    public static ShareTarget create(int shareId, Activity context) {
        return create(shareId, context, -1, -1);
    }

    /**
     * Only ids 7, 8, 9, 10, 11, 12, 16 and 20 produce a target; any other id, such as 13, returns
     * null with nothing set.
     */
    public static ShareTarget create(int shareId, Activity context, int iconResId, int titleResId) {
        ShareTarget target = null;

            switch (shareId) {
                case 20:
                    target = new Instagram();
                    break;
                case 7:
                    target = new FacebookShare(context);
                    break;
                case 8:
                    target = new Twitter(context);
                    break;
                case 9:
                    target = new ShareMore(context);
                    break;
                case 10:
                    target = new Kakao(context);
                    break;
                case 11:
                    target = new KakaoStory(context);
                    break;
                case 12:
                    target = new EMail();
                    break;
                case 16:
                    target = new Line(context);
                    break;
            }
        if (target != null) {
            target.setShareId(shareId);
            applyIconAndTitle(target, iconResId, titleResId);
        }
        return target;
    }

    private static void applyIconAndTitle(ShareTarget target, int iconResId, int titleResId) {
        // The defaults are used when either argument is -1, so one resource can't be given while
        // the other defaults: an icon with title -1 gets both defaults.
        if (iconResId == -1 || titleResId == -1) {
            switch (target.getShareId()) {
                case 20:
                    target.setIconResId(R.drawable.fb);
                    target.setTitleResId(R.string.le);
                    break;
                case 7:
                    target.setIconResId(R.drawable.fa);
                    target.setTitleResId(R.string.lb);
                    break;
                case 8:
                    target.setIconResId(R.drawable.fh);
                    target.setTitleResId(R.string.lt);
                    break;
                case 9:
                    target.setIconResId(R.drawable.fg);
                    target.setTitleResId(R.string.ll);
                    break;
                case 10:
                    target.setIconResId(R.drawable.fd);
                    target.setTitleResId(R.string.lh);
                    break;
                case 11:
                    target.setIconResId(R.drawable.fc);
                    target.setTitleResId(R.string.lf);
                    break;
                case 12:
                    target.setIconResId(R.drawable.ff);
                    target.setTitleResId(R.string.lk);
                    break;
                case 16:
                    target.setIconResId(R.drawable.fe);
                    target.setTitleResId(R.string.lj);
                    break;
            }
        } else {
            target.setIconResId(iconResId);
            target.setTitleResId(titleResId);
        }
    }

    /**
     * Returns an empty array on a restricted device or when the Qi flag is off. Otherwise it holds
     * 8 and, if the package is installed, 7, keyed by their ids; appending 7 before 8 keeps the
     * keys ascending.
     */
    public static SparseArray<ShareTarget> getAvailableTargets(Activity context) {
        SparseArray<ShareTarget> targets = new SparseArray<ShareTarget>();

        if (!DeviceUtils.isRestrictedDevice(context) && AppConfig.isFeatureQiEnabled(context)) {
            if (isFacebookInstalled(context)) {
                targets.append(7, create(7, context));
            }

            // Id 8 is added without any installed-package check.
            targets.append(8, create(8, context));
        }

        return targets;
    }

    /**
     * The list order is the display order. A Line device that is not restricted and not a Kakao
     * device gets 16, then the common targets, then 12, then 9 if the Qj flag is on. The Kakao
     * check comes before the Line check, and restricted devices get only the common targets.
     */
    public static List<ShareTarget> getTargets(Activity context) {
        List<ShareTarget> targets = new ArrayList<ShareTarget>();

        if (DeviceUtils.isRestrictedDevice(context)) {
            addCommonTargets(context, targets);
        } else if (DeviceUtils.isKakaoDevice(context)) {
            targets.add(create(10, context));
            targets.add(create(11, context));
            targets.add(create(16, context));
            addCommonTargets(context, targets);
        } else if (DeviceUtils.isLineDevice(context)) {
            targets.add(create(16, context));
            addCommonTargets(context, targets);
            targets.add(create(12, context));
        } else {
            addCommonTargets(context, targets);
            targets.add(create(12, context));
        }

        if (AppConfig.isFeatureQjEnabled(context)) {
            targets.add(create(9, context));
        }

        return targets;
    }

    /**
     * Adds 7 if its package is installed, then 8 and 20, but only for the Google Play build with
     * the Qi flag on; otherwise it adds nothing.
     */
    private static void addCommonTargets(Activity context, List<ShareTarget> targets) {
        if (AppConfig.IS_GOOGLE_PLAY
                && AppConfig.isFeatureQiEnabled(context)) {
            if (isFacebookInstalled(context)) {
                targets.add(create(7, context));
            }

            targets.add(create(8, context));

            targets.add(create(20, context));
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that is the only
     * case reported as not installed.
     */
    private static boolean isFacebookInstalled(Activity context) {
        PackageManager mPackageManager = context.getPackageManager();
        boolean hasFacebook = true;
        try {
            mPackageManager.getPackageInfo("com.facebook.katana",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            hasFacebook = false;
        }
        return hasFacebook;
    }
}
