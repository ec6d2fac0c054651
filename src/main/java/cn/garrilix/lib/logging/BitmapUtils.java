package cn.garrilix.lib.logging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import cn.garrilix.lib.CloseUtils;
import cn.garrilix.lib.Sentinel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers shared by the editor, the material lists and the share pages.
 *
 * Sentinels name the one-key transforms: FIRST turns 90 degrees clockwise, SECOND 90 degrees
 * counter-clockwise, THIRD mirrors left-right, FOURTH mirrors top-bottom, FIFTH turns 180 degrees.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    // ------------------------------------------------------------------ transforms

    /**
     * Applies the transform the sentinel names. Returns a new bitmap (the source is recycled when
     * recycleSource is set), or null when there is no source.
     */
    public static Bitmap rotateBitmap(Sentinel type, Bitmap source, boolean recycleSource) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (type == Sentinel.FIRST) {
            matrix.postRotate(90);
        } else if (type == Sentinel.SECOND) {
            matrix.postRotate(-90);
        } else if (type == Sentinel.THIRD) {
            matrix.postScale(-1, 1);
        } else if (type == Sentinel.FOURTH) {
            matrix.postScale(1, -1);
        } else if (type == Sentinel.FIFTH) {
            matrix.postRotate(180);
        }
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
        if (recycleSource && result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * Scales both sides by the factor. A factor of 1 (or no source) returns the source itself.
     */
    public static Bitmap scaleBitmap(Bitmap source, float scale) {
        if (source == null || scale == 1f) {
            return source;
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * Cuts the source into horizontal strips of the given heights (top to bottom) and scales strip
     * i by widthScales[i] and heightScales[i]. The result is as wide as the widest scaled strip;
     * narrower strips are centred.
     */
    public static Bitmap scaleStrips(Bitmap source, int[] stripHeights, float[] widthScales,
            float[] heightScales) {
        if (source == null) {
            return null;
        }
        int count = stripHeights.length;
        int[] outWidths = new int[count];
        int[] outHeights = new int[count];
        int resultWidth = 0;
        int resultHeight = 0;
        for (int i = 0; i < count; i++) {
            outWidths[i] = Math.round(source.getWidth() * widthScales[i]);
            outHeights[i] = Math.round(stripHeights[i] * heightScales[i]);
            resultWidth = Math.max(resultWidth, outWidths[i]);
            resultHeight += outHeights[i];
        }
        if (resultWidth <= 0 || resultHeight <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int srcTop = 0;
        int dstTop = 0;
        for (int i = 0; i < count; i++) {
            int srcBottom = Math.min(source.getHeight(), srcTop + stripHeights[i]);
            if (srcBottom > srcTop && outHeights[i] > 0) {
                int left = (resultWidth - outWidths[i]) / 2;
                canvas.drawBitmap(source, new Rect(0, srcTop, source.getWidth(), srcBottom),
                        new Rect(left, dstTop, left + outWidths[i], dstTop + outHeights[i]), paint);
            }
            srcTop = srcBottom;
            dstTop += outHeights[i];
        }
        return result;
    }

    /**
     * A copy in ARGB_8888, mutable or not. Null when there is no source or no memory for it.
     */
    public static Bitmap copyBitmap(Bitmap source, boolean mutable) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        try {
            return source.copy(Bitmap.Config.ARGB_8888, mutable);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Makes sure the bitmap is ARGB_8888; another config is copied and, when recycleSource is set,
     * the source recycled.
     */
    public static Bitmap convertBitmap(Bitmap source, boolean recycleSource) {
        if (source == null || source.getConfig() == Bitmap.Config.ARGB_8888) {
            return source;
        }
        Bitmap result = copyBitmap(source, true);
        if (result != null && recycleSource) {
            source.recycle();
        }
        return result;
    }

    /**
     * Draws a border of the given width and colour inside the bitmap's edge, with corners rounded by
     * the given radius. Returns a new bitmap, or null when there is no source.
     */
    public static Bitmap addBorder(Bitmap source, float borderWidth, int color, int cornerRadius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap result = copyBitmap(source, true);
        if (result == null) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(color);
        float half = borderWidth / 2;
        canvas.drawRoundRect(new RectF(half, half, result.getWidth() - half,
                result.getHeight() - half), cornerRadius, cornerRadius, paint);
        return result;
    }

    /**
     * Scales the source to width x height and rounds the chosen corners by the radius (pixels).
     */
    public static Bitmap createRoundedBitmap(Context context, Bitmap source, int radius, int width,
            int height, boolean topLeft, boolean topRight, boolean bottomLeft,
            boolean bottomRight) {
        if (source == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Square off the corners that stay sharp.
        if (!topLeft) {
            canvas.drawRect(0, 0, width / 2f, height / 2f, paint);
        }
        if (!topRight) {
            canvas.drawRect(width / 2f, 0, width, height / 2f, paint);
        }
        if (!bottomLeft) {
            canvas.drawRect(0, height / 2f, width / 2f, height, paint);
        }
        if (!bottomRight) {
            canvas.drawRect(width / 2f, height / 2f, width, height, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
                new Rect(0, 0, width, height), paint);
        return result;
    }

    /**
     * Tiles the pattern over width x height. When the larger side exceeds maxSize the whole
     * result is made smaller in proportion so that side equals maxSize.
     */
    public static Bitmap createPatternBitmap(int width, int height, Bitmap pattern, int maxSize) {
        if (pattern == null || width <= 0 || height <= 0) {
            return null;
        }
        float scale = 1f;
        int longer = Math.max(width, height);
        if (maxSize > 0 && longer > maxSize) {
            scale = (float) maxSize / longer;
        }
        int outWidth = Math.max(1, Math.round(width * scale));
        int outHeight = Math.max(1, Math.round(height * scale));
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        int tileWidth = pattern.getWidth();
        int tileHeight = pattern.getHeight();
        for (int y = 0; y < height; y += tileHeight) {
            for (int x = 0; x < width; x += tileWidth) {
                canvas.drawBitmap(pattern, x, y, null);
            }
        }
        return result;
    }

    /**
     * What the view shows now, drawn at its laid-out size. Null for a view with no size yet.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(result));
        return result;
    }

    // ------------------------------------------------------------------ decoding

    /**
     * Power-of-two sample size: the image is halved while either side is still above its bound,
     * e.g. 4000x3000 into 1000x1000 gives 4.
     */
    static int computeSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes the image a content/file Uri names, sub-sampled by powers of two until both sides
     * fit maxWidth x maxHeight. Null when the data is no image.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int maxWidth, int maxHeight)
            throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            CloseUtils.closeQuietly(in);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxWidth,
                maxHeight);
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    /**
     * Decodes an image bundled in assets; null when it is missing or no image.
     */
    public static Bitmap decodeAsset(Context context, String assetPath) {
        if (context == null || assetPath == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    /**
     * Decodes a plain image file, or downloads and decodes an http(s) address. Null on any
     * failure.
     */
    public static Bitmap loadBitmap(String pathOrUrl) {
        if (pathOrUrl == null) {
            return null;
        }
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            HttpURLConnection connection = null;
            InputStream in = null;
            try {
                connection = (HttpURLConnection) new URL(pathOrUrl).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                in = connection.getInputStream();
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                CloseUtils.closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return BitmapFactory.decodeFile(pathOrUrl);
    }
}
