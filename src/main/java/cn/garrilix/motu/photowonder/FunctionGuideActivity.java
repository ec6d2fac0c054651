/*
 * A full-screen activity that shows a layout passed by resource id in the "layoutResource" extra.
 * Tapping the view R.id.mu closes it. A missing or zero resource id, a missing view or any
 * exception during setup finishes the activity at once.
 */
package cn.garrilix.motu.photowonder;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.baidu.photowonder.R;

public class FunctionGuideActivity extends BaseWonderActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			// A missing extra gives 0, which the next check treats as nothing to show.
			int layoutRes = getIntent().getIntExtra("layoutResource", 0);
			if (layoutRes == 0) {
				finish();
			} else {
				setContentView(layoutRes);
				View view = findViewById(R.id.mu);
				if (view == null) {
					finish();
				} else {
					view.setOnClickListener(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
