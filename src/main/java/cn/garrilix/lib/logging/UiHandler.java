package cn.garrilix.lib.logging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garrilix.lib.makeup;
import cn.garrilix.motu.image.ImageEditor;

/**
 * The editor's face handler. It keeps whether the current photo has been searched for a face and
 * whether one was found, and runs the search on the UI thread's queue when asked. The photo
 * changing (setNeedsRefresh) makes the last result stale. A found face (or one aligned from two
 * eye points the user placed, {@link #alignFace}) becomes the current face of {@link makeup},
 * where the beauty effects read its landmarks.
 */
public class UiHandler extends Handler {
    private static final int MSG_DETECT = 1;

    private final ImageEditor mEditor;
    private boolean mFaceDetectEnabled = true;
    private boolean mNeedsRefresh = true;
    private boolean mReady = false;
    private boolean mHasFace = false;

    public UiHandler(ImageEditor editor) {
        super(Looper.getMainLooper());
        mEditor = editor;
    }

    /**
     * True once the current photo has been searched and a face was found.
     */
    public boolean isReady() {
        detectIfStale();
        return mReady && mHasFace;
    }

    public boolean hasFace() {
        detectIfStale();
        return mHasFace;
    }

    /** Asked before any search ran on the current photo, the state is searched for first. */
    private void detectIfStale() {
        if (mFaceDetectEnabled && mNeedsRefresh) {
            detectFaces();
        }
    }

    /** The makeup effect calls this; nothing reads the value, so it is not kept. */
    public void setSelectable(boolean selectable) {
    }

    /**
     * Turning detection back on searches the photo again if it changed meanwhile.
     */
    public void setFaceDetectEnabled(boolean enabled) {
        mFaceDetectEnabled = enabled;
        if (enabled) {
            requestFaceDetection(false);
        }
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        mNeedsRefresh = needsRefresh;
        if (needsRefresh) {
            mReady = false;
        }
    }

    /**
     * Queues a search when detection is on and the last result is stale, or always when force.
     */
    public void requestFaceDetection(boolean force) {
        if (force) {
            setNeedsRefresh(true);
        }
        if (mFaceDetectEnabled && mNeedsRefresh) {
            removeMessages(MSG_DETECT);
            sendEmptyMessage(MSG_DETECT);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DETECT) {
            detectFaces();
        }
    }

    /**
     * Searches the editor's photo now and returns whether a face was found.
     */
    public synchronized Boolean detectFaces() {
        Bitmap bitmap = mEditor != null ? mEditor.getGroundBitmap() : null;
        mHasFace = bitmap != null && !bitmap.isRecycled() && findFace(bitmap);
        mReady = true;
        mNeedsRefresh = false;
        return mHasFace;
    }

    /**
     * The face search: android.media.FaceDetector on an RGB_565 copy of even width gives the
     * midpoint between the eyes and their distance; the eyes of the most confident face then
     * become the current face. Where the detector cannot run (no native library, as on the JVM)
     * no face is found, so effects take their manual two-point path.
     */
    protected boolean findFace(Bitmap bitmap) {
        makeup.clearFace();
        try {
            int width = bitmap.getWidth() & ~1;
            int height = bitmap.getHeight();
            if (width < 2 || height < 2) {
                return false;
            }
            Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            new Canvas(copy).drawBitmap(bitmap, 0, 0, null);
            FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
            int count = new FaceDetector(width, height, MAX_FACES).findFaces(copy, faces);
            copy.recycle();
            FaceDetector.Face best = null;
            for (int i = 0; i < count; i++) {
                if (faces[i] != null && (best == null || faces[i].confidence() > best.confidence())) {
                    best = faces[i];
                }
            }
            if (best == null || best.eyesDistance() < 2) {
                return false;
            }
            PointF mid = new PointF();
            best.getMidPoint(mid);
            float half = best.eyesDistance() / 2;
            return makeup.setFace(mid.x - half, mid.y, mid.x + half, mid.y);
        } catch (Throwable t) {
            // UnsatisfiedLinkError and the like: no detector here
            return false;
        }
    }

    /**
     * Aligns the face from two eye points the user placed: the first two values of each array
     * are the left and the right eye centre (image pixels). False when the points do not make
     * two eyes on the bitmap.
     */
    public static boolean alignFace(Bitmap bitmap, float[] leftEye, float[] rightEye) {
        if (bitmap == null || leftEye == null || rightEye == null || leftEye.length < 2 || rightEye.length < 2) {
            return false;
        }
        return makeup.setFace(leftEye[0], leftEye[1], rightEye[0], rightEye[1]);
    }

    private static final int MAX_FACES = 3;
}
