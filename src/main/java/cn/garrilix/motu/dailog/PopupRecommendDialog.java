/*
 * Dialog recommending another app, showing two messages as title and body and offering a confirm
 * action and a later action. Confirm reports an event, opens a store for the package when a URL is
 * given, resets the saved popup time to 0 and dismisses. The later action and the back key report
 * a different event.
 */
package cn.garrilix.motu.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.PackageUtils;
import cn.garrilix.motu.download.StoreLauncher;

import com.baidu.photowonder.R;

public class PopupRecommendDialog extends Dialog implements View.OnClickListener {

    private String[] messages;
    private String mUrl;
    private String mPackageName;
    private Context mContext;


    public PopupRecommendDialog(Context context, String message1, String message2, String url,
                                String packageName) {
        super(context, R.style.k9);
        mContext = context;
        // Index 0 becomes the title and index 1 the body text in bindMessages.
        messages = new String[2];
        messages[0] = message1;
        messages[1] = message2;
        mUrl = url;
        mPackageName = packageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set first, because both binders look their views up by id in it.
        this.setContentView(R.layout.bl);
        this.bindClickListeners(null);
        this.bindMessages(null);

    }

    private void bindClickListeners(View view) {
        View confirmButton = this.findViewById(R.id.k7);
        View cancelButton = this.findViewById(R.id.k8);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void bindMessages(View view) {
        if (this.messages == null || this.messages.length == 0) {
            return;
        }

        TextView title = (TextView) findViewById(R.id.k6);
        TextView message = (TextView) findViewById(R.id.hp);
        title.setText(this.messages[0]);
        message.setText(this.messages[1]);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.k7) {
            UmengCount.onEvent(mContext, "首页弹窗推荐立即下载", mPackageName);
            // A null or empty URL skips the store, but the popup time is still reset and the
            // dialog still dismisses.
            if (mUrl != null && mUrl.length() > 0) {
                StoreLauncher.openStore(mContext, mPackageName, mUrl);
            }
            PackageUtils.setPopupRecommendTime(mContext, 0L);
            dismiss();

        } else if (view.getId() == R.id.k8) {
            UmengCount.onEvent(mContext, "首页弹窗推荐稍后再说", mPackageName);
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the event is added here; super still handles the back key as a normal dialog would.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UmengCount.onEvent(mContext, "首页弹窗推荐稍后再说", mPackageName);
        }
        return super.onKeyDown(keyCode, event);
    }
}
