/*
 * Builds a result-page card with one button that logs a click and then sends the user onward
 * according to how the page was entered. createView inflates the layout once and keeps it.
 * onActionClick turns the camera flag or entryType into a tab code for exit. exit then either
 * restarts the welcome activity with that code and the saved image Uri, or finishes the current
 * activity with an OK result that carries exit flags and, after a successful save, the save Uri.
 */
package cn.garrilix.motu.photonow.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.garrilix.motu.photowonder.PhotoWonder;
import cn.garrilix.motu.photowonder.WelcomeActivity;

import com.baidu.photowonder.R;

public class ResultAgainView extends ResultItem {

	private Button actionButton;

	private Uri saveUri = null;
	private int entryType;
	private Activity activity;
	private boolean saveSucceeded = false;
	/**
	 * Chooses the exit path: false restarts the welcome screen, true returns a result to the
	 * activity that opened this one.
	 */
	private boolean returnToCaller = false;
	private View rootView;

	public ResultAgainView(Activity activity, int entryType, Uri saveUri,
			boolean saveSucceeded, boolean returnToCaller) {
		super(activity);
		this.entryType = entryType;
		this.saveUri = saveUri;
		this.saveSucceeded = saveSucceeded;
		this.returnToCaller = returnToCaller;
		this.activity = activity;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		// Only the first call inflates; later calls reuse rootView and its button.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ep, null);
			actionButton = (Button) rootView.findViewById(R.id.q1);

		}
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onActionClick();
			}
		});
		return rootView;
	}

	private void onActionClick() {
		logEvent("结果页功能点击", "再来一张");
		
		// The camera flag overrides entryType and always gives tab code 3.
		if (PhotoWonder.fromCamera) {
			exit(3);
		} else {
			// Entry types 1 and 4 both map to 4. Any type not listed, such as 5 or 7, makes the
			// tap do nothing beyond logging.
			switch (entryType) {
			case 1:
				exit(4);
				break;
			case 2:
				exit(2);
				break;
			case 3:
				exit(3);
				break;
			case 4:
				exit(4);
				break;
			case 6:
				// Clearing saveUri means the relaunch intent carries no data and any save_url
				// extra is null.
				saveUri = null;
				exit(6);
				break;
			case 8:
				exit(8);
				break;
			default:
				break;
			}
		}
	}

	private void exit(int mainTabName) {
		if (!returnToCaller) {
			Intent i = new Intent(mContext, WelcomeActivity.class);
			i.putExtra("from_save_and_share", true);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("activity_enter", mainTabName);
			i.setData(saveUri);
			mContext.startActivity(i);
		} else {
			Intent i = new Intent();
			i.putExtra("exit", true);
			i.putExtra("next", true);
			// The save extras are added only on success, so the receiver sees no save_url after a
			// failed save.
			if (saveSucceeded) {
				i.putExtra("net_album_save_succeeded", saveSucceeded);
				i.putExtra("save_url", saveUri);
			}
			activity.setResult(Activity.RESULT_OK, i);
			activity.finish();
		}
	}

}
