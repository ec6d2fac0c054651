/*
 * Alert dialog built entirely in its constructor from string resources: a title, a message and a
 * positive button with no click listener.
 */
package cn.garrilix.motu.dailog;

import android.content.Context;

import cn.garrilix.motu.dialog.MotuAlertDialog;

import com.baidu.photowonder.R;

public class SdcardFullDialog extends MotuAlertDialog {
    public SdcardFullDialog(Context context) {
        super(context);
        String title = context.getString(R.string.kc);
        this.setTitle(title);
        this.setMessage(context.getString(R.string.kb));
        this.setPositiveButton(context.getString(R.string.nq), null);
    }
}
