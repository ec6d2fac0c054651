package cn.garrilix.motu.share;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.photowonder.R;

/**
 * The compose screen's progress dialog while a post is sent: a spinner and a line of text. The
 * share result may arrive on any thread, so every change is posted to the main thread.
 * finish() shows the sent message and dismisses after a short while, so a dismiss listener set
 * right after it still runs; error() and showMessage() stop the spinner and leave the dialog open
 * until the user closes it (back or a touch outside).
 */
public class ShareDialog extends Dialog {
    private static final long FINISH_DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView messageView;

    private ShareDialog(Activity activity) {
        super(activity);
        // Back closes it (some failures report nothing); a stray touch does not.
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(activity);
        messageView = new TextView(activity);
        messageView.setPadding(pad, 0, 0, 0);
        messageView.setText(R.string.share_sending);
        layout.addView(progressBar);
        layout.addView(messageView);
        setContentView(layout);
    }

    public static ShareDialog showDialog(Activity activity) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.show();
        return dialog;
    }

    /**
     * The post went out: shows so and closes itself.
     */
    public void finish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopWith(getContext().getString(R.string.share_sent));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                }, FINISH_DELAY_MS);
            }
        });
    }

    public void error(final int messageResId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopWith(getContext().getString(messageResId));
                setCanceledOnTouchOutside(true);
            }
        });
    }

    public void showMessage(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopWith(message);
                setCanceledOnTouchOutside(true);
            }
        });
    }

    private void stopWith(String message) {
        progressBar.setVisibility(View.GONE);
        messageView.setText(message);
    }
}
