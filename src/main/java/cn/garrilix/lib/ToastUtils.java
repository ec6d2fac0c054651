/*
 * Shows toasts through a few cached Toast instances built on the application context stored by
 * init. Until init receives a non-null context, every show call does nothing. Each style reuses
 * one cached toast, updating its settings and text on each call instead of creating a new toast.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Holds the application context, so the cached toasts do not hold on to an Activity.
     */
    private static Context sAppContext;
    /**
     * mainToast serves showShort, showLong, showShortRes and showLongRes; centerToast is shared by
     * showCenter and showCenterLong.
     */
    private static Toast mainToast;
    private static Toast centerToast;
    private static Toast topToast;
    private static Toast centerLongToast;

    /**
     * Must run before any show method; a null context keeps the previous value.
     */
    public static void init(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext();
        }
    }

    public static void showLongRes(int resId) {
        if (sAppContext != null) {
            showToast(sAppContext, sAppContext.getString(resId),
                    Toast.LENGTH_LONG);
        }
    }

    public static void showShort(String string) {
        showToast(sAppContext, string, Toast.LENGTH_SHORT);
    }

    public static void showLong(String string) {
        if (sAppContext != null) {
            showToast(sAppContext, string, Toast.LENGTH_LONG);
        }
    }

    public static void showShortRes(int resId) {
        if (sAppContext != null) {
            showToast(sAppContext, sAppContext.getString(resId),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * The toast is created on first use with that first message; its duration and text are then
     * reset on every call before show().
     */
    private static void showToast(final Context context, final String string, int duration) {
        if (sAppContext != null) {
            if (mainToast == null) {
                mainToast = Toast.makeText(context, string, duration);
            }
            mainToast.setDuration(duration);
            mainToast.setText(string);
            mainToast.show();
        }
    }

    public static void cancelMainToast() {
        if (mainToast != null)
            mainToast.cancel();
    }

    public static void showCenter(int resId) {
        if (sAppContext != null) {
            if (centerToast == null)
                centerToast = Toast.makeText(sAppContext.getApplicationContext(), sAppContext.getString(resId), Toast.LENGTH_SHORT);
            // Gravity, duration and text are set on every call because showCenterLong shares this
            // instance.
            centerToast.setGravity(Gravity.CENTER, 0, 0);
            centerToast.setDuration(Toast.LENGTH_SHORT);
            centerToast.setText(sAppContext.getString(resId));
            centerToast.show();
        }
    }

    public static void showCenterLong(int resId) {
        if (sAppContext != null) {
            if (centerToast == null)
                centerToast = Toast.makeText(sAppContext.getApplicationContext(), sAppContext.getString(resId), Toast.LENGTH_LONG);
            centerToast.setGravity(Gravity.CENTER, 0, 0);
            centerToast.setDuration(Toast.LENGTH_LONG);
            centerToast.setText(sAppContext.getString(resId));
            centerToast.show();
        }
    }

    public static void showTop(int resId) {
        if (sAppContext != null) {
            if (topToast == null)
                topToast = Toast.makeText(sAppContext.getApplicationContext(), sAppContext.getString(resId), Toast.LENGTH_LONG);
            topToast.setGravity(Gravity.TOP, 0, 0);
            // The vertical margin is a fraction of the container height, so 0.25f places the toast
            // a quarter of the way down from the top.
            topToast.setMargin(0, 0.25f);
            // Duration is reset to short on every show, regardless of the long duration used at
            // creation.
            topToast.setDuration(Toast.LENGTH_SHORT);
            topToast.setText(sAppContext.getString(resId));
            topToast.show();
        }
    }

    public static void cancelTopToast() {
        if (topToast != null)
            topToast.cancel();
    }

    public static void showCenterLongRes(int resId) {
        if (sAppContext != null) {
            if (centerLongToast == null)
                centerLongToast = Toast.makeText(sAppContext.getApplicationContext(), sAppContext.getString(resId), Toast.LENGTH_LONG);
            // The toast is created once with the first resId's text, and later calls only show
            // that instance again.
            centerLongToast.show();
        }
    }

    public static void cancelCenterLongToast() {
        if (centerLongToast != null)
            centerLongToast.cancel();
    }
}
