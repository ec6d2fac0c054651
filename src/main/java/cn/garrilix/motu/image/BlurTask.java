package cn.garrilix.motu.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Blurs a bitmap off the UI thread. Parameters: the bitmap, then optionally the downscale factor
 * and the blur radius (in pixels of the downscaled bitmap). Without a callback the result is set
 * on the view; with one, the callback gets it (or onBlurFailed).
 */
public class BlurTask extends AsyncTask<Object, Void, Bitmap> {

    public interface BlurCallback {
        void onBlurred(Bitmap bitmap);

        void onBlurFailed();
    }

    private static final int DEFAULT_SCALE = 4;
    private static final int DEFAULT_RADIUS = 8;

    private final ImageView view;
    private final BlurCallback callback;

    public BlurTask(Context context, ImageView view) {
        this(context, view, null);
    }

    public BlurTask(Context context, ImageView view, BlurCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        if (params.length == 0 || !(params[0] instanceof Bitmap)) {
            return null;
        }
        Bitmap source = (Bitmap) params[0];
        int scale = params.length > 1 ? Math.max(1, (Integer) params[1]) : DEFAULT_SCALE;
        int radius = params.length > 2 ? Math.max(0, (Integer) params[2]) : DEFAULT_RADIUS;
        try {
            int width = Math.max(1, source.getWidth() / scale);
            int height = Math.max(1, source.getHeight() / scale);
            Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
            int[] pixels = new int[width * height];
            small.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] tmp = new int[pixels.length];
            boxBlur(pixels, tmp, width, height, radius, true);
            boxBlur(tmp, pixels, width, height, radius, false);
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns, averaging each channel over
     * 2 * radius + 1 pixels clamped at the edges.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = horizontal ? in[line * width + k] : in[k * width + line];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (callback != null) {
            if (result != null) {
                callback.onBlurred(result);
            } else {
                callback.onBlurFailed();
            }
        } else if (result != null && view != null) {
            view.setImageBitmap(result);
        }
    }
}
