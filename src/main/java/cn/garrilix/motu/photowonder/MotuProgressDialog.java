/*
 * Shows a fullscreen translucent dialog with a progress bar that can switch to a success or error
 * icon, then closes and reports the outcome to a ProgressListener. The mStatus field ties it
 * together: it starts in progress, and cancel(), finish(), showSuccess() and showError() change
 * it. The dismiss listener reads it to pick the callback. Texts and state set before onCreate are
 * held in fields and drawn once the views exist. While cancelable and in progress, a back key
 * press or any touch opens a confirmation whose positive button cancels.
 */
package cn.garrilix.motu.photowonder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garrilix.motu.dialog.MotuAlertDialog;

import com.baidu.photowonder.R;

import java.util.Timer;
import java.util.TimerTask;

public class MotuProgressDialog extends Dialog {
    // Dialog states; the state at dismiss time decides which listener callback runs
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_ERROR = 1;
    private static final int STATUS_IN_PROGRESS = 2;
    /**
     * Set only by cancel(), and only from the in-progress state.
     */
    private static final int STATUS_CANCELED = 3;

    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private ProgressBar progressBar;

    private int titleResId;
    private int messageResId;
    private boolean cancelable;
    /**
     * Guards updateViews() until onCreate has found the views; before that the view fields are
     * null.
     */
    private boolean viewsCreated = false;
    private int mStatus = STATUS_IN_PROGRESS;
    /**
     * Kept so repeated touches open at most one confirmation while it is showing.
     */
    private MotuAlertDialog confirmDialog;
    private ProgressListener listener;

    /**
     * Holds the pending auto-dismiss so the dismiss listener can stop it if the dialog closes by
     * another path first.
     */
    private Timer timer;
    /**
     * Milliseconds before a success or error state closes itself; create() sets 2000, and a dialog
     * built without create() keeps 0 and closes at once.
     */
    private int autoDismissDelay;

    public interface ProgressListener {
        public void onSuccess();
        public void onCancel();
        public void onError();
    }

    /**
     * Stores the texts before show() so that onCreate's updateViews() draws them; the result is
     * already visible, not cancelable and using a 2000 ms auto-dismiss.
     */
    public static MotuProgressDialog create(Context context, int titleResId, int messageResId) {
        MotuProgressDialog d = new MotuProgressDialog(context);
        d.cancelable = false;
        d.setTexts(titleResId, messageResId);
        d.autoDismissDelay = 2000;
        d.show();
        return d;
    }

    protected MotuProgressDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dw);

        titleView = (TextView)findViewById(com.facebook.ads.R.id.title);
        messageView = (TextView)findViewById(com.facebook.ads.R.id.text);
        iconView = (ImageView)findViewById(com.facebook.ads.R.id.image);
        progressBar = (ProgressBar)findViewById(R.id.p2);
        // Set before updateViews() so that texts and state given before the dialog was shown are
        // drawn now.
        viewsCreated = true;
        updateViews();
        setCanceledOnTouchOutside(false);
        setupListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the base Dialog key handling is skipped for
        // every key.
        if (cancelable && mStatus == STATUS_IN_PROGRESS && keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelConfirm();
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true without dispatching, so no touch reaches the dialog's own views.
        if (cancelable && mStatus == STATUS_IN_PROGRESS) {
            showCancelConfirm();
        }
        return true;
    }

    private void showCancelConfirm() {
        // Builds a new confirmation only when none is showing; its positive button runs cancel(),
        // and its negative button has no callback.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new MotuAlertDialog(getContext())
                    .setMessage(R.string.g3)
                    .setPositiveButton(R.string.ky, new MotuAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick() {
                            MotuProgressDialog.this.cancel();
                        }
                    })
                    .setNegativeButton(R.string.ku, null);
            confirmDialog.show();
        }
    }

    private void setupListeners() {
        // Sends cancel notifications to cancel(), which acts only while in progress, so extra
        // calls do nothing.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MotuProgressDialog.this.cancel();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops a pending auto-dismiss so it cannot fire after the dialog has already
                // closed.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                if (listener != null) {
                    // An in-progress status fires no callback, for example when dismiss() is
                    // called directly.
                    switch (mStatus) {
                        case STATUS_SUCCESS:
                            listener.onSuccess();
                            break;
                        case STATUS_ERROR:
                            listener.onError();
                            break;
                        case STATUS_CANCELED:
                            listener.onCancel();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void cancel() {
        if (mStatus == STATUS_IN_PROGRESS) {
            mStatus = STATUS_CANCELED;
            dismiss();
        }
    }


    /**
     * Shows the success icon and new texts, then dismisses after autoDismissDelay from the Timer's
     * thread; for a dialog made by create(), onSuccess() runs about 2000 ms later.
     */
    public void showSuccess(int titleId, int messageId) {
        mStatus = STATUS_SUCCESS;
        setTexts(titleId, messageId);
        updateViews();
        // The field copy lets the dismiss listener cancel it, and the task cancels t itself after
        // dismissing so the Timer thread ends.
        final Timer t = new Timer();
        timer = t;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MotuProgressDialog.this.dismiss();
                t.cancel();
            }
        }, autoDismissDelay);
    }

    /**
     * Marks success without showing the success state and closes at once, so onSuccess() runs
     * right away.
     */
    public void finish() {
        mStatus = STATUS_SUCCESS;
        dismiss();
    }

    /**
     * Same flow as showSuccess(), but with the error icon; the listener gets onError().
     */
    public void showError(int titleId, int messageId) {
        mStatus = STATUS_ERROR;
        setTexts(titleId, messageId);
        updateViews();
        final Timer t = new Timer();
        timer = t;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MotuProgressDialog.this.dismiss();
                t.cancel();
            }
        }, autoDismissDelay);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the ids; updateViews() draws them, and 0 hides the matching view.
     */
    private void setTexts(int titleId, int messageId) {
        this.titleResId = titleId;
        this.messageResId = messageId;
    }

    private void updateViews() {
        if (viewsCreated) {
            // A canceled status matches no case, so the icon and progress bar stay as they were.
            switch (mStatus) {
                case STATUS_SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setBackgroundResource(R.drawable.jp);
                    break;
                case STATUS_ERROR:
                    progressBar.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setBackgroundResource(R.drawable.jo);
                    break;
                case STATUS_IN_PROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                    break;
            }
            if (titleResId == 0) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                // If setText throws for this id, the title is hidden instead of the exception
                // escaping; the message path has no such guard.
                try {
                    titleView.setText(titleResId);
                } catch (Exception e) {
                    e.printStackTrace();
                    titleView.setVisibility(View.GONE);
                }
            }
            if (messageResId == 0) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(messageResId);
            }
        }
    }
}
