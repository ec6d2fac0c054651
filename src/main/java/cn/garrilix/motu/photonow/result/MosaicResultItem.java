/*
 * Shows a result-page card offering the mosaic tool. createView inflates the layout once, keeps it
 * in rootView, and rebinds the title, the button text and a fresh click listener on every call. A
 * tap logs an analytics event and ends the activity with a result naming the mosaic product path.
 */
package cn.garrilix.motu.photonow.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garrilix.motu.material.utils.ProductType;

import com.baidu.photowonder.R;

public class MosaicResultItem extends ResultItem {
    private TextView titleView;
    private Button actionButton;

    private View rootView;
    private Uri uri;
    private Activity activity;

    public MosaicResultItem(Activity context, Uri uri) {
        super(context);
        this.uri = uri;
        this.activity = context;
    }

    /**
     * Only the first call inflates; later calls reuse the cached views but still rebind them.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.en, null);
            titleView = (TextView) rootView.findViewById(R.id.py);
            actionButton = (Button) rootView.findViewById(R.id.px);
        }

        bindContent();
        return rootView;
    }

    private void bindContent() {
        titleView.setText(R.string.j9);

        actionButton.setText(R.string.nu);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("结果页功能点击", "马赛克");
                returnResult();
            }
        });
    }

    /**
     * Sends RESULT_OK with exit false and the mosaic path as type, then finishes, so the caller
     * opens the tool.
     */
    protected void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("exit", false);
        intent.putExtra("type", ProductType.MOSAIC.getPath());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
