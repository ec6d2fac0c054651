package cn.garrilix.motu.dailog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.baidu.photowonder.R;

/**
 * A dialog fragment with an optional title and message, an optional column of choices and up to
 * two buttons. The positive button calls the OnConfirmListener, the negative one the
 * DismissCallback, a choice the ChoiceCallback with its index, and cancelling (back key) the
 * OnDismissListener. Every button and choice closes the dialog, except the one choice whose index
 * is in the ARG_KEEP_OPEN argument. Texts are string resources kept in the arguments; the listeners are
 * plain fields set by the factories.
 */
public class ConfirmDialog extends DialogFragment {

    /** The positive button was clicked. */
    public interface OnConfirmListener {
        void onClicked();
    }

    /** The negative button was clicked. */
    public interface DismissCallback {
        void onClicked();
    }

    /** The dialog was cancelled with the back key. */
    public interface OnDismissListener {
        void onCancel();
    }

    /** A choice was picked; which is its index. */
    public interface ChoiceCallback {
        void onChoice(int which);
    }

    static final String ARG_TITLE = "title";
    static final String ARG_MESSAGE = "message";
    static final String ARG_POSITIVE = "positive";
    static final String ARG_NEGATIVE = "negative";
    static final String ARG_CHOICES = "choices";
    static final String ARG_CHECKED = "checked";
    static final String ARG_KEEP_OPEN = "keep_open_choice";

    protected OnConfirmListener confirmListener;
    protected DismissCallback dismissCallback;
    protected OnDismissListener dismissListener;
    protected ChoiceCallback choiceCallback;

    /** Arguments for a dialog; pass 0 for any text that is not shown. */
    static Bundle args(int titleRes, int messageRes, int positiveRes, int negativeRes) {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_MESSAGE, messageRes);
        args.putInt(ARG_POSITIVE, positiveRes);
        args.putInt(ARG_NEGATIVE, negativeRes);
        return args;
    }

    static ConfirmDialog create(Bundle args, OnConfirmListener confirm, DismissCallback dismiss,
                                OnDismissListener cancel) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        dialog.confirmListener = confirm;
        dialog.dismissCallback = dismiss;
        dialog.dismissListener = cancel;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final Dialog dialog = new Dialog(getActivity(), R.style.MotuDialog);
        dialog.setContentView(R.layout.motu_alert_dialog);

        showText((TextView) dialog.findViewById(android.R.id.title), args.getInt(ARG_TITLE));
        showText((TextView) dialog.findViewById(android.R.id.message), args.getInt(ARG_MESSAGE));

        int[] choices = args.getIntArray(ARG_CHOICES);
        if (choices != null) {
            ViewGroup list = (ViewGroup) dialog.findViewById(android.R.id.list);
            list.setVisibility(View.VISIBLE);
            int checked = args.getInt(ARG_CHECKED, -1);
            final int keepOpen = args.getInt(ARG_KEEP_OPEN, -1);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < choices.length; i++) {
                CheckedTextView row = (CheckedTextView) inflater.inflate(R.layout.motu_dialog_choice, list, false);
                row.setText(choices[i]);
                row.setChecked(i == checked);
                final int which = i;
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (which != keepOpen) {
                            dismissAllowingStateLoss();
                        }
                        onChoice(which);
                    }
                });
                list.addView(row);
            }
        }

        bindButton((Button) dialog.findViewById(android.R.id.button1), args.getInt(ARG_POSITIVE), true);
        bindButton((Button) dialog.findViewById(android.R.id.button2), args.getInt(ARG_NEGATIVE), false);
        return dialog;
    }

    private static void showText(TextView view, int resId) {
        if (resId != 0) {
            view.setText(resId);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void bindButton(Button button, int textRes, final boolean positive) {
        if (textRes == 0) {
            return;
        }
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (positive) {
                    if (confirmListener != null) {
                        confirmListener.onClicked();
                    }
                } else if (dismissCallback != null) {
                    dismissCallback.onClicked();
                }
            }
        });
    }

    /** A choice was picked; subclasses that act on it themselves override this. */
    protected void onChoice(int which) {
        if (choiceCallback != null) {
            choiceCallback.onChoice(which);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null) {
            dismissListener.onCancel();
        }
    }
}
