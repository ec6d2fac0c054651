/*
 * Dialog subclass whose only member is a protected constructor that passes a null context.
 */
package cn.garrilix.motu.dailog;

import android.app.Dialog;

public class CreateNewDirDialog extends Dialog {

    protected CreateNewDirDialog() {
        super(null);
    }
}
