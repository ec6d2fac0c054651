/*
 * Dialog that routes clicks from four view ids to three optional listeners. The close view cancels
 * and dismisses when showing and then, like the OK view, notifies the close listener with
 * BUTTON_POSITIVE. A confirm view reports BUTTON_POSITIVE to the confirm listener, and a cancel
 * view reports BUTTON_NEGATIVE to the cancel listener.
 */
package cn.garrilix.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.baidu.photowonder.R;

public class CameraCorrectDialog extends Dialog implements
		DialogInterface, View.OnClickListener {
	/**
	 * Any of the three may stay null; a click whose listener is null is ignored.
	 */
	private DialogInterface.OnClickListener cancelListener;
	private DialogInterface.OnClickListener confirmListener;
	private DialogInterface.OnClickListener closeListener;

	public void setCancelListener(DialogInterface.OnClickListener listener) {
		this.cancelListener = listener;
	}

	public void setConfirmListener(DialogInterface.OnClickListener listener) {
		this.confirmListener = listener;
	}

	public void setCloseListener(DialogInterface.OnClickListener listener) {
		this.closeListener = listener;
	}

	protected CameraCorrectDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ga:
			if (isShowing()) {
				this.cancel();
				this.dismiss();
			}
		case R.id.jw:
			if (closeListener != null) {
				closeListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}
			break;
		case R.id.jy:
			if (confirmListener != null) {
				confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}
			break;
		case R.id.jz:
			if (cancelListener != null) {
				cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			}
			break;

		default:
			break;
		}
	}
}
