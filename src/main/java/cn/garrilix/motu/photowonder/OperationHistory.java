/*
 * Keeps an undo/redo history of edited bitmaps as at most ten TempBitmapStore snapshots.
 * setOriginalBitmap records the opened photo at index 0. Each addCheckPoint stores the next edit
 * and drops redo steps. undo, redo and reapplyCurrent restore a snapshot through applyResult.
 * mPosition marks the current snapshot and lastIndex is one past the newest valid one, and a
 * pending Uri can be tied to the position where it was set.
 */
package cn.garrilix.motu.photowonder;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.layout.EditLayoutController;

import java.util.ArrayList;

public class OperationHistory implements View.OnClickListener {

    /**
     * -1 means no snapshot yet. Valid positions run from 0 to 9.
     */
    private int mPosition = -1; // 最后指向的id
    private int lastIndex = 0;// 最后一个有效数据的索引+1
    private ArrayList<TempBitmapStore> checkPoints = new ArrayList<TempBitmapStore>();

    private EditLayoutController mLayoutController;
    private boolean hasPending = false;
    private Uri pendingUri = null;
    private int pendingPosition = 0;

    public OperationHistory(EditLayoutController controller) {
        mLayoutController = controller;
    }

    public void addCheckPoint(Bitmap bitmap) {
        // Below the cap, the position advances and lastIndex is cut to it, which discards redo
        // steps. At position 9 the oldest snapshot is removed instead and the position stays 9, so
        // an eleventh edit drops index 0 and lands at 9.
        if (mPosition < 9) {
            mPosition++;
            lastIndex = mPosition + 1;
        } else {
            checkPoints.remove(0);
            pendingPosition--; // the pending step moved down with the rest
        }

        checkPoints.add(mPosition, createCheckPoint(mPosition, bitmap));
        // Any new checkpoint clears the pending Uri.
        pendingUri = null;
        Logger2.i(
                "OperationQueue",
                String.format("addCheckPoint. pos: %d    num: %d", mPosition,
                        lastIndex));
    }

    /**
     * Records the opened photo as the first checkpoint, so the first edit can be undone.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        addCheckPoint(bitmap);
    }

    private TempBitmapStore createCheckPoint(int id, Bitmap bitmap) {
        Logger2.i("OperationQueue", "getCheckPoint");
        TempBitmapStore snapshot = new TempBitmapStore(id, mLayoutController.getScreenControl());
        // The bitmap is written asynchronously, so the snapshot is returned before its data is
        // stored.
        snapshot.saveAsync(bitmap);
        return snapshot;
    }

    public boolean reapplyCurrent() {
        boolean affected = false;
        if (mPosition >= 0 && mPosition <= lastIndex) {
            applyCheckPoint(checkPoints.get(mPosition));
            affected = true;
        }
        return affected;
    }

    public boolean undo() {
        // Index 0 holds the original photo, so undo stops there. For example, the original plus
        // two edits gives position 2 and lastIndex 3. Two undos reach 0, and a third returns
        // false.
        if (mPosition <= 0) {
            Logger2.i("OperationQueue", String.format("cannot undo. pos: %d    num: %d", mPosition, lastIndex));
            return false;
        }
        mPosition--;
        applyCheckPoint(checkPoints.get(mPosition));
        Logger2.i("OperationQueue", String.format("undo. pos: %d    num: %d", mPosition, lastIndex));
        return true;
    }

    public boolean redo() {
        // Redo works only while a newer snapshot exists before lastIndex.
        if (mPosition >= lastIndex - 1) {
            Logger2.i(
                    "OperationQueue",
                    String.format("cannot redo. pos: %d    num: %d", mPosition,
                            lastIndex));
            return false;
        }
        mPosition++;

        applyCheckPoint(checkPoints.get(mPosition));
        Logger2.i("OperationQueue",
                String.format("redo. pos: %d    num: %d", mPosition, lastIndex));
        return true;
    }

    public boolean canRedo() {
        return mPosition < lastIndex - 1;
    }

    public boolean canUndo() {
        return mPosition > 0;
    }

    public void release() {
        clearCheckPoints();
        // Clears the shared TempBitmapStore cache and resets the position, so the next checkpoint
        // is placed at index 0.
        mPosition = -1;
    }

    public int getPosition() {
        return mPosition;
    }

    public TempBitmapStore getCurrentCheckPoint() {
        if (getPosition() < 0 || getPosition() >= checkPoints.size()) {
            return null;
        }
        return checkPoints.get(getPosition());
    }

    private void applyCheckPoint(TempBitmapStore snapshot) {
        Logger2.i("OperationQueue", "setCheckPoint");
        // A failing restore is reported through CrashHandler with the screen control instead of
        // propagating to the caller.
        try {
            snapshot.applyResult();
        } catch (Exception e) {
            e.printStackTrace();
            CrashHandler.reportCrash(mLayoutController.getScreenControl());
        }
    }

    private void clearCheckPoints() {
        TempBitmapStore.clearCache();
    }

    @Override
    public void onClick(View view) {
    }

    public void setPending(boolean pending, Uri uri) {
        hasPending = pending;
        pendingUri = uri;
        // Remembers the current step, so isPendingAtCurrent holds only while the user is on that
        // step after undo or redo.
        pendingPosition = mPosition;
    }
    public boolean isPendingAtCurrent() {
        return hasPending && mPosition == pendingPosition;
    }

    public Uri getPendingUri() {
        return pendingUri;
    }
}
