/*
 * Shows a fullscreen translucent dialog with an optional icon and message that closes itself after
 * a set time and notifies a ToastListener on dismissal. showToast stores the content, duration and
 * listener, makes the dialog non-cancelable and shows it. onCreate then finds the views and calls
 * showTimed, which draws the content and posts a delayed dismiss on the main looper. If building
 * or showing the dialog throws, showToast calls onDismissed() itself.
 */
package cn.garrilix.motu.photowonder;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.photowonder.R;

public class MotuToastDialog extends Dialog {
    private TextView messageView;
    private ImageView iconView;

    private int iconResId;
    private int messageResId;

    /**
     * Delay passed to postDelayed; left at 0, the dismiss runs on the next main-loop turn.
     */
    private int durationMs;

    private ToastListener listener;

    public static MotuToastDialog showToast(Context context, int messageId, int iconId, int durationMs) {
        return showToast(context, messageId, iconId, durationMs, null);
    }

    /**
     * Returns null if the constructor throws, or the unshown dialog if show() throws; in both
     * cases the listener is still told onDismissed(), so the caller's flow continues.
     */
    public static MotuToastDialog showToast(Context context, int messageId, int iconId, int durationMs, ToastListener listener) {
        MotuToastDialog dialog = null;
        try {
            dialog = new MotuToastDialog(context);
            dialog.setContent(iconId, messageId);
            dialog.setDuration(durationMs);
            dialog.setListener(listener);
            // The back key cannot close it, so only the posted dismiss or a direct dismiss() call
            // ends it.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onDismissed();
            }
        }
        return dialog;
    }

    public interface ToastListener {
        public void onDismissed();
    }

    protected MotuToastDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dx);
        messageView = (TextView)findViewById(com.facebook.ads.R.id.text);
        iconView = (ImageView)findViewById(com.facebook.ads.R.id.image);
        setCanceledOnTouchOutside(false);
        // Content stored before show() is drawn here, and the timer starts only once the views
        // exist.
        showTimed(iconResId, messageResId);
    }

    public void setDuration(int durationMs) {
        this.durationMs = durationMs;
    }

    /**
     * Each call schedules dismiss() on the main thread after durationMs, so the listener runs there.
     */
    public void showTimed(int iconId, int messageId) {
        setContent(iconId, messageId);
        updateViews();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MotuToastDialog.this.dismiss();
            }
        }, durationMs);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismissed();
        }
    }

    private void setContent(int iconId, int messageId) {
        this.messageResId = messageId;
        this.iconResId = iconId;
    }

    private void updateViews() {
        // A message id of 0 hides the text view instead of setting text.
        if (messageResId == 0) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(messageResId);
        }
        // An icon id of 0 hides the image; otherwise the image is set before it is made visible.
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void setListener(ToastListener listener) {
        this.listener = listener;
    }
}
