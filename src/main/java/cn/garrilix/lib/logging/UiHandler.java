package cn.garrilix.lib.logging;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garrilix.motu.image.ImageEditor;

/**
 * The editor's face handler. It keeps whether the current photo has been searched for a face and
 * whether one was found, and runs the search on the UI thread's queue when asked. The photo
 * changing (setNeedsRefresh) makes the last result stale.
 */
public class UiHandler extends Handler {
    private static final int MSG_DETECT = 1;

    private final ImageEditor mEditor;
    private boolean mFaceDetectEnabled = true;
    private boolean mNeedsRefresh = true;
    private boolean mReady = false;
    private boolean mHasFace = false;
    private boolean mSelectable = true;

    public UiHandler(ImageEditor editor) {
        super(Looper.getMainLooper());
        mEditor = editor;
    }

    /**
     * True once the current photo has been searched and a face was found.
     */
    public boolean isReady() {
        return mReady && mHasFace;
    }

    public boolean hasFace() {
        return mHasFace;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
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
    public Boolean detectFaces() {
        Bitmap bitmap = mEditor != null ? mEditor.getGroundBitmap() : null;
        mHasFace = bitmap != null && !bitmap.isRecycled() && findFace(bitmap);
        mReady = true;
        mNeedsRefresh = false;
        return mHasFace;
    }

    /**
     * The face search itself (the beauty-effects issue). Until then no face is found, so effects
     * take their manual-point path.
     */
    protected boolean findFace(Bitmap bitmap) {
        return false;
    }
}
