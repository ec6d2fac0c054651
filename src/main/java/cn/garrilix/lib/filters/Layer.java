package cn.garrilix.lib.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garrilix.lib.CloseUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a filter texture as a mutable ARGB bitmap of exactly width x height, to be blended by the
 * {@link CMTProcessor} modes. Returns null when the texture cannot be read; the blend modes then
 * leave the pixels as they are.
 */
public class Layer {

    /** How the texture is laid over the photo. */
    public enum Type {
        /** Stretched to the photo's size. */
        NORMAL,
        /** Turned a quarter when its orientation (portrait or landscape) differs, then stretched. */
        ROTATABLE,
        /** Scaled to cover the photo, keeping its proportions, and cut to it around the centre. */
        CROP
    }

    /** A texture from the assets, at its own alpha. */
    public static Bitmap loadLayer(Context context, String assetPath, int width, int height, Type type) {
        return loadLayer(context, assetPath, false, width, height, type, -1);
    }

    /** A texture from a file (isFile) or the assets, at its own alpha. */
    public static Bitmap loadLayer(Context context, String path, boolean isFile, int width, int height, Type type) {
        return loadLayer(context, path, isFile, width, height, type, -1);
    }

    /**
     * As above, with every pixel's alpha multiplied by alpha / 255. An alpha outside 0..255 (the
     * recipes use -1) leaves the texture's own alpha.
     */
    public static Bitmap loadLayer(Context context, String path, boolean isFile, int width, int height, Type type,
            int alpha) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap texture = decode(context, path, isFile);
        if (texture == null) {
            return null;
        }
        int tw = texture.getWidth();
        int th = texture.getHeight();
        int[] src = new int[tw * th];
        texture.getPixels(src, 0, tw, 0, 0, tw, th);
        texture.recycle();
        boolean turn = type == Type.ROTATABLE && tw != th && (tw > th) != (width > height);
        if (turn) {
            // a quarter turn clockwise: the texture's left column becomes the top row
            int[] turned = new int[src.length];
            for (int y = 0; y < th; y++) {
                for (int x = 0; x < tw; x++) {
                    turned[x * th + (th - 1 - y)] = src[y * tw + x];
                }
            }
            src = turned;
            int t = tw;
            tw = th;
            th = t;
        }
        // texture area shown: all of it, or for CROP the middle part with the photo's proportions
        float sw = tw, sh = th, sx = 0, sy = 0;
        if (type == Type.CROP) {
            float scale = Math.max((float) width / tw, (float) height / th);
            sw = width / scale;
            sh = height / scale;
            sx = (tw - sw) / 2f;
            sy = (th - sh) / 2f;
        }
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            float fy = sy + (y + 0.5f) * sh / height - 0.5f;
            for (int x = 0; x < width; x++) {
                float fx = sx + (x + 0.5f) * sw / width - 0.5f;
                int c = CMTProcessor.sample(src, tw, th, fx, fy);
                if (alpha >= 0 && alpha <= 255) {
                    c = (((c >>> 24) * alpha / 255) << 24) | (c & 0x00ffffff);
                }
                out[y * width + x] = c;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }

    private static Bitmap decode(Context context, String path, boolean isFile) {
        InputStream in = null;
        try {
            in = isFile ? new FileInputStream(path) : context.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }
}
