package cn.garrilix.motu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.photowonder.R;

/**
 * The app's own alert: a title, a message and up to two buttons, each hidden until set. A button
 * runs its listener (which may be null) and then closes the dialog. The setters for the message
 * and buttons return the dialog so calls can be chained.
 */
public class MotuAlertDialog extends Dialog {

    /** Called when the button it was set with is clicked, before the dialog closes. */
    public interface ButtonClickListener {
        void onClick();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public MotuAlertDialog(Context context) {
        super(context, R.style.MotuDialog);
        setContentView(R.layout.motu_alert_dialog);
        titleView = (TextView) findViewById(android.R.id.title);
        messageView = (TextView) findViewById(android.R.id.message);
        positiveButton = (Button) findViewById(android.R.id.button1);
        negativeButton = (Button) findViewById(android.R.id.button2);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    public MotuAlertDialog setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public MotuAlertDialog setMessage(int resId) {
        return setMessage(getContext().getText(resId));
    }

    public MotuAlertDialog setPositiveButton(CharSequence text, ButtonClickListener listener) {
        bindButton(positiveButton, text, listener);
        return this;
    }

    public MotuAlertDialog setPositiveButton(int resId, ButtonClickListener listener) {
        return setPositiveButton(getContext().getText(resId), listener);
    }

    public MotuAlertDialog setNegativeButton(CharSequence text, ButtonClickListener listener) {
        bindButton(negativeButton, text, listener);
        return this;
    }

    public MotuAlertDialog setNegativeButton(int resId, ButtonClickListener listener) {
        return setNegativeButton(getContext().getText(resId), listener);
    }

    private void bindButton(Button button, CharSequence text, final ButtonClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
                dismiss();
            }
        });
    }
}
