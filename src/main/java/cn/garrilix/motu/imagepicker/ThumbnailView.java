package cn.garrilix.motu.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garrilix.lib.CloseUtils;
import cn.garrilix.lib.ExifUtils;

import com.baidu.photowonder.R;

import java.io.InputStream;

/**
 * A chosen picture in the collage picker's strip: a small upright copy of it with a remove mark.
 * loadUri may run on any thread; the picture is put on screen through the handler, which runs on
 * the main thread.
 */
public class ThumbnailView extends FrameLayout {
    private final Handler mHandler;
    private final ImageView mImage;
    private final int mSize;
    private Uri mUri;

    public ThumbnailView(Context context, LayoutInflater inflater, Handler handler) {
        super(context);
        mHandler = handler;
        inflater.inflate(R.layout.item_strip_picker, this, true);
        mImage = (ImageView) findViewById(android.R.id.icon);
        mSize = context.getResources().getDimensionPixelSize(R.dimen.ge);
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Decodes uri at about the thumbnail size, turned by its EXIF angle, and shows it. False, with
     * nothing changed, when it can't be read or decoded.
     */
    public boolean loadUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return false;
            }
            int scale = Math.min(options.outWidth, options.outHeight) / mSize;
            options.inSampleSize = scale > 0 ? scale : 1;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(uri, options);
            if (bitmap == null) {
                return false;
            }
            int rotation = ExifUtils.getRotation(getContext(), uri);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            mUri = uri;
            final Bitmap shown = bitmap;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mImage.setImageBitmap(shown);
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError e) {
            return false;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }
}
