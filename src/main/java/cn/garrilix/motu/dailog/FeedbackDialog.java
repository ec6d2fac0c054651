/*
 * Collects a feedback message and a contact string, validates them, then reads the device log on a
 * background thread and sends all three in a FeedbackRequest. onClick routes to submitFeedback,
 * which checks lengths and the submitting flag, disables the submit view, shows a progress dialog
 * and starts FeedbackTask. The task reads logcat in doInBackground and calls sendFeedback on the
 * UI thread. The request's listener ends in onSendResult, which closes the progress dialog,
 * reports the outcome and clears submitting so another submission can start.
 */
package cn.garrilix.motu.dailog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.garrilix.lib.logging.UiLockManager;

import com.baidu.network.BaseRequest;
import com.baidu.network.BaseResponse;
import com.baidu.feedback.FeedbackRequest;
import com.baidu.feedback.FeedbackResponse;
import com.baidu.photowonder.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class FeedbackDialog extends Dialog implements View.OnClickListener {
    private EditText contentEdit;
    private EditText contactEdit;
    private ProgressDialog progressDialog;
    /**
     * Set when a task starts and cleared only in onSendResult; while it is set, further submit
     * attempts start nothing.
     */
    private boolean submitting;
    private UiLockManager uiLock;

    @Override
    public void onClick(View v) {
        // While uiLock reports locked, every click is dropped, including the one that would
        // dismiss.
        if (uiLock.isLocked()) {
            return;
        }
        if (v.getId() == R.id.k5) {
            dismiss();
        } else if (v.getId() == R.id.k4) {
            submitFeedback();
        }
    }

    private void submitFeedback() {
        String content = contentEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString().trim();

        // Lengths are measured on trimmed text, so content under 4 or over 1000 characters is
        // rejected with a toast; for example, "  abc  " trims to 3 and fails.
        if (content.length() < 4) {
            Toast.makeText(getContext(), contentEdit.getResources().getString(R.string.fd),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (content.length() > 1000) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.fc),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // A contact is required; focus moves to its field so the user can fill it in straight
        // away.
        if (TextUtils.isEmpty(contact)) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.fa),
                    Toast.LENGTH_SHORT).show();
            contactEdit.requestFocus();
            return;
        }

        // Checked after validation, so a repeated click during a send still shows validation
        // toasts but never starts a second task.
        if (submitting) {
            return;
        }

        submitting = true;
        // The disabled submit view and the progress dialog are both undone in onSendResult,
        // whichever way the send ends.
        findViewById(R.id.k4).setEnabled(false);
        progressDialog = ProgressDialog.show(getContext(), null, getContext().getString(R.string.iy));
        new FeedbackTask(content, contact).execute();
    }

    /**
     * Holds the validated content and contact so the log read runs off the UI thread, while the
     * send starts from onPostExecute on the UI thread.
     */
    private class FeedbackTask extends AsyncTask<Void, Void, String> {
        private String contact;
        private String content;

        FeedbackTask(String content, String contact) {
            this.content = content;
            this.contact = contact;
        }

        @Override
        protected String doInBackground(Void... params) {
            return collectLogs(params);
        }

        @Override
        protected void onPostExecute(String logs) {
            sendWithLogs(logs);
        }

        protected String collectLogs(Void... params) {
            return readLogcat();
        }

        protected void sendWithLogs(String logs) {
            sendFeedback(content, contact, logs);
        }
    }

    /**
     * Runs logcat -d, which dumps the current log buffer and exits, and reads its output line by
     * line, appending a newline to each line.
     */
    private String readLogcat() {
        String cmd = "logcat -d -v time";
        StringBuilder content = new StringBuilder();

        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    proc.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line + "\n");
            }
            reader.close();
            proc.destroy();

            // Limits the max-length of the log content we return.
            int maxLen = 65535;
            // Deletes from the front so the newest 65535 characters remain; for example, 70000
            // characters lose the first 4465.
            if (content.length() > maxLen) {
                content.delete(0, content.length() - maxLen);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any failure, even one part way through reading, yields an empty string rather than
            // partial output, so the feedback is still sent, just without logs.
            content = content.delete(0, content.length());
        }

        return content.toString();
    }

    private void sendFeedback(String content, String contact, String logs) {
        FeedbackRequest request = new FeedbackRequest(content, contact, logs);
        request.send(new BaseRequest.ResultListener() {

            @Override
            public void onResult(BaseResponse response) {
                // The response is cast to FeedbackResponse, and its isSuccess value alone decides
                // which branch of onSendResult runs.
                boolean success = ((FeedbackResponse) response).isSuccess();
                onSendResult(success);
            }
        });
    }

    /**
     * On success the feedback dialog itself closes. On failure it stays open with the submit view
     * enabled again, so the user can retry with the same text.
     */
    public void onSendResult(boolean ok) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (ok) {
            dismiss();
            Toast.makeText(getContext(), R.string.fb, Toast.LENGTH_SHORT).show();
            submitting = false;
        } else {
            findViewById(R.id.k4).setEnabled(true);
            Toast.makeText(getContext(), contentEdit.getResources().getString(R.string.f7),
                    Toast.LENGTH_SHORT).show();
            submitting = false;
        }
    }

    protected FeedbackDialog() {
        super(null);
    }
}
