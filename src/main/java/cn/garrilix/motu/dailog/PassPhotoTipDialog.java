/*
 * Dialog whose click handler passes BUTTON_POSITIVE to confirmListener when the clicked view has
 * id g_, and dismisses itself after any click.
 */
package cn.garrilix.motu.dailog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.baidu.photowonder.R;

public class PassPhotoTipDialog extends Dialog  implements DialogInterface,View.OnClickListener {

    private DialogInterface.OnClickListener confirmListener;

    protected PassPhotoTipDialog() {
        super(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only id g_ reaches the listener; every other id falls through to the dismiss below.
        switch (v.getId()){
            case R.id.g_:
                if(confirmListener != null){
                    confirmListener.onClick(this, BUTTON_POSITIVE);
                }
                break;
        }
        this.dismiss();
    }
}
