/*
 * Keeps an undo and redo history of the editor's bitmap states as a list of CheckPoint objects,
 * each saving its bitmap to a file in the background. addCheckPoint records a new state after the
 * current position and drops any redo states beyond it. undo and redo move the position and ask
 * the checkpoint there to restore itself, either plainly or through an effect callback. A count of
 * saves in progress, raised in addCheckPoint and lowered by each checkpoint's finish listener,
 * lets non-forced additions be skipped while more than one save is pending. After each change the
 * undo and redo buttons are set to match.
 */
package cn.garrilix.motu.photowonder;

import android.graphics.Bitmap;
import android.view.View;

import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.effectlib.BitmapCallback;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.layout.MosaicUndoRedoLayout;

import java.util.ArrayList;

public class OperationQueue implements View.OnClickListener {

	private EditLayoutController mLayoutController;
	/**
	 * Index of the current state in checkPoints, -1 while empty; count is one past the last state
	 * that redo may reach.
	 */
	private int mPosition = -1;
	private int count = 0;
	private ArrayList<CheckPoint> checkPoints = new ArrayList<CheckPoint>();
	/**
	 * Static, so this count is shared by every queue in the process.
	 */
	private static int pendingSaves = 0; // Checkpoint保存数量
	private byte[] saveLock = new byte[0];
	/**
	 * Tells the caller whether the last addCheckPoint call recorded nothing.
	 */
	public boolean skipped = false;
	private boolean dirty = false;
	private MosaicUndoRedoLayout undoRedoLayout;

	public OperationQueue(EditLayoutController controller) {
		mLayoutController = controller;
	}

	public EditLayoutController getLayoutController() {
		return mLayoutController;
	}

	public void setUndoRedoLayout(MosaicUndoRedoLayout layout) {
		this.undoRedoLayout = layout;
	}

	@Override
	public void onClick(View v) {
	}

	// 添加checkpoint
	public void addCheckPoint(Bitmap bitmap, boolean must) {
		// 如果正在保存的位图数量大于1且非强制添加
		if ((pendingSaves > 1) && (!must)) {
			// With two or more saves pending, a non-forced call records nothing and only sets this
			// flag; a call with must set goes on to record.
			skipped = true;
		} else {
			skipped = false;
			// Below index 10 the position moves forward and later redo states are cut; for
			// example, at position 2 with count 5 after two undos, the position becomes 3, count
			// becomes 4, and entries 3 and 4 are removed before the new one is inserted at 3.
			if (mPosition < 10) {
				mPosition++;
				count = mPosition + 1;
				checkPoints.subList(mPosition, checkPoints.size()).clear();
			} else {
				// At index 10 the list holds 11 states, so the oldest is removed instead and the
				// new state takes index 10 again, leaving position and count unchanged.
				checkPoints.remove(0);
			}
			// Counted before the save starts, so the finish listener's endSave has a matching
			// increment.
			beginSave();
			checkPoints.add(mPosition, createCheckPoint(bitmap));
			Logger2.e("OperationQueue",String.format("addCheckPoint. pos: %d    num: %d", mPosition, count));

			// 撤销和重做按钮的状态
			if (count > 1) {

				if (undoRedoLayout != null) {
					undoRedoLayout.setUndoRedoEnabled(true, false);
				}
			} else {
				if (undoRedoLayout != null) {
					undoRedoLayout.setUndoRedoEnabled(false, false);
				}
			}
		}
	}

	// 保存中加1
	public void beginSave() {
		synchronized (saveLock) {
			pendingSaves = pendingSaves + 1;
		}
	}

	// 保存完成减1
	public void endSave() {
		synchronized (saveLock) {
			pendingSaves = pendingSaves - 1;
			// Clamped because release resets the count to zero while earlier saves may still
			// finish and call here.
			if (pendingSaves < 0) {
				pendingSaves = 0;
			}
		}
	}

	// 执行撤销功能
	public boolean undo() {
		// Index 0 is the first recorded state, so undo cannot move before it.
		if (mPosition <= 0) {
			Logger2.e("OperationQueue", String.format("cannot undo. pos: %d    num: %d", mPosition, count));
			return false;
		} else {
			mPosition--;
			applyCheckPoint(checkPoints.get(mPosition));
			Logger2.e("OperationQueue", String.format("undo. pos: %d    num: %d", mPosition, count));

			// 设置撤销和重做按钮的状态
			if (mPosition <= 0) {
				if (undoRedoLayout != null) {
					undoRedoLayout.setUndoRedoEnabled(false, true);
				}
			} else {
				if (undoRedoLayout != null) {
					undoRedoLayout.setUndoRedoEnabled(true, true);
				}
			}
			return true;
		}
	}

	// 执行撤销功能和相关参数
	public boolean undoWithEffect(BitmapCallback effect) {
		if (mPosition <= 0) {
			Logger2.e("OperationQueue",String.format("cannot undo. pos: %d    num: %d", mPosition, count));
			return false;
		} else {
			mPosition--;
			applyCheckPointWithEffect(checkPoints.get(mPosition), effect);
			Logger2.e("OperationQueue",	String.format("undo. pos: %d    num: %d", mPosition, count));
			
			// 撤销和重做。按钮的状态
			if (mPosition <= 0) {
				if (undoRedoLayout != null) {
					undoRedoLayout.setUndoRedoEnabled(false, true);
				}
			} else {
				if (undoRedoLayout != null) {
					undoRedoLayout.setUndoRedoEnabled(true, true);
				}
			}
			return true;
		}
	}

	// 执行重做
	public boolean redo() {
		// count - 1 is the newest state that redo can still reach.
		if (mPosition >= count - 1) {
			Logger2.e("OperationQueue",String.format("cannot redo. pos: %d    num: %d",	mPosition, count));
			return false;
		} else {
			mPosition++;
			applyCheckPoint(checkPoints.get(mPosition));
			// 设置撤销和重做按钮的状态
			if (mPosition >= count - 1) {
				if (undoRedoLayout != null) {
					undoRedoLayout.setUndoRedoEnabled(true, false);
				}
			} else {
				if (undoRedoLayout != null) {
					undoRedoLayout.setUndoRedoEnabled(true, true);
				}
			}
			return true;
		}
	}

	// 执行重做和相关参数
	public boolean redoWithEffect(BitmapCallback effect) {
		if (mPosition >= count - 1) {
			Logger2.e("OperationQueue",String.format("cannot redo. pos: %d    num: %d",	mPosition, count));
			return false;
		} else {
			mPosition++;
			applyCheckPointWithEffect(checkPoints.get(mPosition), effect);
			// 撤销和重拍按钮的状态
			if (mPosition >= count - 1) {
				if (undoRedoLayout != null) {
					undoRedoLayout.setUndoRedoEnabled(true, false);
				}
			} else {
				if (undoRedoLayout != null) {
					undoRedoLayout.setUndoRedoEnabled(true, true);
				}
			}
			return true;
		}
	}

	//清空Checkpoint，撤销，重做
	public void release() {
		// Deletes every .singledat file in the cache folder, including files of other queues,
		// before the in-memory history is reset.
		clearCheckPoints();
		checkPoints.clear();
		mPosition = -1;
		count = 0;
		pendingSaves = 0;
	}

	private CheckPoint createCheckPoint(Bitmap bitmap) {
		Logger2.e("OperationQueue", "getCheckPoint");
		// The listener lowers the pending-save count when this checkpoint's write finishes.
		CheckPoint checkPoint = new CheckPoint(mLayoutController.getScreenControl(), new CheckPoint.OnFinishListener() {
			@Override
			public void onFinish() {
				endSave();
			}
		});

		checkPoint.saveBitmapAsync(bitmap);

		return checkPoint;
	}

	private void applyCheckPoint(CheckPoint checkPoint) {
		Logger2.e("OperationQueue", "setCheckPoint");
		// Exceptions from the restore are reported instead of propagating; the position has
		// already moved either way.
		try {
			checkPoint.restoreCheckPoint();
		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler.reportCrash(mLayoutController.getScreenControl());
		}
	}

	private void applyCheckPointWithEffect(CheckPoint checkPoint, BitmapCallback effect) {
		Logger2.e("OperationQueue", "setCheckPoint");
		try {
			checkPoint.restoreWithEffect(effect);
		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler.reportCrash(mLayoutController.getScreenControl());
		}
	}

	// 清空CheckPoint
	private void clearCheckPoints() {
		CheckPoint.deleteAllCheckPoints();
	}
}
