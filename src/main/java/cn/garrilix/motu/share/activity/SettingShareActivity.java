/*
 * Lists every channel from ShareTargetFactory.getAvailableTargets in a ListView and lets the user
 * toggle each one. Tapping an available channel logs it out; tapping any other channel registers
 * this activity as its callback and calls getSortOrder. Outcomes come back through onShareError,
 * where code 0 refreshes the rows, or through onActivityResult, which is passed to every channel.
 * finish releases all channels and drops the list and adapter.
 */
package cn.garrilix.motu.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import cn.garrilix.lib.ToastUtils;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.photowonder.BaseWonderActivity;
import cn.garrilix.motu.share.ShareTarget;
import cn.garrilix.motu.share.ShareTargetAdapter;
import cn.garrilix.motu.share.ShareTargetFactory;

import com.baidu.photowonder.R;

/**
 * 
 * 设置分享channel列表页
 * 
 * 
 */

public class SettingShareActivity extends BaseWonderActivity implements TopBarLayout.OnBackClickListener, ShareTarget.ShareResultListener, ShareTargetAdapter.ShareClickListener{

	private ListView listView;
	private ShareTargetAdapter adapter;
	private SparseArray<ShareTarget> channels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.fe);

		// The adapter holds this same SparseArray, so its row positions line up with valueAt
		// indexes here.
		channels = ShareTargetFactory.getAvailableTargets(this);
		listView = (ListView)findViewById(R.id.sd);
		adapter = new ShareTargetAdapter(this, channels);
		adapter.setOnShareClickListener(this);
		listView.setAdapter(adapter);
		((TopBarLayout)findViewById(R.id.mw)).setOnBackClickListener(this);
	}
	
	private void onChannelClick(int iconResId, int index){
		// index is a position in the array (valueAt), not a SparseArray key.
		ShareTarget channel = channels.valueAt(index);
		if(channel != null) {
			// After logout, notifyDataSetChanged redraws the rows so the change shows at once.
			if(channel.isAvailable()) {
				channel.logout();
				adapter.notifyDataSetChanged();
			} else {
				// The callback is set before getSortOrder so that call's outcome reaches
				// onShareError or onShareSuccess in this activity.
				channel.setCallback(this);
				channel.getSortOrder();
			}
		}
	}

    @Override
    public void onShareSuccess(int sharetype, int share_style) {
    }

    @Override
    public void onShareError(final int rst) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Code 0 is the only one that refreshes the rows; every other code only shows a
                // toast, with -1 and the default sharing one text.
                switch(rst) {
                case -1:
                    ToastUtils.showShort(getString(R.string.ln));
                    break;
                case 0:
                    ToastUtils.showShort(getString(R.string.lq));
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    ToastUtils.showShort(getString(R.string.lm));
                    break;
                case 2:
                    ToastUtils.showShort(getString(R.string.l_));
                    break;
                default:
                    ToastUtils.showShort(getString(R.string.ln));
                    break;
                }
            }
        });
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The rows refresh only for RESULT_OK with a data Intent whose login extra is true.
		if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("login", false)) {
				adapter.notifyDataSetChanged();
		}
		// Each channel receives the result, since this activity does not track which channel
		// started the request.
		for (int i = 0; i < channels.size(); i++) {
            ShareTarget channel = channels.valueAt(i);
            if (channel != null) {
            	channel.onActivityResult(this, requestCode, resultCode, data);
            }
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		if (channels != null) {
			for (int i = 0; i < channels.size(); i++) {
				ShareTarget channel = channels.valueAt(i);
				if (channel != null) {
					channel.release();
				}
			}
			// The array is cleared before notifying, so the adapter, which holds the same
			// instance, redraws as empty.
			channels.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Setting channels to null makes a second finish call skip the release loop.
			channels = null;
		}
		adapter = null;
		super.finish();
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onShareClick(int iconResId, int position, Button button) {
		onChannelClick(iconResId,position);
	}
	
}
