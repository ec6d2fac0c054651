package cn.garrilix.lib.logging;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Density conversion and the screen sizes the camera screens read. The sizes are zero until
 * init() runs; conversion works at any time from the system display metrics.
 */
public final class DensityUtils {

    public static int screenWidth;
    public static int screenHeight;
    /** Width of the window of the context given to init(), without system bars. */
    public static int windowWidth;

    private DensityUtils() {
    }

    public static void init(Context context) {
        DisplayMetrics real = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRealMetrics(real);
        screenWidth = real.widthPixels;
        screenHeight = real.heightPixels;
        windowWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Density-independent pixels to pixels, rounded to the nearest pixel. */
    public static int dipToPx(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
