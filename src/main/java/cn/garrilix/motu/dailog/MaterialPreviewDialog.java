/*
 * Dialog that forwards clicks either to a PreviewListener or to a separate confirm click listener,
 * and ignores fast repeated clicks. Dismissing the dialog always notifies the listener's
 * onDismiss.
 */
package cn.garrilix.motu.dailog;

import android.app.Dialog;
import android.view.View;

import cn.garrilix.lib.logging.UiLockManager;

import com.baidu.photowonder.R;

public class MaterialPreviewDialog extends Dialog implements View.OnClickListener {
    private PreviewListener previewListener;
    private View.OnClickListener confirmClickListener;

    public interface PreviewListener {
        void onPrimaryAction();

        void onSecondaryAction();

        void onDismiss();
    }

    protected MaterialPreviewDialog() {
        super(null);
    }

    @Override
    public void onClick(View v) {
        // Checked before the switch, so a fast second click neither runs an action nor dismisses.
        if (UiLockManager.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.oj:
                if (previewListener != null) {
                    previewListener.onSecondaryAction();
                }
                break;
            case R.id.oi:
                if (previewListener != null) {
                    previewListener.onPrimaryAction();
                }
                break;
            case R.id.of:
            case R.id.ol:
                dismiss();
                break;
            // The confirm listener runs before dismiss, so it acts while the dialog is still
            // showing.
            case R.id.om:
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(v);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (previewListener != null) {
            previewListener.onDismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
